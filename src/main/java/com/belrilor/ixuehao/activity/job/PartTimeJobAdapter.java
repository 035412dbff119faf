/*
 * Renders a job list, one row per search result, each row showing the job, its company and an
 * apply button; the isfull flag switches each row between full-time and part-time fields. Data
 * enters through updateDatas, which swaps the backing ResultObject and redraws the list. getView
 * reads the job and company of each result, fills a recycled ViewHolder, and stores the result and
 * its applied state as tags on the apply button. A click on that button reads the tags back and
 * calls onApply or unApplyJob on the listener registered through setApplyListenre.
 */
package com.belrilor.ixuehao.activity.job;

import android.content.Context;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrilor.ixuehao.R;
import com.belrilor.ixuehao.activity.job.entity.CompanyEntity;
import com.belrilor.ixuehao.activity.job.entity.PartTimeJobEntity;
import com.belrilor.ixuehao.activity.job.entity.ResultObject;
import com.belrilor.ixuehao.activity.job.entity.SearchResult;

import java.text.SimpleDateFormat;
import java.util.Date;

public class PartTimeJobAdapter extends BaseAdapter {
	/** 是否是全职界面 */
	public boolean isfull = false;
	private Context mContext;
	private ResultObject results;
	private ApplyListener mApplyListener;
	PartTimeJobAdapter ptj;

	public PartTimeJobAdapter(Context ctx, ResultObject results) {
		this.updateDatas(results);
		this.mContext = ctx;
		this.ptj = this;
	}

	/**
	 * A null argument becomes an empty ResultObject, so the list methods never have to null-check
	 * results itself. The constructor calls this before mContext is set, which is harmless because
	 * notifying does not inflate rows.
	 */
	public void updateDatas(ResultObject results) {
		this.results = results == null ? new ResultObject() : results;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A ResultObject whose list is null counts as an empty list, so the list shows no rows
		// instead of crashing.
		return results.getResults() == null ? 0 : results.getResults().size();
	}

	/**
	 * isfull decides the distance and company-name layout only when a row is first inflated, so
	 * set it before rows exist. Recycled rows keep that layout, and only their text follows a
	 * later change.
	 */
	public void setIsfull(boolean f) {

		isfull = f;
	}

