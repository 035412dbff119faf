/*
 * Shows the company behind a search result passed in the fragment arguments. It fills average
 * ratings, the comment count, the name with a verified badge, a type, size and property line, the
 * address, and an expandable description. A navigation button opens Baidu map at the company's
 * coordinates. It then requests page 1 of evaluations by company name. An inner adapter reads the
 * shared evaluateEntity field to list them, and each row shows the reviewer's update time as
 * relative text.
 */
package com.belrilor.ixuehao.activity.job;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.belrilor.ixuehao.R;
import com.belrilor.ixuehao.activity.job.entity.CompanyEntity;
import com.belrilor.ixuehao.activity.job.entity.CompanyEvaluateEntity;
import com.belrilor.ixuehao.activity.job.entity.SearchResult;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.Header;

public class CompanyInfoFragment extends BaseFragment {
	private View mView;
	private ListView lv;
	private CompanyEntity companyEntity;
	private SearchResult result;
	private TextView jobEv;
	private TextView contactEv;
	private TextView hrEv;
	private TextView pinglunNum;
	private TextView jobName;
	private TextView jobNeed;
	private TextView companyDescription;
	private TextView addr;
	private ImageView navigation;

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// The arguments must hold a serialized SearchResult under "result". Its company backs
		// every view and request below.
		result = (SearchResult) getArguments().getSerializable("result");
		companyEntity = result.getCompany();
		mView = inflater.inflate(R.layout.job_company_fragment, null);
		initView();
		bindViewData();
		// The request is issued after the views exist, because its callback sets the adapter on
		// lv.
		getEvalList();
		return mView;
	}

	private void initView() {
		lv = (ListView) mView.findViewById(R.id.listview);
		jobEv = (TextView) mView.findViewById(R.id.jobEv);
		contactEv = (TextView) mView.findViewById(R.id.contactEv);
		hrEv = (TextView) mView.findViewById(R.id.hrEv);
		pinglunNum = (TextView) mView.findViewById(R.id.pinglunNum);
		jobName = (TextView) mView.findViewById(R.id.job_name);
		jobNeed = (TextView) mView.findViewById(R.id.job_need);
		companyDescription = (TextView) mView
				.findViewById(R.id.job_description);
		addr = (TextView) mView.findViewById(R.id.addr);
		navigation = (ImageView) mView.findViewById(R.id.navigation);
		navigation.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 打开百度地图导航到公司地址
				String location = new StringBuilder(String.valueOf(companyEntity
						.getLatitude())).append(",").append(
						companyEntity.getLongtitude()).toString();
				String title = companyEntity.getName();
				String content = companyEntity.getAddress();
				JobUtils.startBaiduMap(activity, location, title, content);
			}
		});
	}

	private void bindViewData() {
		if (result != null) {

			// "###.0" always prints one decimal and makes the integer part optional. A quotient of
			// 4.333 prints as "4.3", and 0.5 prints as ".5".
			DecimalFormat df2 = new DecimalFormat("###.0");
			if (companyEntity != null) {
				int eval_count = companyEntity.eval_count;
				// With no evaluations, each rating shows a default of 5.0, and the division by
				// eval_count is skipped.
				if (eval_count == 0) {
					jobEv.setText("5.0分");
					contactEv.setText("5.0分");
					hrEv.setText("5.0分");
				} else {
					JobUtils.setTextContent(jobEv,
							df2.format(companyEntity.eval_position
									/ eval_count) + "分");
					JobUtils.setTextContent(contactEv,
							df2.format(companyEntity.eval_contact
									/ eval_count) + "分");
					JobUtils.setTextContent(hrEv,
							df2.format(companyEntity.eval_hr
									/ eval_count) + "分");
				}
				JobUtils.setTextContent(pinglunNum,
						"相关评论(" + companyEntity.eval_count + ")");
				JobUtils.setTextContent(jobName, " " + companyEntity.getName());
				// A verified company gets the star drawable left of its name, and the leading
				// space added above separates them. Otherwise any drawable is cleared.
				if (companyEntity.isVerified()) {
					jobName.setCompoundDrawablesWithIntrinsicBounds(
							R.drawable.jobs_star, 0, 0, 0);
				} else {
					jobName.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				}
				setNeed(companyEntity.getType(),
						companyEntity.getCompany_size(),
						companyEntity.getProperty());
				JobUtils.setTextContent(addr, companyEntity.getAddress());
				// An empty description is passed through unchanged; otherwise it is indented with
				// two full-width spaces.
				JobUtils.setTextContent(companyDescription, TextUtils.isEmpty(companyEntity.getDescription())
						? companyEntity.getDescription() : "　　" + companyEntity.getDescription());
				// The listener passed here rewrites the description in full with the same indent,
				// and the width passed is three screen widths.
				JobUtils.setMoreText(new OnClickListener() {

					@Override
					public void onClick(View v) {
						JobUtils.setTextContent(companyDescription, "　　"
								+ companyEntity.getDescription());
					}
				}, companyDescription, dm.widthPixels * 3, "[查看更多]", false);

			}
		}
	}

	private void setNeed(String type, String num, String jobDate) {
		StringBuilder builder = new StringBuilder();
		if (!TextUtils.isEmpty(type)) {
			builder.append(type).append("　");
		}
		if (!TextUtils.isEmpty(num) && !"0".equals(num)) {
			builder.append(num).append("　");
		}
		if (!TextUtils.isEmpty(jobDate)) {
			builder.append(jobDate);
		}
		JobUtils.setTextContent(jobNeed, builder.toString());
	}

	/**
	 * Null until the first evaluation response; until then the adapter reports zero rows.
	 */
	CompanyEvaluateEntity evaluateEntity;

	private void getEvalList() {
		httpRequestManager.getEvalList(companyEntity.getName(), 1,
				new TextHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers, String response) {
						evaluateEntity = JSON.parseObject(response,
								CompanyEvaluateEntity.class);
						// The adapter is created on the first response and attached to the current
						// list; later responses only refresh it.
						if (adapter == null) {
							adapter = new MyAdapter();
						}
						if (lv.getAdapter() != adapter) {
							lv.setAdapter(adapter);
						} else {
							adapter.notifyDataSetChanged();
						}
					}

					// Failures are ignored, so the list keeps whatever it showed before.
					@Override
					public void onFailure(int statusCode, Header[] headers, String response,
							Throwable throwable) {

					}
				});

	}

	class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return evaluateEntity != null && evaluateEntity.results != null ? evaluateEntity.results
					.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return evaluateEntity.results.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			CompanyEvaluateEntity.JobInfo info = (CompanyEvaluateEntity.JobInfo) getItem(position);
			// Rows are inflated once and then recycled, but the child views are looked up again on
			// each call.
			if (convertView == null) {
				convertView = LayoutInflater.from(activity).inflate(
						R.layout.evaluate_item, null);
			}
			ImageView head = (ImageView) convertView.findViewById(R.id.headimg);
			TextView name = (TextView) convertView.findViewById(R.id.name);
			TextView time = (TextView) convertView.findViewById(R.id.time);
			TextView content = (TextView) convertView
					.findViewById(R.id.content);
			JobUtils.setTextContent(name, info.user.nickname);
			JobUtils.setTextContent(content, info.evaluation);
			// updated_at is parsed as epoch milliseconds. Empty or non-positive values leave the
			// time view blank.
			time.setText("");
			if (!TextUtils.isEmpty(info.user.updated_at)) {
				long times = Long.parseLong(info.user.updated_at);
				if (times > 0) {
					String timev = getTime(times);
					time.setText(timev);
				}
			}
			ImageLoader.getInstance().displayImage(info.user.icon, head);

			return convertView;
		}

	}

	private MyAdapter adapter;

	/**
	 * Splits the elapsed time into whole days plus the remaining hours, minutes and seconds, then
	 * picks the coarsest unit that applies. For example, 3,725,000 ms gives 0 days, 1 hour, 2
	 * minutes and 5 seconds, so "1小时前". Exactly 7 days still shows "7天前", and more than 7 shows a
	 * yy-MM-dd date. Up to 30 seconds, or a timestamp in the future, gives "刚刚".
	 */
	public String getTime(long timestamp) {
		String time = "";
		long curT = System.currentTimeMillis();
		long elapsed = curT - timestamp;
		long day = elapsed / (24 * 60 * 60 * 1000);
		long hour = (elapsed / (60 * 60 * 1000) - day * 24);
		long min = ((elapsed / (60 * 1000)) - day * 24 * 60 - hour * 60);
		long s = (elapsed / 1000 - day * 24 * 60 * 60 - hour * 60 * 60 - min * 60);

		// The date is formatted in the device's default time zone.
		SimpleDateFormat sdf = new SimpleDateFormat("yy-MM-dd");
		if (day > 7) {
			Date date = new Date(timestamp);
			time = sdf.format(date);
		} else if (day >= 1) {
			time = day + "天前";
		} else if (hour > 0) {
			time = hour + "小时前";
		} else if (min > 0) {
			time = min + "分钟前";
		} else if (s > 30) {
			time = s + "秒 前";
		} else {
			time = "刚刚";
		}

		return time;
	}

}
