/*
 * Lets the user rate a job they worked. The job arrives as the "job" serializable extra, and init
 * fills in the company, title and daily pay from it. On confirm, postAppraisal requires the job
 * and three non-zero star ratings. It sends those ratings and the comment text, or a verdict
 * derived from the ratings when the text is empty, through OtherUtils.postAppraisal. The screen
 * closes only when the server reports success.
 */
package com.belrilor.ixuehao.other;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RatingBar;
import android.widget.TextView;

import com.belrilor.ixuehao.R;
import com.belrilor.ixuehao.base.BaseActivity;
import com.belrilor.ixuehao.circle.utils.SchoolUtils;
import com.belrilor.ixuehao.utils.AppManager;
import com.belrilor.ixuehao.utils.T;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class AppraisalActivity extends BaseActivity implements View.OnClickListener {

    private TextView mCompanyTv, mOfficeTv, mTreatmentTv;
    private ImageButton mReturnBtn;
    private EditText mContentEt;
    private RatingBar mOfficeRb, mContactRb, mAttitudeRb;
    private Button mConfirmBtn;
    /**
     * Null when the "job" extra is missing; the labels then stay blank and confirm only shows an
     * error toast.
     */
    private JobResponseBean mJobData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appraisal);
        init();
    }

    private void init() {
        mJobData = (JobResponseBean) getIntent().getSerializableExtra("job");
        mReturnBtn = (ImageButton) findViewById(R.id.appraisal_returns_btn);
        mCompanyTv = (TextView) findViewById(R.id.appraisal_company_tv);
        mOfficeTv = (TextView) findViewById(R.id.appraisal_office_tv);
        mContentEt = (EditText) findViewById(R.id.appraisal_content_et);
        mOfficeRb = (RatingBar) findViewById(R.id.appraisal_office_agree_rb);
        mContactRb = (RatingBar) findViewById(R.id.appraisal_contact_rb);
        mAttitudeRb = (RatingBar) findViewById(R.id.appraisal_attitude_rb);
        mConfirmBtn = (Button) findViewById(R.id.appraisal_confirm_btn);
        mTreatmentTv = (TextView) findViewById(R.id.appraisal_treatment_tv);
        if (mJobData != null) {
            mCompanyTv.setText(mJobData.getCompany());
            mOfficeTv.setText(mJobData.getTitle());
            // The lunch flag only picks the suffix; for example, a salary of 100 without lunch
            // shows "100/天".
            if (!mJobData.isHas_lunch()) {
                mTreatmentTv.setText(mJobData.getSalary() + "/天");
            } else {
                mTreatmentTv.setText(mJobData.getSalary() + "/天+餐补");
            }

        }

        // Both buttons share onClick, which tells them apart by view id.
        mReturnBtn.setOnClickListener(this);
        mConfirmBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.appraisal_returns_btn:
                // Same shared-manager close that follows a successful post.
                AppManager.getAppManager().finishActivity();
                break;
            case R.id.appraisal_confirm_btn:
                postAppraisal();
                break;
            default:
                break;
        }
    }

    protected void postAppraisal() {

        if (mJobData != null) {
            // RatingBar.getRating returns 0 while no star is chosen, so any unrated bar leads to
            // the toast in the else branch instead of a request.
            if (mOfficeRb.getRating() != 0 && mContactRb.getRating() != 0 && mAttitudeRb.getRating() != 0) {
                String content = mContentEt.getText().toString().trim();
                if (content.isEmpty()) {
                    // no text entered: derive a default verdict from the total of the three ratings
                    int sum = (int) (mOfficeRb.getRating() + mContactRb.getRating() + mAttitudeRb.getRating());
                    if (sum <= 7) {
                        content = "差评";

                    } else if (sum >= 8 && sum <= 12) {
                        content = "中评";
                    } else {
                        content = "好评";
                    }
                }
                // Each rating is sent as a truncated integer string, so 4.0 becomes "4". The
                // content is either the trimmed user text or the default verdict.
                OtherUtils.postAppraisal(this, mJobData.getId(), content, String.valueOf((int) mOfficeRb.getRating()),
                        String.valueOf((int) mContactRb.getRating()), String.valueOf((int) mAttitudeRb.getRating()),
                        new JsonHttpResponseHandler("UTF-8") {
                            @Override
                            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                                super.onSuccess(statusCode, headers, response);
                                // Two checks apply: SchoolUtils.isSuccess on the status and body,
                                // then the body's own "success" flag. A missing "success" key
                                // throws JSONException, which is only printed, so no toast
                                // appears.
                                if (SchoolUtils.isSuccess(statusCode, response)) {
                                    try {
                                        if (response.getBoolean("success")) {
                                            T.showShort(AppraisalActivity.this, "评价成功");
                                            // The screen closes only here; after a failure toast
                                            // the user stays on the form and can submit again.
                                            AppManager.getAppManager().finishActivity();
                                        } else {
                                            T.showShort(AppraisalActivity.this, "评价失败");
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                }
                            }
                        });
            } else {
                T.showShort(this, "三项评分为必填项，请选择后再提交");
            }
        } else {
            T.showShort(this, "获取数据失败，请稍后再试");
        }
    }

}