	@Override
	public Object getItem(int position) {
		// Returns only the job entity, not the whole SearchResult that getView and the click
		// listener use.
		return results.getResults().get(position).getJob();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final PartTimeJobEntity ptJob = results.getResults().get(position)
				.getJob();
		final CompanyEntity company = results.getResults().get(position)
				.getCompany();
		final ViewHolder viewHolder;
		// Rows are inflated only when there is no view to recycle, and the holder is stored as the
		// view's tag so later calls skip the findViewById lookups.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.parttime_job_list_item, null);
			viewHolder = new ViewHolder();
			viewHolder.distanceTv = (TextView) convertView
					.findViewById(R.id.distance_tv);
			viewHolder.jobPrize = (TextView) convertView
					.findViewById(R.id.job_prize);
			viewHolder.jobName = (TextView) convertView
					.findViewById(R.id.job_name);
			viewHolder.jobNeed = (TextView) convertView
					.findViewById(R.id.job_need);
			viewHolder.compName = (TextView) convertView
					.findViewById(R.id.comp_name);
			viewHolder.jobTopImg = (ImageView) convertView
					.findViewById(R.id.job_top);

			viewHolder.jobVImg = (ImageView) convertView
					.findViewById(R.id.job_v);
			viewHolder.applyJob = (TextView) convertView
					.findViewById(R.id.apply_job);

			// In full-time mode the distance column collapses (no minimum width, no padding,
			// invisible), and the company name gets 10dp of top padding instead. Part-time rows
			// reserve 60dp for the distance.
			if (isfull) {
				viewHolder.distanceTv.setMinWidth(0);
				viewHolder.distanceTv.setVisibility(View.INVISIBLE);
				viewHolder.distanceTv.setPadding(0, 0, 0, 0);
				viewHolder.compName.setPadding(0,
						JobUtils.dip2px(mContext, 10), 0, 0);
			} else {
				viewHolder.distanceTv.setMinWidth(JobUtils.dip2px(mContext, 60));
			}

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Both branches set the visibility explicitly because a recycled row may still show the
		// badge from a previous job.
		if (company.isVerified()) {
			viewHolder.jobVImg.setVisibility(View.VISIBLE);

		} else {
			viewHolder.jobVImg.setVisibility(View.GONE);
		}
		if (company.isSettop()) {
			viewHolder.jobTopImg.setVisibility(View.VISIBLE);
		} else {
			viewHolder.jobTopImg.setVisibility(View.GONE);
		}

		if (!isfull) {
			dealDistance(viewHolder.distanceTv, ptJob.getDistance());
		}

		viewHolder.setTextContent(viewHolder.jobName, ptJob.getTitle());

		// 全职界面下,实习职位在标题后标注工作类型
		if (isfull && ptJob.getWork_type().equals("实习")) {
			viewHolder.appendTextContent(viewHolder.jobName,
					"(" + ptJob.getWork_type() + ")");
		}

		// When the start salary differs from the end salary, the range is built first and the
		// decimal part is then cut off the last number. For example, "80.00" and "120.00" become
		// "80-120.00" and then "80-120", while equal values "100.00" become "100". Both values
		// must contain a '.' for the substrings to work.
		String salary = ptJob.getSalary();
		if (!TextUtils.isEmpty(salary)
				&& !salary.equals(ptJob.getSalary_end())) {
			salary = salary.substring(0, salary.lastIndexOf(".")) + "-"
					+ ptJob.getSalary_end();
		}
		if (TextUtils.isEmpty(salary)) {
			salary = "";
		} else {
			salary = salary.substring(0, salary.lastIndexOf("."));
		}
		setSalary(viewHolder.jobPrize, salary, ptJob.getSalary_unit(),
				ptJob.getHas_lunch());
		// Full-time rows show the creation date followed by the city. Part-time rows show the work
		// date, then the type, then the sex requirement unless it is "不限".
		if (isfull) {
			viewHolder.setTextContent(viewHolder.jobNeed,
					dateFormat(ptJob.getCreated_at()) + " ");
		} else {
			viewHolder.setTextContent(viewHolder.jobNeed,
					dateFormat(ptJob.getDate()) + " ");
		}

		if (!isfull) {
			viewHolder.appendTextContent(viewHolder.jobNeed, ptJob.getType()
					+ " ");
			if (!"不限".equals(ptJob.getSex().trim())) {
				viewHolder.appendTextContent(viewHolder.jobNeed, ptJob.getSex());
			}
		} else {
			viewHolder.appendTextContent(viewHolder.jobNeed, ptJob.getCity());
		}

		viewHolder.setTextContent(viewHolder.compName, company.getName());
		// Three tags travel with the button: the SearchResult under R.id.apply_job, the plain tag
		// holding isOk (whether the user has already applied), and R.id.apply holding its
		// opposite.
		viewHolder.applyJob.setTag(R.id.apply_job, results.getResults().get(
				position));
		viewHolder.applyJob.setTag(ptJob.isOk);
		if (ptJob.isOk) {
			viewHolder.applyJob.setTag(R.id.apply, false);
			if (isfull) {
				viewHolder.applyJob.setText("已投递");
			} else {
				viewHolder.applyJob.setText("取消报名");
			}

			viewHolder.applyJob
					.setBackgroundResource(R.drawable.apply_btn_unable);
		} else {
			viewHolder.applyJob.setBackgroundResource(R.drawable.apply_btn_bg);
			viewHolder.applyJob.setTag(R.id.apply, true);
			viewHolder.applyJob.setClickable(true);
			viewHolder.applyJob.setEnabled(true);
			if (isfull) {
				viewHolder.applyJob.setText("投简历");
			} else {
				viewHolder.applyJob.setText("立即报名");
			}

		}

		// The listener is replaced on every bind, so the captured position matches the current
		// row. A false isOk tag means not yet applied, so the click applies; true withdraws.
		viewHolder.applyJob.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (null != mApplyListener) {
					SearchResult resultSearch = (SearchResult) v
							.getTag(R.id.apply_job);
					if (!(Boolean) v.getTag()) {
						mApplyListener.onApply(position, resultSearch);
					} else {
						mApplyListener.unApplyJob(position, resultSearch);
					}

				}
			}
		});

		return convertView;
	}

	/**
	 * 設置薪水信息
	 * 
	 * @param tv
	 * @param salary
	 *            薪資數字
	 * @param salary_unit
	 *            單位
	 * @param hasFood
	 *            是否有工作餐
	 */
	private void setSalary(TextView tv, String salary, String salary_unit,
			boolean hasFood) {

		// A null unit defaults to yuan per month. A salary starting with "0" is shown as "面议"
		// without a unit. The meal note is appended after whichever text was set.
		if (salary_unit == null) {
			salary_unit = "元/月";
		}

		if (salary.startsWith("0")) {
			tv.setText("面议");
		} else {

			tv.setText(salary);
			salary_unit = TextUtils.isEmpty(salary_unit) ? "" : salary_unit;
			SpannableString salary_unitStyle = JobUtils.setSub(mContext, salary_unit,
					R.dimen.fourteen_size_tv);
			tv.append(salary_unitStyle);

		}

		if (hasFood) {

			SpannableString food = JobUtils.setSub(mContext, "+工作餐",
					R.dimen.eighteen_size_tv);
			tv.append(food);
		}
	}

	/**
	 * The input is in metres. For example, 300 stays "300" with a small "m", 2500 becomes "2.5"
	 * with "km", and 150000 becomes ">100km" with no unit span. An empty value shows "0m" as plain
	 * text. The string format uses the default locale for the decimal separator.
	 */
	public void dealDistance(TextView tv, String distanceStr) {
		String unit = "";
		if (TextUtils.isEmpty(distanceStr)) {
			distanceStr = "0m";
		} else {
			double distance = Double.parseDouble(distanceStr);
			if (distance >= 1000 && distance <= 100000) {

				distanceStr = String.format("%.1f", distance / 1000);

				unit = "km";
			} else if (distance > 100000) {
				distanceStr = ">100km";
			} else {
				unit = "m";
			}
		}

		tv.setText(distanceStr);

		if (!TextUtils.isEmpty(unit)) {
			SpannableString spanStr = JobUtils.setSub(mContext, unit,
					R.dimen.fourteen_size_tv);
			tv.append(spanStr);
		}

	}

	/**
	 * Converts a yyyyMMdd string to yyyy-MM-dd. If parsing fails for any reason, the exception is
	 * caught and the input is returned unchanged.
	 */
	public String dateFormat(String dateStr) {

		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
			Date date = sdf.parse(dateStr);
			dateStr = String.format("%tF", date);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return dateStr;
	}

	/**
	 * Caches the row's child views. Text goes through the JobUtils helpers so all rows share one
	 * way of setting and appending content.
	 */
	public class ViewHolder {
		TextView distanceTv;
		TextView jobName;
		TextView jobPrize;
		TextView jobNeed;
		TextView compName;
		ImageView jobTopImg;
		ImageView jobVImg;
		TextView applyJob;

		public void setTextContent(TextView view, String str) {
			JobUtils.setTextContent(view, str);
		}

		public void appendTextContent(TextView view, String str) {
			JobUtils.appendTextContent(view, str);
		}
	}

	public void setApplyListenre(ApplyListener applyListener) {
		this.mApplyListener = applyListener;
	}

	/**
	 * Implemented by the host screen: onApply runs when the row is not yet applied, and unApplyJob
	 * runs when it is.
	 */
	public interface ApplyListener {
		public void onApply(int position, SearchResult result);

		public void unApplyJob(int position, SearchResult result);
	}

	public ResultObject getResults() {
		return results;
	}
}
