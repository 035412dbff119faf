/*
 * A centered dialog for applying to a part-time job. On creation it fills its fields from the
 * stored user profile in UserUtils, and the user can edit real name, major and grade. Tapping
 * apply validates those three fields and then sends two requests at once. The apply request
 * reports its outcome to the optional ApplyListener and dismisses the dialog. A resume-update
 * request with the same values runs alongside it and only logs its result. setJobId must be called
 * before applying, or the field's default of 0 is sent.
 */
package com.belrilor.ixuehao.activity.job;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.belrilor.ixuehao.R;
import com.belrilor.ixuehao.activity.job.entity.UserResumeEntity;
import com.belrilor.ixuehao.utils.AppManager;
import com.belrilor.ixuehao.utils.UserUtils;
import com.belrilor.ixuehao.widget.ClearEditText;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.apache.http.Header;

public class ApplyDialog extends Dialog implements OnClickListener {

	private ClearEditText username;
	private ClearEditText major;
	private ClearEditText grade;
	private TextView nickname;
	private TextView school;
	private TextView gender;
	private TextView phonenum;
	private ImageView headImg;
	private String uri;
	private Button cancel;
	private Button apply;
	private String nickNameValue;
	private String schoolName;
	private String phone;
	private String userName;
	private String majorValue;
	private String gradeValue;
	private long jobId;
	private String genderName;
	private ApplyListener mApplyListener;
	private HttpRequestManager httpRequestManager = AppManager
			.getAppManager().getHttpRequestManager();
	private UserUtils userUtils;

	public void setJobId(long jobId) {
		this.jobId = jobId;
	}

	public ApplyDialog(Context context) {
		super(context, R.style.DialogStyle);
		Window dialogWindow = this.getWindow();
		LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.CENTER);
		dialogWindow.setAttributes(lp);
		// Gender text is fixed at construction. A stored sex of 1 gives "男"; any other value,
		// including 0 for an unset profile, gives "女".
		userUtils = UserUtils.getInstance(context);
		int sex = userUtils.getSex();
		genderName = sex == 1 ? "男" : "女";
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.apply_dialog);
		initView();
		bindData();
		setCanceledOnTouchOutside(false);
	}

	private void initView() {
		username = (ClearEditText) findViewById(R.id.username);
		major = (ClearEditText) findViewById(R.id.major);
		grade = (ClearEditText) findViewById(R.id.grade);
		nickname = (TextView) findViewById(R.id.nickname);
		school = (TextView) findViewById(R.id.school);
		gender = (TextView) findViewById(R.id.gender);
		phonenum = (TextView) findViewById(R.id.phone);
		headImg = (ImageView) findViewById(R.id.head_img);
		cancel = (Button) findViewById(R.id.cancel_apply);
		apply = (Button) findViewById(R.id.apply);
		cancel.setOnClickListener(this);
		apply.setOnClickListener(this);
	}

	private void bindData() {
		nickNameValue = userUtils.getNickName();
		schoolName = userUtils.getSchool();
		phone = userUtils.getPhone();
		uri = userUtils.getIcon();
		userName = userUtils.getUsername();
		gradeValue = userUtils.getGrade();
		majorValue = userUtils.getMajor();
		JobUtils.setTextContent(username, userName);
		JobUtils.setTextContent(grade, gradeValue);
		JobUtils.setTextContent(major, majorValue);
		JobUtils.setTextContent(nickname, nickNameValue);
		JobUtils.setTextContent(gender, genderName);
		JobUtils.setTextContent(school, schoolName);
		JobUtils.setTextContent(phonenum, phone);
		ImageLoader.getInstance().displayImage(uri, headImg);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancel_apply:
			dismiss();
			break;
		case R.id.apply:
			applyJob();
			break;
		}
	}

	/**
	 * Converts dp to pixels with the display density, and the int cast truncates. For example, 15
	 * dp at density 1.5 gives 22.5, which becomes 22 px.
	 */
	public int getUnitValue(int value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				value, getContext().getResources().getDisplayMetrics());
	}

	private void applyJob() {
		// The three editable values are re-read here, so edits made in the dialog override the
		// profile values loaded in bindData. The phone is not editable and keeps its loaded value.
		userName = username.getText().toString();
		majorValue = major.getText().toString();
		gradeValue = grade.getText().toString();
		UserResumeEntity resumeEntity = new UserResumeEntity();
		resumeEntity.realName = userName;
		resumeEntity.major = majorValue;
		resumeEntity.grade = gradeValue;
		resumeEntity.phoneNum = phone;

		// The resume entity above is built before this check, but when any field fails, neither
		// request is sent and the dialog stays open.
		if (!isOkEditText(userName) || !isOkEditText(majorValue)
				|| !isOkEditText(gradeValue)) {
			Toast.makeText(getContext(), "请将内容填写完整并保证字数少于100!", Toast.LENGTH_LONG).show();
			return;
		}
		// This request and the resume update below are fired without waiting for each other, so
		// their callbacks can arrive in either order.
		httpRequestManager.applyPartTimeJob(getContext(), jobId, phone,
				userName, majorValue, gradeValue, new TextHttpResponseHandler(
						"utf-8") {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String response) {
						JSONObject object = JSON.parseObject(response);
						System.out.println(response);
						// fastjson's getBooleanValue yields false when "success" is absent, so a
						// reply without that key counts as a rejection.
						boolean isOk = object.getBooleanValue("success");
						if (mApplyListener != null) {
							mApplyListener.onSuccess(isOk);
						}

						// 更新当前专业、班级、电话
						userUtils.updateByPhone(userName,majorValue,gradeValue,phone);
						// The local profile is updated whenever a response arrives, whatever isOk
						// was, and the dialog closes afterwards.
						dismiss();
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String response, Throwable throwable) {
						throwable.printStackTrace();
						if (mApplyListener != null) {
							// A transport failure reaches the listener as onSuccess(false), the
							// same signal as a server-side rejection.
							mApplyListener.onSuccess(false);
						}
						dismiss();
					}

				});

		// Sends the entity built above with the edited name, major and grade plus the stored
		// phone. The outcome is only printed and has no effect on the dialog.
		httpRequestManager.updateResume(getOwnerActivity(), resumeEntity,
				new TextHttpResponseHandler() {// 更新用户信息

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String response) {
						System.out.println("======" + response);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String response, Throwable throwable) {
						throwable.printStackTrace();
					}
				});

	}

	/**
	 * Returns false for null or empty text and for text whose trimmed length exceeds 100. For
	 * example, 101 letters fail, while 100 letters padded with spaces pass because trimming
	 * removes the padding.
	 */
	public boolean isOkEditText(String editText) {
		if (TextUtils.isEmpty(editText)) {
			return false;
		}
		String value = editText.trim();
		if (value.length() > 100) {
			return false;
		}
		return true;
	}

	public void setmApplyListener(ApplyListener applyListener) {
		this.mApplyListener = applyListener;
	}

	/**
	 * Receives true only when the apply response's "success" flag is true, and false on rejection
	 * or network failure.
	 */
	public interface ApplyListener {
		void onSuccess(boolean isOk);
	}

}
