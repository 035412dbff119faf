/*
 * Edits the signed-in user's resume: basic fields are typed in place, while education, interests
 * and the personal description are picked or typed in a shared dialog. The resume is looked up by
 * the phone number from UserUtils and prefilled, or a blank record is created for that number.
 * Three header buttons expand and collapse sections of the form. On confirm, getValue requires
 * every field, writes the entity to local storage, returns it through the result intent, posts it
 * to the server and closes the screen without waiting for the reply.
 */
package com.belrilor.ixuehao.activity.job;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrilor.ixuehao.R;
import com.belrilor.ixuehao.activity.job.entity.SearchResult;
import com.belrilor.ixuehao.activity.job.entity.UserResumeEntity;
import com.belrilor.ixuehao.base.BaseActivity;
import com.belrilor.ixuehao.utils.AppManager;
import com.belrilor.ixuehao.utils.UserUtils;
import com.belrilor.ixuehao.widget.ClearEditText;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;

/** 简历编辑界面 */
public class ResumeActivity extends BaseActivity implements View.OnClickListener {
	/** 姓名,专业,年级,住址,邮箱 */
	private ClearEditText username, major, grade, address, email;
	/** 联系方式 */
	private TextView phone;
	/** 学历 */
	private TextView education;
	/** 兴趣 */
	private TextView interesting;
	/** 简历 */
	private TextView resume, title;
	private EditText content;
	private View ll, ll2, ll3;
	private Button btn1, btn2, btn3;
	/** title栏右边的小按钮 */
	private TextView titleRight, save;
	/** 遮罩层 */
	private Dialog resumeDialog;
	/** title右边的按钮选中 */
	private ImageButton searchBtn;

	/**
	 * Loaded in initView for the current phone number. getValue creates one if the lookup returned
	 * null.
	 */
	private UserResumeEntity resumeEntity;
	/** 学历的Dialog上面的ListView */
	private ListView selector;
	/** 学历选择的ListView的适配器 */
	SelecortAdapter adapter;
	/** 学历选项 */
	private String[] datas;
	/**
	 * 计算结果:姓名,专业,年级,学历,住址,邮箱，兴趣，简历描述
	 */
	private String realName, majorValue, gradeName, educationName, homeAddress,
			emailAddress, insterestingList, resumeDescription,phoneNum;

	private HttpRequestManager httpRequestManager;

	private SearchResult result;

