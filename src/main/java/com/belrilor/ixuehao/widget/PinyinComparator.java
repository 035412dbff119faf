/*
 * Sorts the '#' group after all letters, and otherwise compares the letter and then the pinyin, so
 * neither field may be null.
 */
package com.belrilor.ixuehao.widget;

import com.belrilor.ixuehao.activity.city.widget.SortModel;

import java.util.Comparator;

/**
 * 按字母分组排序城市："#"组排在最后，同组内按拼音排序。
 */
public class PinyinComparator implements Comparator<SortModel> {

	@Override
	public int compare(SortModel o1, SortModel o2) {
		boolean other1 = "#".equals(o1.getSortLetters()), other2 = "#".equals(o2.getSortLetters());
		if (other1 != other2) {
			return other1 ? 1 : -1;
		}
		// Two '#' items have equal letters here, so they fall through to pinyin order.
		int c = o1.getSortLetters().compareTo(o2.getSortLetters());
		return c != 0 ? c : o1.getPinyin().compareTo(o2.getPinyin());
	}
}
