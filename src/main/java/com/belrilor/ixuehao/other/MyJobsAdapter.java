/*
 * Binds each applied-for job into a row showing type, status, an action label, salary with an
 * optional lunch suffix, title and company. A row click fetches details with
 * HttpRequestManager.getJobDetails and opens JobDetailActivity with a SearchResult. The action and
 * appraisal labels each get a JobsClickListener. By status, it cancels an enrollment, opens
 * OfferActivity, deletes a record after a confirm dialog, or opens AppraisalActivity. A successful
 * cancel or delete removes the entry from the shared list and notifies the RecyclerView.
 */
package com.belrilor.ixuehao.other;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrilor.ixuehao.R;
import com.belrilor.ixuehao.activity.job.HttpRequestManager;
import com.belrilor.ixuehao.activity.job.JobDetailActivity;
import com.belrilor.ixuehao.activity.job.entity.CompanyEntity;
import com.belrilor.ixuehao.activity.job.entity.PartTimeJobEntity;
import com.belrilor.ixuehao.activity.job.entity.SearchResult;
import com.belrilor.ixuehao.activity.listener.ItemClickSupport;
import com.belrilor.ixuehao.circle.utils.SchoolUtils;
import com.belrilor.ixuehao.utils.DialogUtils;
import com.belrilor.ixuehao.widget.ColaProgress;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class MyJobsAdapter extends RecyclerView.Adapter<MyJobsAdapter.ViewHolder> {
    protected ItemClickSupport.onItemClickListener onItemClickListener;
    /**
     * 我报名的 全职：未录取：full_enrolled 未通过：full_unpassed 已录取：full_passed 兼职：未录取：
     * part_enrolled 未通过：part_unpassed 已录取：part_passed 已评价： part_evaluated
     */
    public static final String PART = "part";
    public static final String FULL = "full";
    public static final String PART_PASSED = "part_passed";
    public static final String PART_UNPASSED = "part_unpassed";
    public static final String PART_ENROLLED = "part_enrolled";
    public static final String PART_EVALUATED = "part_evaluated";
    public static final String FULL_PASSED = "full_passed";
    public static final String FULL_UNPASSED = "full_unpassed";
    public static final String FULL_ENROLLED = "full_enrolled";
    /**
     * Kept by reference from the constructor, not copied, so removals here also shrink the
     * caller's list.
     */
    protected List<JobResponseBean> mDataList;

    public MyJobsAdapter(List<JobResponseBean> dataList) {
        mDataList = dataList;
    }

    @Override
    public int getItemCount() {
        // A null list reports zero rows.
        return mDataList == null ? 0 : mDataList.size();
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // Holders are recycled, so visibility is reset first. The V image and appraisal label are
        // hidden, the action label is shown, and the branches below re-enable what each status
        // needs.
        holder.mVImg.setVisibility(View.GONE);
        holder.mAppraisalTv.setVisibility(View.GONE);
        holder.mOptionTv.setVisibility(View.VISIBLE);
        if (mDataList.get(position).getType().equals(PART)) {
            holder.mTypeTv.setText("兼职");
            if (mDataList.get(position).getStatus().equals(PART_ENROLLED)) {
                holder.mStatusTv.setText("已报名");
                // The label text here matches the PART_ENROLLED branch in JobsClickListener, which
                // asks before cancelling.
                holder.mOptionTv.setText("取消意向");
            } else if (mDataList.get(position).getStatus().equals(PART_PASSED)) {
                {
                    // Part-time passed is the only status that shows the appraisal label.
                    holder.mAppraisalTv.setVisibility(View.VISIBLE);
                    holder.mStatusTv.setText("已录取");
                    holder.mOptionTv.setText("录取通知");
                    holder.mAppraisalTv.setText("评价企业");
                }
            } else if (mDataList.get(position).getStatus().equals(PART_UNPASSED)) {
                {
                    holder.mOptionTv.setText("删除纪录");

                    holder.mStatusTv.setText("已拒绝");
                }
            } else if (mDataList.get(position).getStatus().equals(PART_EVALUATED)) {
                {
                    holder.mOptionTv.setText("删除纪录");

                    holder.mStatusTv.setText("已评价");
                }
            }

        } else {
            {
                holder.mTypeTv.setText("全职");
                if (mDataList.get(position).getStatus().equals(FULL_ENROLLED)) {

                    // Full-time enrolled hides the action label, so this row offers no action.
                    holder.mOptionTv.setVisibility(View.GONE);
                    holder.mStatusTv.setText("已报名");
                } else if (mDataList.get(position).getStatus().equals(FULL_UNPASSED)) {

                    holder.mStatusTv.setText("已拒绝");
                    holder.mOptionTv.setText("删除纪录");
                } else if (mDataList.get(position).getStatus().equals(FULL_PASSED)) {
                    holder.mStatusTv.setText("已录取");
                    holder.mOptionTv.setText("录取通知");
                }

            }

        }
        // For example, a salary of 120 with lunch shows "120元/天+餐补".
        if (!mDataList.get(position).isHas_lunch()) {
            holder.mTreatmentTv.setText(mDataList.get(position).getSalary() + "元/天");
        } else {
            holder.mTreatmentTv.setText(mDataList.get(position).getSalary() + "元/天+餐补");
        }
        holder.mOfficeTv.setText(mDataList.get(position).getTitle());
        holder.mCompanyTv.setText(mDataList.get(position).getCompany());

        // The row click ignores the status and always fetches full details for the job at this
        // position.
        holder.itemView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // A progress dialog is shown for the detail request and is dismissed when the
                // request finishes.
                final ColaProgress cp = ColaProgress.show(holder.itemView.getContext(), "正在获取工作详情", true, false,
                        null);
                HttpRequestManager.getJobDetails(holder.itemView.getContext(), mDataList.get(position).getId(),
                        new JsonHttpResponseHandler("UTF-8") {
                            @Override
                            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                                super.onSuccess(statusCode, headers, response);
                                if (SchoolUtils.isSuccess(statusCode, response)) {
                                    cp.dismiss();
                                    try {
                                        // The body must hold "job" and "company" objects, which
                                        // fastjson parses into entities. If either is missing,
                                        // JSONException is printed and no screen opens.
                                        PartTimeJobEntity job = com.alibaba.fastjson.JSONObject.parseObject(response
                                                .getJSONObject("job").toString(), PartTimeJobEntity.class);
                                        CompanyEntity company = com.alibaba.fastjson.JSONObject.parseObject(response
                                                .getJSONObject("company").toString(), CompanyEntity.class);
                                        Intent intent = new Intent(holder.itemView.getContext(),
                                                JobDetailActivity.class);
                                        SearchResult result = new SearchResult();
                                        result.setCompany(company);
                                        result.setJob(job);
                                        // isFull comes from the list item's type, not from the
                                        // detail response.
                                        if (mDataList.get(position).getType().equals(PART)) {
                                            result.isFull = false;
                                        } else {
                                            result.isFull = true;
                                        }
                                        intent.putExtra("result", result);
                                        holder.itemView.getContext().startActivity(intent);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }

                            @Override
                            public void onFinish() {
                                super.onFinish();
                                // onFinish follows success or failure, so the dialog also closes
                                // when the request fails or isSuccess rejects it.
                                cp.dismiss();
                            }
                        });

            }
        });
        // Fresh listeners are made on each bind, capturing this position and status.
        holder.mAppraisalTv.setOnClickListener(new JobsClickListener(holder.mAppraisalTv.getContext(), position,
                mDataList.get(position).getStatus()));
        holder.mOptionTv.setOnClickListener(new JobsClickListener(holder.mOptionTv.getContext(), position, mDataList
                .get(position).getStatus()));

    }

    /**
     * One class serves both labels. onClick picks the action by the clicked view's id, and for the
     * action label also by the status captured at bind time.
     */
    protected class JobsClickListener implements View.OnClickListener {
        protected int position;
        protected Context mContext;
        protected String status;

        public JobsClickListener(Context context, int position, String status) {
            mContext = context;
            this.position = position;
            this.status = status;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.jobs_option_tv:
                    if (status.equals(PART_ENROLLED)) {
                        // Cancelling runs only after the dialog's confirm button; the second
                        // listener just closes the dialog.
                        DialogUtils.showCustomDialog(mContext, "确定取消对应兼职职位报名吗？",
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        OtherUtils.cancelJob(mContext, mDataList.get(position).getId(),
                                                new JsonHttpResponseHandler("UTF-8") {
                                                    @Override
                                                    public void onSuccess(int statusCode, Header[] headers,
                                                            JSONObject response) {
                                                        super.onSuccess(statusCode, headers, response);
                                                        if (SchoolUtils.isSuccess(statusCode, response)) {
                                                            // The entry leaves the shared list only after the
                                                            // server confirms.
                                                            mDataList.remove(position);
                                                            notifyItemRemoved(position);
                                                            notifyDataSetChanged();
                                                        }
                                                    }
                                                });
                                    }
                                }, new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                    } else if (status.equals(PART_PASSED)) {
                        // Both passed statuses open OfferActivity with the job id under "id".
                        Intent intent = new Intent(mContext, OfferActivity.class);
                        intent.putExtra("id", mDataList.get(position).getId());
                        mContext.startActivity(intent);
                    } else if (status.equals(PART_UNPASSED) || status.equals(PART_EVALUATED)) {
                        DialogUtils.showCustomDialog(mContext, "确定删除该条记录吗？", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                deleteJob(mContext, mDataList.get(position).getId(), position);
                            }
                        }, null);
                    } else if (status.equals(FULL_PASSED)) {
                        Intent intent = new Intent(mContext, OfferActivity.class);
                        intent.putExtra("id", mDataList.get(position).getId());

                        mContext.startActivity(intent);
                    } else if (status.equals(FULL_UNPASSED)) {
                        DialogUtils.showCustomDialog(mContext, "确定删除该条记录吗？", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                deleteJob(mContext, mDataList.get(position).getId(), position);
                            }
                        }, null);
                    }
                    break;

                case R.id.jobs_appraisal_tv:
                    // The whole bean goes under "job", and AppraisalActivity reads it back with
                    // getSerializableExtra.
                    Intent intent = new Intent(mContext, AppraisalActivity.class);
                    intent.putExtra("job", mDataList.get(position));
                    mContext.startActivity(intent);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Asks the server to delete the record, then drops the row at the given position only on
     * success.
     */
    protected void deleteJob(Context context, long id, final int position) {
        OtherUtils.deleteJob(context, id, new JsonHttpResponseHandler("UTF-8") {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                if (SchoolUtils.isSuccess(statusCode, response)) {
                    mDataList.remove(position);
                    // notifyItemRemoved animates the removal. notifyDataSetChanged then rebinds
                    // every row, so the remaining listeners capture their new positions.
                    notifyItemRemoved(position);
                    notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row view itself; parent still
        // supplies the layout params.
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_myjobs_item, parent,
                false));
    }

    /**
     * Looks up every row view once at creation, so binding only sets text and visibility.
     */
    protected static class ViewHolder extends RecyclerView.ViewHolder {

        protected TextView mCompanyTv, mOfficeTv, mTreatmentTv, mOptionTv, mAppraisalTv, mStatusTv, mTypeTv;
        protected ImageView mVImg;

        public ViewHolder(View view) {
            super(view);
            mTypeTv = (TextView) view.findViewById(R.id.jobs_type_tv);
            mVImg = (ImageView) view.findViewById(R.id.jobs_v_img);
            mCompanyTv = (TextView) view.findViewById(R.id.jobs_company_tv);
            mStatusTv = (TextView) view.findViewById(R.id.jobs_status_tv);
            mTreatmentTv = (TextView) view.findViewById(R.id.jobs_treatment_tv);
            mOptionTv = (TextView) view.findViewById(R.id.jobs_option_tv);
            mAppraisalTv = (TextView) view.findViewById(R.id.jobs_appraisal_tv);
            mOfficeTv = (TextView) view.findViewById(R.id.jobs_office_tv);

        }
    }

    /**
     * Stores the listener given by the activity.
     */
    public void setOnItemClickListener(ItemClickSupport.onItemClickListener listener) {
        onItemClickListener = listener;
    }

}