	private boolean isOnlySave = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		 // initView must run before initDialog, because the dialog it creates is filled by
		 // initDialog. initDialog in turn sets content, selector and titleRight, which
		 // showArrangementsDialog needs.
		 httpRequestManager =AppManager.getAppManager().getHttpRequestManager();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_resume);
		initView();
		result = (SearchResult) getIntent().getSerializableExtra("result");
		btn1 = (Button) findViewById(R.id.btn1);
		ll = findViewById(R.id.ll);
		btn2 = (Button) findViewById(R.id.btn2);
		ll2 = findViewById(R.id.ll2);
		btn3 = (Button) findViewById(R.id.btn3);
		ll3 = findViewById(R.id.ll3);
		// Each of the three buttons toggles its own section and swaps its right icon between minus
		// (open) and plus (closed).
		btn1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (ll.getVisibility() == View.GONE) {
					btn1.setCompoundDrawablesWithIntrinsicBounds(0, 0,
							R.drawable.jobs_resume_subtract, 0);
					ll.setVisibility(View.VISIBLE);

				} else {
					btn1.setCompoundDrawablesWithIntrinsicBounds(0, 0,
							R.drawable.jobs_resume_plus, 0);
					ll.setVisibility(View.GONE);
				}

			}
		});

		btn2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (ll2.getVisibility() == View.GONE) {
					btn2.setCompoundDrawablesWithIntrinsicBounds(0, 0,
							R.drawable.jobs_resume_subtract, 0);
					ll2.setVisibility(View.VISIBLE);

				} else {
					btn2.setCompoundDrawablesWithIntrinsicBounds(0, 0,
							R.drawable.jobs_resume_plus, 0);
					ll2.setVisibility(View.GONE);
				}

			}
		});

		btn3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (ll3.getVisibility() == View.GONE) {
					btn3.setCompoundDrawablesWithIntrinsicBounds(0, 0,
							R.drawable.jobs_resume_subtract, 0);
					ll3.setVisibility(View.VISIBLE);

				} else {
					btn3.setCompoundDrawablesWithIntrinsicBounds(0, 0,
							R.drawable.jobs_resume_plus, 0);
					ll3.setVisibility(View.GONE);
				}

			}
		});

		// Must be loaded before the dialog's adapter is asked for rows, since SelecortAdapter
		// reads datas directly.
		datas = getResources().getStringArray(R.array.endu_typies);

		initDialog();
	}

	@Override
	public void onClick(View v) {
		// The dialog type codes are 3 for the education list, 1 for interests and 2 for the
		// personal description. The back button on the screen and the back button in the dialog
		// share one id and both land here.
		switch (v.getId()) {
		// 学历按钮被点击
		case R.id.education:
			showArrangementsDialog(3);
			break;
		// 兴趣按钮被点击
		case R.id.interesting:
			showArrangementsDialog(1);
			break;
		// 个人简历按钮被点击
		case R.id.remuse:
			showArrangementsDialog(2);
			break;
		// 取消dialog按钮被点击
		case R.id.activity_time_line_back:
			// 按返回键,如果resumeDialog还在显示,隐藏掉
			if (resumeDialog.isShowing()) {
				resumeDialog.dismiss();
			} else {
				AppManager.getAppManager().finishActivity();
			}
			break;
		// Falls through, so the title-bar image button and the confirm text both save.
		case R.id.activity_time_line_more:
			// 确定按钮被点击
		case R.id.activity_location:
			getValue();
			break;
		}
	}

	/**
	 * 初始化各个控件
	 */
	private void initView() {
		// Created here, not in initDialog, so it exists when the shared back-button case checks
		// isShowing.
		resumeDialog = new Dialog(activity, R.style.Transparent_Dialog);
		username = (ClearEditText) findViewById(R.id.username);
		major = (ClearEditText) findViewById(R.id.major);
		grade = (ClearEditText) findViewById(R.id.grade);
		education = (TextView) findViewById(R.id.education);
		education.setOnClickListener(this);
		address = (ClearEditText) findViewById(R.id.home_address);
		phone = (TextView) findViewById(R.id.phone_num);
		email = (ClearEditText) findViewById(R.id.email);
		interesting = (TextView) findViewById(R.id.interesting);
		interesting.setOnClickListener(this);
		resume = (TextView) findViewById(R.id.remuse);
		resume.setOnClickListener(this);
		title = (TextView) findViewById(R.id.activity_time_line_name);
		title.setText("简历");
		findViewById(R.id.activity_time_line_back).setOnClickListener(this);
		
		// The phone number is the key for the locally stored resume and is also written into the
		// entity on save.
		phoneNum = UserUtils.getInstance(this).getPhone();
		
		resumeEntity = UserUtils.getInstance(this).getResumeEntityByPhone(phoneNum);
		JobUtils.setTextContent(phone, phoneNum);
		if (resumeEntity != null) {
			JobUtils.setTextContent(username, resumeEntity.realName);
			JobUtils.setTextContent(major, resumeEntity.major);
			JobUtils.setTextContent(grade, resumeEntity.grade);
			JobUtils.setTextContent(address, resumeEntity.homeAddress);
			JobUtils.setTextContent(email, resumeEntity.emailAddress);
			JobUtils.setTextContent(interesting, resumeEntity.interesting);
			JobUtils.setTextContent(resume, resumeEntity.arrangment);
			JobUtils.setTextContent(education, resumeEntity.eduction);
		} else {
			// With no stored resume, a record is added for this phone number, while resumeEntity
			// stays null until getValue builds one.
			UserUtils.getInstance(this).addResume(phoneNum);
		}

		searchBtn = (ImageButton) findViewById(R.id.activity_time_line_more);
		save = (TextView) findViewById(R.id.activity_location);
		save.setVisibility(View.VISIBLE);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				JobUtils.dip2px(this, 60), RelativeLayout.LayoutParams.MATCH_PARENT);
		lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		save.setLayoutParams(lp);
		save.setText("确定");
		searchBtn.setOnClickListener(this);
		save.setOnClickListener(this);
		education.setOnClickListener(this);
		interesting.setOnClickListener(this);
		resume.setOnClickListener(this);
	}

	/**
	 * 获取简历的内容
	 */
	public void getValue() {
		// Fields are read in order, and the first empty one throws. The catch then aborts the
		// save, so nothing is stored or sent until every field has text.
		try {
			realName = getEditTextValue(username);
			majorValue = getEditTextValue(major);
			gradeName = getEditTextValue(grade);
			educationName = getEditTextValue(education);
			homeAddress = getEditTextValue(address);
			emailAddress = getEditTextValue(email);
			insterestingList = getEditTextValue(interesting);
			resumeDescription = getEditTextValue(resume);
		} catch (NullPointerException e) {
			e.printStackTrace();
			return;
		}
		if (resumeEntity == null) {
			resumeEntity = new UserResumeEntity();
		}
		resumeEntity.arrangment = resumeDescription;
		resumeEntity.eduction = educationName;
		resumeEntity.emailAddress = emailAddress;
		resumeEntity.grade = gradeName;
		resumeEntity.homeAddress = homeAddress;
		resumeEntity.interesting = insterestingList;
		resumeEntity.major = majorValue;
		resumeEntity.phoneNum = phoneNum;
		resumeEntity.realName = realName;
		// Stored locally and put into the result intent before the upload starts, so the caller
		// gets the new resume however the request ends.
		UserUtils.getInstance(this).updateResume(resumeEntity);
		Intent data = getIntent();
		data.putExtra("resume", resumeEntity);
		setResult(RESULT_OK, data);
		// The request runs asynchronously. Its callbacks only log, and the activity finishes right
		// after without waiting for them.
		httpRequestManager.updateResume(this, resumeEntity,
				new TextHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String responseString) {
						System.out.println("======" + responseString);

					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						throwable.printStackTrace();

					}
				});
		
		AppManager.getAppManager().finishActivity();
	}

	/**
	 * 获取文本框的内容
	 */
	public String getEditTextValue(EditText et) throws NullPointerException {
		// Besides throwing, this overload marks the empty field with an error message so the user
		// sees which input is missing.
		if (TextUtils.isEmpty(et.getText())) {
			et.setError("不能为空");
			throw new NullPointerException();
		}
		return et.getText().toString();
	}

	/**
	 * Throws on empty text without setting an error, so the save stops with nothing shown on that
	 * field.
	 */
	public String getEditTextValue(TextView et) throws NullPointerException {
		if (TextUtils.isEmpty(et.getText())) {
			throw new NullPointerException();
		} else {
			return et.getText().toString();
		}
	}

	/**
	 * One dialog serves all three choosers: type 3 shows the education list, and the other types
	 * show the text box prefilled from the target field, or a hint when it is empty.
	 */
	private void showArrangementsDialog(final int type) {
		if (type == 3) {
			content.setVisibility(View.GONE);
			selector.setVisibility(View.VISIBLE);
		} else {

			selector.setVisibility(View.GONE);

			content.setVisibility(View.VISIBLE);
			if (type == 1) {
				if (!TextUtils.isEmpty(interesting.getText())) {
					content.setText(interesting.getText());
				} else {
					content.setText("");
					content.setHint("请输入兴趣爱好");
				}
			} else {
				if (!TextUtils.isEmpty(resume.getText())) {
					content.setText(resume.getText());
				} else {
					content.setText("");
					content.setHint("请输入个人简介");
				}
			}
		}

		// The listener is replaced on each opening so that confirm writes to the field of the
		// current type. Empty text leaves the target unchanged, and type 3 writes nothing here
		// because choosing a list item sets education.
		titleRight.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!TextUtils.isEmpty(content.getText())) {
					if (type == 1) {
						interesting.setText(content.getText());

					} else if (type == 2) {
						resume.setText(content.getText());
					}
				}

				resumeDialog.dismiss();
			}
		});

		resumeDialog.show();
	}

	/**
	 * 初始化Dialog以及Dialog上面的组件
	 */
	private void initDialog() {

		resumeDialog.setContentView(R.layout.arrangement);
		content = (EditText) resumeDialog.findViewById(R.id.reusme_content);
		selector = (ListView) resumeDialog.findViewById(R.id.education_selector);
		adapter = new SelecortAdapter();
		selector.setAdapter(adapter);
		titleRight = (TextView) resumeDialog.findViewById(R.id.activity_location);
		titleRight.setVisibility(View.VISIBLE);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				JobUtils.dip2px(this, 60), RelativeLayout.LayoutParams.MATCH_PARENT);
		lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		titleRight.setLayoutParams(lp);
		titleRight.setText("确定");
		resumeDialog.findViewById(R.id.activity_time_line_back)
				.setOnClickListener(this);

		// Choosing an entry writes the matching education string straight into the form and closes
		// the dialog.
		selector.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				education.setText(datas[position]);
				resumeDialog.dismiss();
			}

		});

	}

	/**
	 * Lists the education options from datas. getView inflates a fresh row on every call and never
	 * reuses convertView.
	 */
	class SelecortAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return datas.length;
		}

		@Override
		public Object getItem(int position) {
			return datas[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = LayoutInflater.from(activity).inflate(
					R.layout.selector_item, null);

			TextView tv = (TextView) view.findViewById(R.id.tv);
			tv.setText(datas[position]);

			return view;
		}

	}

}
