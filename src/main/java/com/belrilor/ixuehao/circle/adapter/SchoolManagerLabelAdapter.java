/*
 * Reuses SchoolLabelAdapter as is, only taking the constructor arguments in the opposite order.
 */
package com.belrilor.ixuehao.circle.adapter;

import android.content.Context;

import java.util.List;

/**
 * 学校管理页的标签列表，与 SchoolLabelAdapter 相同
 */
public class SchoolManagerLabelAdapter extends SchoolLabelAdapter {

	public SchoolManagerLabelAdapter(Context context, List<String> labelList) {
		// The superclass takes the list first, so the two arguments are swapped here.
		super(labelList, context);
	}
}
