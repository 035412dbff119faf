/*
 * Shows interest labels as text buttons, each given a background drawable chosen from its label
 * text.
 */
package com.belrilor.ixuehao.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belrilor.ixuehao.R;

import java.util.List;

/**
 * 兴趣标签适配器
 * 
 */
public class AttentionInterestAdapter extends BaseAdapter {

	// 上下文
	private Context mContext = null;

	// 数据源
	private List<String> mDataList = null;

	public AttentionInterestAdapter(Context context, List<String> dataLst) {
		super();
		mContext = context;
		mDataList = dataLst;
	}

	@Override
	public int getCount() {
		// A null list counts as empty.
		return mDataList == null ? 0 : mDataList.size();
	}

	@Override
	public Object getItem(int position) {
		return mDataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * A new row is inflated on every call and convertView is not used, so no background carries
	 * over from another row.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// 获得布局
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.activity_attention_interest_item, null);

		TextView interest_log_Tv = (TextView) view
				.findViewById(R.id.activity_attention_interest_item_btn);
		interest_log_Tv.setText(mDataList.get(position));

		// Labels are matched exactly and pairs of labels share a drawable; a label not listed here
		// keeps whatever background the item layout gives it.
		if (mDataList.get(position).equals("学习")
				|| mDataList.get(position).equals("旅行")) {

			interest_log_Tv.setBackgroundResource(R.drawable.yuan_xuexi_btn);

		} else if (mDataList.get(position).equals("运动")
				|| mDataList.get(position).equals("其它")) {

			interest_log_Tv.setBackgroundResource(R.drawable.yuan_yundong_btn);

		} else if (mDataList.get(position).equals("交友")
				|| mDataList.get(position).equals("聚会")) {

			interest_log_Tv.setBackgroundResource(R.drawable.yuan_jiaoyou_btn);

		} else if (mDataList.get(position).equals("文艺")) {

			interest_log_Tv.setBackgroundResource(R.drawable.yuan_wenyi_btn);

		} else if (mDataList.get(position).equals("讲座")
				|| mDataList.get(position).equals("公益")) {

			interest_log_Tv.setBackgroundResource(R.drawable.yuan_jiangzuo_btn);

		} else if (mDataList.get(position).equals("游戏")) {

			interest_log_Tv.setBackgroundResource(R.drawable.yuan_youxi_btn);

		}

		return view;
	}
}
