/*
 * Lets a user create a new activity or change an existing one, then saves it on the server.
 * onCreate picks the mode: an ActivityDetailsBean extra means change mode, where init fills the
 * form and locks most fields. Otherwise the sponsor rules dialog appears, the location callback
 * fills the address and initCalendarData fetches the schedules for today. Pickers, action sheets
 * and onActivityResult write into shared fields such as DATE, TIME_START, ADDRESS, SCHEDULE_ID and
 * the cropped poster bytes. getReleaseData checks those fields, uploads the small poster under
 * key, then creates the activity by POST or changes it by PUT as JSON. After a create, the handler
 * starts the follow-up services and opens the details screen.
 */
package com.belrilor.ixuehao.activity.ui;
import com.belrilor.ixuehao.activity.contants.AppContacts;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.baidu.location.BDLocation;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.easemob.exceptions.EaseMobException;
import com.belrilor.ixuehao.R;
import com.belrilor.ixuehao.activity.adapter.ActivityReleaseTypeAdapter;
import com.belrilor.ixuehao.activity.bean.ActivityDetailsBean;
import com.belrilor.ixuehao.activity.bean.ReleaseActivityBean;
import com.belrilor.ixuehao.activity.bean.ScheduleBean;
import com.belrilor.ixuehao.activity.contants.Config;
import com.belrilor.ixuehao.activity.http.HttpUtils;
import com.belrilor.ixuehao.activity.service.CreatePostsService;
import com.belrilor.ixuehao.base.BaseActivity;
import com.belrilor.ixuehao.event.Event;
import com.belrilor.ixuehao.login.utils.AddressData;
import com.belrilor.ixuehao.netstate.NetWorkUtil;
import com.belrilor.ixuehao.utils.AppManager;
import com.belrilor.ixuehao.utils.BitmapUtils;
import com.belrilor.ixuehao.utils.DensityUtil;
import com.belrilor.ixuehao.utils.DialogUtils;
import com.belrilor.ixuehao.utils.ImageUtils;
import com.belrilor.ixuehao.utils.ResourceUtils;
import com.belrilor.ixuehao.utils.SDCardUtils;
import com.belrilor.ixuehao.utils.SPUtils;
import com.belrilor.ixuehao.utils.T;
import com.belrilor.ixuehao.utils.UploadImageUtil;
import com.belrilor.ixuehao.utils.UserUtils;
import com.belrilor.ixuehao.widget.ColaProgress;
import com.belrilor.ixuehao.widget.FastImageActionSheet;
import com.belrilor.ixuehao.widget.ReleaseActionSheet;
import com.belrilor.ixuehao.widget.datetimepicker.date.DatePickerDialog;
import com.belrilor.ixuehao.widget.datetimepicker.time.RadialPickerLayout;
import com.belrilor.ixuehao.widget.datetimepicker.time.TimePickerDialog;
import com.belrilor.ixuehao.widget.imagechooser.ui.AllImageListActivity;
import com.belrilor.ixuehao.widget.imagechooser.utils.Util;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCancellationSignal;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;
import com.ypy.eventbus.EventBus;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance is the listener for clicks, grid item clicks and the library date and time pickers,
 * so every callback reads and writes the same form fields.
 */
@SuppressLint({ "HandlerLeak", "InflateParams", "SimpleDateFormat", "SdCardPath" })
public class NewReleaseActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener,
		DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener {
	
	// Tells onItemClick which sheet filled mItemList: ACTIVITY for the activity types, SCHEDULE
	// for the schedule list.
	public static enum ITEM_TYPE {
		ACTIVITY, SCHEDULE,
	};

	private ImageButton mReleaseBackButton;
	private EditText mReleaseActivityEditText, mReleaseDetails;
	private TextView mReleaseDaTe, mReleaseTimeStart, mReleaseTimeEnd,
			mReleaseAddress, mReleaseType, mReleaseCalendar, mTitleTv,
			mCostTv;
	private ImageView mPhotoBtn;
	private Button mReleaseActivityBtn = null;
	private android.app.TimePickerDialog mTimePickerDialog;
	private android.app.DatePickerDialog mDatePickerDialog; 

	private Dialog mItemDialog;
	private List<String> mItemList;
	// Set each time a sheet is filled. onItemClick reads it, so a click is handled as a type or a
	// schedule choice according to the sheet shown last.
	private ITEM_TYPE mItemType;

	// Schedule id with special handling: such a schedule gets a fixed label instead of its date
	// range, and initCalendarData preselects it inside a fixed date window. It is public static
	// and not final, so other code can change it.
	public static int mSummerCalendarId = 13;

	// Request codes for onActivityResult. CAMERA_IMAGE and GELLERY_IMAGE results are passed on to
	// cropping, which returns under CUT_IMAGE; SEARCH_ADDRESS returns the chosen address.
	private final int CAMERA_IMAGE = 1, GELLERY_IMAGE = 2, CUT_IMAGE = 3,
			SEARCH_ADDRESS = 4;
	// Captured once when the activity object is built. initDateAndTimePicker uses it as the
	// starting date and time of both platform dialogs.
	private final Calendar mCalendar = Calendar.getInstance();
	public static final String DATEPICKER_TAG = "datepicker";
	public static final String TIMEPICKER_START_TAG = "time_start_picker";
	public static final String TIMEPICKER_END_TAG = "time_end_picker";

	// Values sent to the server. DATE is yyyyMMdd and the times are zero-padded HHmm, so
	// getReleaseData can compare them as integers. getCityBySchool replaces CITY when the school
	// is found; PROVINCE keeps its default.
	private String CONTENT, NAME, DATE, TIME_END = "2300", TIME_START = "0800",
			ADDRESS, POSTER = "", LONGTINTUDE, LATITUDE, PHONE, SCHOOL = "",
			TYPE = "运动", CITY = "北京", PROVINCE = "北京";

	private ActivityBaiduLocation mActivityBaiduLocation;
	// A SCHEDULE_ID of -1 means no schedule has been picked, and getReleaseData refuses to publish
	// while it holds that value.
	private int NEED_FEE = 1, SCHEDULE_ID = -1;
	// hasPhoto becomes true only after a crop result is decoded. TIME_TYPE selects which field the
	// shared time dialog writes: true for start, false for end.
	private boolean hasPhoto = false, TIME_TYPE;
	
	// Poster bytes from the crop step. The small poster is uploaded before saving; the big one is
	// uploaded afterwards under a name derived from the small one's key.
	private byte[] mSmallPoster = null, mBigPoster = null;
	private StringEntity entity = null;
	private List<ScheduleBean> mScheduleBeanList;
	private ActivityDetailsBean mActivityDetailsBean = null;
	// Non-null only in change mode. Its presence switches initData, initDate, onClick and
	// getReleaseData onto their change paths.
	private ActivityDetailsBean mChangeActivityData;
	// A single progress dialog shared by the disband, change and create flows. Each flow replaces
	// it, and the callbacks dismiss whichever one is current.
	private ColaProgress cp = null;
	// imageFile is the camera output path, chosen before the capture and read back in
	// onActivityResult. key is the storage name of the uploaded poster and is read later by the
	// handler. groupID names the chat group told about a disband.
	private String imageFile, key = null, groupID;
	private Uri imageUri;

	private Bitmap bitmap = null, smallBitmap = null;
	private AlertDialog.Builder show;

	// City from the location callback. The address search falls back to a default city while it is
	// still null.
	private String city = null;
	// Lets initCalendarData set DATE to the fixed window date only on its first successful load,
	// so a later reload does not undo the user's choice.
	private boolean isFirstLoadCalendar = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_release);
		// Change mode needs the serialized bean in the extras, and groupID travels with it.
		// Without the bean, the sponsor rules dialog is shown first.
		if (getIntent().getExtras() != null
				&& getIntent().getExtras().getSerializable("ActivityDetailsBean") != null) {
			mChangeActivityData = (ActivityDetailsBean) getIntent().getExtras()
					.getSerializable("ActivityDetailsBean");
			groupID = getIntent().getExtras().getString("groupID");
		} else {
			initSponsor();
		}
		// initView must run before initData, because initData sets listeners on the views that
		// initView looks up and writes text into them.
		initView();
		initData();
	}

	/**
	 * 赞助警告
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private void initSponsor() {
		// The rules page loads in a WebView inside a dialog that cannot be cancelled, so the user
		// has to press one of the two buttons.
		View view = LayoutInflater.from(this).inflate(
				R.layout.activity_preview_rule, null);
		WebView webView = (WebView) view.findViewById(R.id.preview_webview);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.loadUrl(AppContacts.url("http://media-cdn.example/sponsor.html"));
		show = new AlertDialog.Builder(this).setTitle("赞助活动规则")
				.setView(view).setCancelable(false)
				.setPositiveButton("同意", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				}).setNegativeButton("不同意",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();
								// Refusing the rules closes this screen through AppManager.
								AppManager.getAppManager().finishActivity();
							}
						});
		show.create().show();
	}

	/**
	 * 初始化视图
	 */
	private void initView() {
		mCostTv = (TextView) this.findViewById(R.id.activity_release_cost_tv);
		mTitleTv = (TextView) findViewById(R.id.activity_release_title_tv);
		mReleaseActivityBtn = (Button) findViewById(R.id.activity_release_preview);
		mReleaseBackButton = (ImageButton) findViewById(R.id.activity_release_back);
		mReleaseActivityEditText = (EditText) findViewById(R.id.activity_release_activity_edittext);
		mReleaseDaTe = (TextView) findViewById(R.id.activity_release_date);
		mReleaseTimeStart = (TextView) findViewById(R.id.activity_release_time_start);
		mReleaseTimeEnd = (TextView) findViewById(R.id.activity_release_time_end);
		mReleaseAddress = (TextView) findViewById(R.id.activity_release_address);
		mReleaseType = (TextView) findViewById(R.id.activity_release_type);
		mReleaseCalendar = (TextView) findViewById(R.id.activity_release_calendar);
		mReleaseDetails = (EditText) findViewById(R.id.activity_release_details_edittext);
		mPhotoBtn = (ImageView) findViewById(R.id.activity_release_photo_btn);
	}

	private void initData() {
		// This activity is the click listener for every control, and onClick dispatches on the
		// view id.
		mReleaseBackButton.setOnClickListener(this);
		mReleaseDaTe.setOnClickListener(this);
		mReleaseTimeStart.setOnClickListener(this);
		mReleaseTimeEnd.setOnClickListener(this);
		mReleaseAddress.setOnClickListener(this);
		mReleaseType.setOnClickListener(this);
		mPhotoBtn.setOnClickListener(this);
		mReleaseCalendar.setOnClickListener(this);
		mReleaseActivityBtn.setOnClickListener(this);

		mScheduleBeanList = new ArrayList<ScheduleBean>();
		SCHOOL = UserUtils.getInstance(this).getSchool();
		PHONE = UserUtils.getInstance(this).getPhone();
		mItemList = new ArrayList<String>();
		// Runs after SCHOOL has been read just above, because it searches the address tables for
		// that school.
		getCityBySchool();
		// initDate sets DATE to today and, in create mode, requests the schedules. The start-time
		// reminder later cuts DATE into parts, so DATE needs a value before any picker is used.
		initDate();
		initDateAndTimePicker();
		// Change mode fills the form from the bean. Create mode starts the location lookup only
		// when a network is available; otherwise ADDRESS stays empty until the address search is
		// used.
		if (mChangeActivityData != null) {
			init();
		} else {
			if (NetWorkUtil.isNetworkAvailable(this)) {
				initBDLocationListener(); 
			} else {
				T.showShort(this, "请检查您的网络");
			}
		}

	}

	@SuppressLint("NewApi")
	private void init() {
		// The bean holds dates as yyyyMMdd and times as HHmm, and substrings rebuild the display
		// text. For example, time 0930 shows as 09:30. Shorter strings would throw
		// StringIndexOutOfBoundsException.
		mReleaseActivityEditText.setText(mChangeActivityData.getName());
		mReleaseDaTe.setText(mChangeActivityData.getDate().substring(0, 4)
				+ "-"
				+ mChangeActivityData.getDate().substring(4, 6)
				+ "-"
				+ mChangeActivityData.getDate().substring(6, 8) + "(活动开始日期)");
		mReleaseTimeStart.setText(mChangeActivityData.getTime_start()
				.substring(0, 2)
				+ ":"
				+ mChangeActivityData.getTime_start().substring(2, 4));
		mReleaseTimeEnd.setText(mChangeActivityData.getTime_end()
				.substring(0, 2)
				+ ":"
				+ mChangeActivityData.getTime_end().substring(2, 4));
		mReleaseAddress.setText(mChangeActivityData.getAddress());
		// The schedule is shown as MM-dd→MM-dd, built from its start date and its end date.
		mReleaseCalendar.setText(mChangeActivityData.getSchedule()
				.getDate_start().substring(4, 6)
				+ "-"
				+ mChangeActivityData.getSchedule().getDate_start()
						.substring(6, 8)
				+ "→"
				+ mChangeActivityData.getSchedule().getDate()
						.substring(4, 6)
				+ "-"
				+ mChangeActivityData.getSchedule().getDate()
						.substring(6, 8));
		// A fee above 10000 is shown in units of ten thousand with integer division, so 25000
		// gives 2万元. A fee of exactly 10000 takes the else branch and shows as 10000元.
		if (mChangeActivityData.getSchedule().getFee() > 10000) {
			int cost = mChangeActivityData.getSchedule().getFee() / 10000;
			mCostTv.setText(cost + "万元");
		} else {
			mCostTv.setText(mChangeActivityData.getSchedule().getFee()
					+ "元");
		}
		mReleaseType.setText(mChangeActivityData.getType());
		mReleaseDetails.setText(mChangeActivityData.getContent());
		mReleaseActivityBtn.setText("更多");
		mTitleTv.setText("变更活动");
		ImageLoader.getInstance().displayImage(mChangeActivityData.getPoster(),
				mPhotoBtn, Config.posterOptions);
		mReleaseDetails.setTextColor(getResources().getColor(
				R.color.release_text_color));
		mReleaseAddress.setTextColor(getResources().getColor(
				R.color.release_text_color));
		// In change mode only the details, address and poster stay editable. getReleaseData's
		// change path copies only the content and address back into the bean.
		mReleaseActivityEditText.setEnabled(false);
		mReleaseCalendar.setEnabled(false);
		mReleaseDaTe.setEnabled(false);
		mReleaseTimeStart.setEnabled(false);
		mReleaseTimeEnd.setEnabled(false);
		mReleaseType.setEnabled(false);

	}

	// 根据学校查找所属省份
	private void getCityBySchool() {
		// Scans each province's school list. When SCHOOL matches, CITY gets that province's name;
		// a later match overwrites an earlier one. With no match, CITY keeps its default.
		for (int i = 0; i < AddressData.CITIES.length; i++) {
			for (int j = 0; j < AddressData.CITIES[i].length; j++) {
				if (SCHOOL.equals(AddressData.CITIES[i][j])) {
					CITY = AddressData.PROVINCES[i];
				}
			}
		}
	}

	public void initDateAndTimePicker() {

		// The platform dialogs are built once and reused; onClick shows or dismisses them.
		mDatePickerDialog = new android.app.DatePickerDialog(this,
				new android.app.DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						String day, month;
						// Pads the day and the month to two digits; the picker's month is
						// zero-based, so 1 is added first. Month index 2 and day 5 give 03 and 05,
						// so DATE stays eight digits.
						if (dayOfMonth < 10) {
							day = "0" + dayOfMonth;
						} else {
							day = dayOfMonth + "";
						}
						if ((monthOfYear + 1) < 10) {
							month = "0" + (monthOfYear + 1);
						} else {
							month = (monthOfYear + 1) + "";
						}
						DATE = year + month + day;
						mReleaseDaTe.setText(year + "-" + month + "-" + day
								+ "(活动开始日期)");
					}
				}, mCalendar.get(Calendar.YEAR),
				mCalendar.get(Calendar.MONTH), mCalendar
						.get(Calendar.DAY_OF_MONTH));

		mTimePickerDialog = new android.app.TimePickerDialog(this,
				new android.app.TimePickerDialog.OnTimeSetListener() {
					@Override
					public void onTimeSet(TimePicker view, int hourOfDay,
							int minute) {
						String Min, Hour;
						// Pads to four-digit HHmm, so 8:05 becomes 0805, the same format as
						// TIME_START and TIME_END.
						if (minute >= 10) {
							Min = minute + "";
						} else {
							Min = "0" + minute;
						}

						if (hourOfDay >= 10) {
							Hour = hourOfDay + "";
						} else {
							Hour = "0" + hourOfDay;
						}
						// Start and end share this dialog. TIME_TYPE, set by getStartTime or
						// getEndTime before the dialog is shown, says which field this choice
						// writes.
						if (TIME_TYPE) {
							// A start equal to the current end is rejected, and the previous start
							// is kept.
							if ((TIME_END != null && (!TIME_END.isEmpty()))
									&& TIME_END.equals(Hour + Min)) {
								T.showShort(NewReleaseActivity.this,"活动起始时间与结束时间不能相同");
							} else {
								TIME_START = Hour + Min;
								mReleaseTimeStart.setText(Hour + ":" + Min);
								// The reminder preference key is the user's phone plus a fixed
								// suffix, and it defaults to true. Each user keeps seeing the
								// reminder until they press the second button.
								boolean isShowDialog = (boolean) SPUtils.get(
										NewReleaseActivity.this,
										UserUtils.getInstance(
												NewReleaseActivity.this)
												.getPhone()
												+ Config.END_TIME_DIALOG, true);
								if (UserUtils.getInstance(
										NewReleaseActivity.this).isLogin()
										&& isShowDialog) {
									// The reminder text splits DATE into year, month and day with
									// substrings, so DATE must already hold eight digits; initDate
									// makes sure it does.
									DialogUtils
											.showCustomDialog(
													NewReleaseActivity.this,
													"温馨提示:您选择的活动开始时间是 "
															+ DATE.substring(0, 4)
															+ "-"
															+ DATE.substring(4,
																	6)
															+ "-"
															+ DATE.substring(6,
																	8)
															+ " "
															+ Hour
															+ ":"
															+ Min
															+ "，活动开始后将无法进行感兴趣操作，这之前要加油噢",
													"我知道了",
													"不再提醒",
													new DialogInterface.OnClickListener() {

														@Override
														public void onClick(
																DialogInterface dialog,
																int which) {
															dialog.dismiss();

														}
													},
													new DialogInterface.OnClickListener() {

														@Override
														public void onClick(
																DialogInterface dialog,
																int which) {
															dialog.dismiss();
															// Stores false under this phone's key, so the
															// reminder is not shown again for this user.
															SPUtils.put(
																	NewReleaseActivity.this,
																	UserUtils
																			.getInstance(
																					NewReleaseActivity.this)
																			.getPhone()
																			+ Config.END_TIME_DIALOG,
																	false);

														}
													});
								}

							}
						} else {
							// An end time equal to the current start is rejected in the same way,
							// and the previous end is kept.
							if ((TIME_START != null)
									&& (!TIME_START.isEmpty())
									&& (TIME_START
											.equals((Hour + Min).toString()))) {
								T.showShort(NewReleaseActivity.this,"活动起始时间与结束时间不能相同");
							} else {
								mReleaseTimeEnd.setText(Hour + ":" + Min);
								TIME_END = Hour + Min;
							}
						}
					}
				}, mCalendar.get(Calendar.HOUR_OF_DAY), mCalendar
						.get(Calendar.MINUTE), true);

	}

	private void initBDLocationListener() {
		 // The location callback fills the address field and stores the city, the address and both
		 // coordinates as strings for the create request.
		 mActivityBaiduLocation = new ActivityBaiduLocation(this,
		 new ActivityBaiduLocation.LocationListener()
		 {
		
		 @Override
		 public void getLocation(BDLocation location) {
		 city = location.getCity();
		 mReleaseAddress.setText(location.getAddrStr());
		 ADDRESS = location.getAddrStr();
		 LATITUDE = String.valueOf(location.getLatitude());
		 LONGTINTUDE = String.valueOf(location.getLongitude());
		
		 }
		 }); 
		 // The location client is stopped again in onStop and before the address search opens.
		 mActivityBaiduLocation.start();
	}

	private void initCalendarData(String date) {
		// Parses the date and formats it again as yyyyMMdd. If parsing fails, the original text
		// goes into the query unchanged.
		SimpleDateFormat sf = new SimpleDateFormat("yyyyMMdd");
		Calendar calendar = Calendar.getInstance();
		try {
			Date mDate = sf.parse(date);
			calendar.setTime(mDate);
			calendar.add(Calendar.DAY_OF_MONTH, 0);
			Date date2 = calendar.getTime();
			date = sf.format(date2);
		} catch (ParseException e1) {
			e1.printStackTrace();
		}
		// Asks the server for the schedules available on the given date.
		String url = AppContacts.url("http://203.0.113.10:8888/activity/schedule?date=")
				+ date;

		HttpUtils
				.get(url, new JsonHttpResponseHandler("UTF-8") {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						// Only a 200 reply with a non-empty results array replaces
						// mScheduleBeanList. An empty or missing array leaves the list and
						// SCHEDULE_ID as they were.
						if (statusCode == 200 && response != null) {
							if (response.has("results")) {
								List<ScheduleBean> tempList = new ArrayList<ScheduleBean>();
								try {
									JSONArray jsonArray = response
											.getJSONArray("results");
									tempList = com.alibaba.fastjson.JSONArray.parseArray(jsonArray
											.toString(), ScheduleBean.class);
									if (tempList != null && tempList.size() > 0) {

										// Cleared and refilled in place, because the schedule
										// sheet and onItemClick both index into this same list.
										mScheduleBeanList.clear();
										mScheduleBeanList.addAll(tempList);

										Date date = new Date(System
												.currentTimeMillis());
										SimpleDateFormat df = new SimpleDateFormat(
												"yyyyMMdd");
										String nowTime = df.format(date);
										// Inside a fixed date window, the first load moves DATE to
										// a fixed day. It then preselects the schedule whose id
										// equals mSummerCalendarId, if the list has one, and shows
										// its fee in units of ten thousand.
										if ((Integer.parseInt(nowTime) >= 20150615)
												&& Integer.parseInt(nowTime) <= 20150831) {
											if (isFirstLoadCalendar) {
												mReleaseDaTe
														.setText("2015-09-30(活动开始日期)");
												DATE = "20150930";
												isFirstLoadCalendar = false;
											}
											for (ScheduleBean bean : mScheduleBeanList) {
												if (bean.getId() == mSummerCalendarId) {
													int cost = bean.getFee() / 10000;
													SCHEDULE_ID = mSummerCalendarId;
													mCostTv.setText(cost + "万元");
													mReleaseCalendar
															.setText("爱学号·爱实践暑期活动");
													break;
												}
											}

										} else {
											// Outside the window, the first schedule is
											// preselected: its range is shown as MM-dd→MM-dd, its
											// id becomes SCHEDULE_ID, and its fee uses the same
											// display rule as init.
											mReleaseCalendar
													.setText(mScheduleBeanList
															.get(0)
															.getDate_start()
															.substring(4, 6)
															+ "-"
															+ mScheduleBeanList
																	.get(0)
																	.getDate_start()
																	.substring(
																			6,
																			8)
															+ "→"
															+ mScheduleBeanList
																	.get(0)
																	.getDate()
																	.substring(
																			4,
																			6)
															+ "-"
															+ mScheduleBeanList
																	.get(0)
																	.getDate()
																	.substring(
																			6,
																			8));
											SCHEDULE_ID = mScheduleBeanList
													.get(0).getId();
											if (mScheduleBeanList.get(0)
													.getFee() > 10000) {
												int cost = mScheduleBeanList
														.get(0).getFee() / 10000;
												mCostTv.setText(cost + "万元");
											} else {
												mCostTv.setText(mScheduleBeanList.get(0)
														.getFee() + "元");
											}
											
										}
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}
					}
				});
	}

	/**
	 * 两个时间大小比较
	 */
	public static int compare(Date DATE1, Date DATE2) {
		// Returns Calendar.compareTo for the two dates: negative when the first is earlier, zero
		// when they are equal, positive when it is later. A null argument leaves its Calendar
		// null, and the NullPointerException that follows is rethrown wrapped in an
		// IllegalArgumentException.
		Calendar calendar2 = null;
		if (DATE1 != null) {
			calendar2 = Calendar.getInstance();
			calendar2.setTime(DATE1);
		}
		Calendar calendar21 = null;
		if (DATE2 != null) {
			calendar21 = Calendar.getInstance();
			calendar21.setTime(DATE2);
		}
		try {
			return calendar2.compareTo(calendar21);
		} catch (NullPointerException e) {
			throw new IllegalArgumentException(e);
		} catch (IllegalArgumentException e) {
			throw new IllegalArgumentException(e);
		}
	}

	/**
	 * 初始化时间
	 */
	@SuppressLint("SimpleDateFormat")
	private void initDate() {

		// Shows today as yyyy-MM-dd and sets DATE to today's yyyyMMdd. In change mode, init
		// replaces this text afterwards and no schedules are requested.
		SimpleDateFormat datesf = new SimpleDateFormat("yyyy-MM-dd");
		SimpleDateFormat sf = new SimpleDateFormat("yyyyMMdd");
		Calendar calendar = Calendar.getInstance();
		String nowDate = sf.format(new Date());
		mReleaseDaTe.setText(datesf.format(new Date()) + "(活动开始日期)");
		try {
			Date mDate = sf.parse(nowDate);
			calendar.setTime(mDate);
			calendar.add(Calendar.DAY_OF_MONTH, 0);
			Date date2 = calendar.getTime();
			DATE = sf.format(date2);
			if (mChangeActivityData == null) {
				initCalendarData(DATE);
			}
		} catch (ParseException e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * 选择日期
	 */
	public void getDatePicker() {
		mDatePickerDialog.show();
	}

	/**
	 * 开始时间
	 */
	@SuppressLint("NewApi")
	public void getStartTime() { // 获取开始时间
		// Must be set before the dialog is shown, so the shared listener writes TIME_START.
		TIME_TYPE = true;
		mTimePickerDialog.setTitle("起始时间");
		mTimePickerDialog.show();
	}

	/**
	 * 结束时间
	 */
	@SuppressLint("NewApi")
	public void getEndTime() { // 获取结束时间
		// Set to false so the shared listener writes TIME_END.
		TIME_TYPE = false;
		mTimePickerDialog.setTitle("结束时间");
		mTimePickerDialog.show();
	}

	/**
	 * 选择海报
	 */
	public void getPosterPhoto() {
		// Sheet positions arrive as whichButton: 0 opens the camera and 1 the gallery. The cancel
		// entry matches neither branch, so it does nothing.
		List<String> mData = new ArrayList<String>();
		mData.add("拍照");
		mData.add("本地图片");
		mData.add("取消");
		FastImageActionSheet.showSheet(NewReleaseActivity.this,
				new FastImageActionSheet.OnImageclickSelected() {

					@Override
					public void onimageClick(int whichButton) {
						if (whichButton == 0) {
							Intent it = new Intent(
									MediaStore.ACTION_IMAGE_CAPTURE);
							// The camera writes to a new file under the external storage
							// directory, named from nanoTime so each capture gets its own path.
							if (SDCardUtils.isSDCardEnable()) {
								imageFile = Environment
										.getExternalStorageDirectory()
										+ File.separator
										+ "ixuehao"
										+ File.separator
										+ "poster" + System.nanoTime() + ".jpg";

								// imageFile and imageUri are kept in fields because
								// onActivityResult reads them when the camera returns.
								imageUri = Uri.fromFile(new File(imageFile));
								/** 设置了imageUri后就不会有data返回值 */
								it.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
								startActivityForResult(it, CAMERA_IMAGE);
							} else {
								T.showShort(NewReleaseActivity.this, "内存卡没有挂载");
							}
						} else if (whichButton == 1) {
							// Clears the chooser's saved selection, then opens it with room for
							// one image.
							Util.saveSelectedImags(NewReleaseActivity.this,
									new ArrayList<String>());
							Intent it = new Intent(NewReleaseActivity.this,
									AllImageListActivity.class);
							it.putExtra("MAX_SIZE", 1);
							startActivityForResult(it, GELLERY_IMAGE);
						}
					}
				}, new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						dialog.dismiss();
					}
				}, mData);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Crop result: decodes the cropped bytes and shows them. It keeps the full image as
		// mBigPoster and a copy reduced to 200 by 200 as mSmallPoster, and sets hasPhoto so
		// publishing is allowed.
		if (requestCode == CUT_IMAGE && resultCode == RESULT_OK) {
			if (data != null) {
				byte[] bytes = data.getByteArrayExtra("data");
				if (bytes != null) {
					bitmap = BitmapFactory
							.decodeByteArray(bytes, 0, bytes.length);
					mPhotoBtn.setImageBitmap(bitmap);
					smallBitmap = BitmapUtils.reduce(bitmap, 200, 200, true);
					mBigPoster = ImageUtils.bitmapToByte(bitmap);
					mSmallPoster = BitmapUtils.comp(smallBitmap,
							smallBitmap.getWidth(), smallBitmap.getHeight());
					hasPhoto = true;
				}
			}
		} else if (requestCode == CAMERA_IMAGE && resultCode == RESULT_OK) {

			// The first decode reads only the image size.
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			// 这里返回的Bitmap为null,只是为了算出瘦身的比例
			BitmapFactory.decodeFile(imageFile, opts);
			int width = 0;
			int height = 0;
			// Each side is capped at Config.CROPPER_IMAGE_SIZE and a smaller side is kept. The
			// pair is the target size for the real decode.
			if (opts.outWidth > Config.CROPPER_IMAGE_SIZE) {
				width = Config.CROPPER_IMAGE_SIZE;
			} else {
				width = opts.outWidth;
			}
			if (opts.outHeight > Config.CROPPER_IMAGE_SIZE) {
				height = Config.CROPPER_IMAGE_SIZE;
			} else {
				height = opts.outHeight;
			}
			// Both branches load through the file path behind the uri. BitmapUtils.getimage
			// receives height before width.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {// api19才加入
				bitmap = decodeUriAsBitmapKitkat(imageUri, width, height);
			} else {
				bitmap = decodeUriAsBitmap(imageUri, width, height);
			}

			if (bitmap != null) {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				// The image is encoded again as JPEG at quality 100 and passed to
				// CropImageActivity with a 100:100 ratio. The result comes back under CUT_IMAGE.
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
				Intent it = new Intent(this, CropImageActivity.class);
				it.putExtra("ASPECT_RATIO_X", 100);
				it.putExtra("ASPECT_RATIO_Y", 100);
				// 待裁剪的图片
				it.putExtra("data", baos.toByteArray());
				startActivityForResult(it, CUT_IMAGE);
			} else {
				T.showShort(this, "读取图片失败");
			}
		} else if (requestCode == GELLERY_IMAGE
				&& resultCode == AllImageListActivity.RESULT_OK_IMAGES) {
			// The chooser returns file paths. Only the first one is used, since MAX_SIZE was 1; an
			// empty list does nothing.
			ArrayList<String> images = data.getStringArrayListExtra("images");
			if (images.size() != 0) {
				BitmapFactory.Options opts = new BitmapFactory.Options();
				opts.inJustDecodeBounds = true;
				// 这里返回的Bitmap为null,只是为了算出瘦身的比例
				BitmapFactory.decodeFile(images.get(0), opts);
				int width = 0;
				int height = 0;
				if (opts.outWidth > Config.CROPPER_IMAGE_SIZE) {
					width = Config.CROPPER_IMAGE_SIZE;
				} else {
					width = opts.outWidth;
				}
				if (opts.outHeight > Config.CROPPER_IMAGE_SIZE) {
					height = Config.CROPPER_IMAGE_SIZE;
				} else {
					height = opts.outHeight;
				}
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {// api19
																			// 添加
					bitmap = decodeUriAsBitmapKitkat(Uri.parse(images.get(0)),
							width, height);
				} else {
					bitmap = decodeUriAsBitmap(Uri.parse(images.get(0)), width,
							height);
				}
				if (bitmap != null) {
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
					Intent it = new Intent(NewReleaseActivity.this,
							CropImageActivity.class);
					it.putExtra("ASPECT_RATIO_X", 100);
					it.putExtra("ASPECT_RATIO_Y", 100);
					// 待裁剪的图片
					it.putExtra("data", baos.toByteArray());
					startActivityForResult(it, CUT_IMAGE);
				} else {
					T.showShort(this, "读取图片失败");
				}
			}
		} else if (requestCode == SEARCH_ADDRESS && resultCode == RESULT_OK) {
			if (data != null) {
				// The address is taken only when the search screen sets empty to true and returns
				// text that is not blank. Otherwise the current address stays.
				boolean empty = data.getBooleanExtra("empty", false);
				if (empty) {
					String addressdata = data.getStringExtra("address");
					if (!addressdata.trim().isEmpty()) {
						mReleaseAddress.setText(addressdata);
						ADDRESS = addressdata;
					}
				}
			}
		}
	}

	@SuppressLint("NewApi")
	private Bitmap decodeUriAsBitmap(Uri uri, int width, int height) {
		// Turns the uri into a file path and lets BitmapUtils load that file scaled toward the
		// given size.
		String realPath = ResourceUtils.getRealPathFromURI(this, uri);
		return BitmapUtils.getimage(realPath, height, width);
	}

	@SuppressLint("NewApi")
	private Bitmap decodeUriAsBitmapKitkat(Uri uri, int width, int height) {
		String realPath = ResourceUtils.getRealPathFromURI(this, uri);
		return BitmapUtils.getimage(realPath, height, width);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_release_back:
			AppManager.getAppManager().finishActivity();
			break;
		case R.id.activity_release_address:
			// Needs a network. It stops the location client first, then opens the search with the
			// detected city, or a default city when none arrived, together with the current
			// address text.
			if (NetWorkUtil.isNetworkAvailable(this)) {
				if (mActivityBaiduLocation != null) {
					mActivityBaiduLocation.onStopLocation();
				}
				Intent addressIntent = new Intent(this, SelectPlaceActivity.class);
				Bundle addressData = new Bundle();
				if(city != null) {
					addressData.putString("city", city);
				} else {
					addressData.putString("city", "北京");
				}
				addressData.putString("address", mReleaseAddress.getText()
						.toString());
				addressIntent.putExtras(addressData);
				startActivityForResult(addressIntent, SEARCH_ADDRESS);
			} else {
				T.showShort(this, "请检查您的网络");
			}
			break;
		case R.id.activity_release_photo_btn:
			getPosterPhoto();
			break;
		case R.id.activity_release_date:
			// Tapping again while the dialog is open closes it instead of opening it a second
			// time.
			if(mDatePickerDialog.isShowing()) {
				mDatePickerDialog.dismiss();
			} else {
				getDatePicker();
			}
			break;
		case R.id.activity_release_time_end:
			if(mTimePickerDialog.isShowing()) {
				mTimePickerDialog.dismiss();
			} else {
				getEndTime();
			}
			break;
		case R.id.activity_release_time_start:
			if(mTimePickerDialog.isShowing()) {
				mTimePickerDialog.dismiss();
			} else {
				getStartTime();
			}
			break;
		case R.id.activity_release_type:

			// The sheet fills its grid with the activity types. mItemList holds the same strings,
			// so onItemClick can read the chosen type by position.
			ReleaseActionSheet.show(this,
					new ReleaseActionSheet.OnSheetViewListener() {
						@Override
						public void onCallback(View v, Dialog mDialog) {
							mItemDialog = mDialog;
							String[] mDataStrings = getResources()
									.getStringArray(R.array.release_activity_type);
							mItemList.clear();
							mItemList.addAll(Arrays.asList(mDataStrings));
							((GridView) v)
									.setAdapter(new ActivityReleaseTypeAdapter(
											Arrays.asList(mDataStrings),
											ITEM_TYPE.ACTIVITY));
							((GridView) v)
									.setOnItemClickListener(NewReleaseActivity.this);
							mItemType = ITEM_TYPE.ACTIVITY;
						}
					});
			break;
		case R.id.activity_release_calendar:
			// With no schedules loaded there is nothing to pick, so only a toast is shown.
			if (mScheduleBeanList.size() == 0) {
				T.showShort(this, "当前活动日期无档期可选");
			} else {
				ReleaseActionSheet.show(this,
						new ReleaseActionSheet.OnSheetViewListener() {
							@Override
							public void onCallback(View v, Dialog mDialog) {
								mItemDialog = mDialog;
								mItemList.clear();
								// Builds one label per schedule in list order, so a grid position
								// indexes both mItemList and mScheduleBeanList in onItemClick.
								for (int i = 0; i < mScheduleBeanList.size(); ++i) {
									if (mScheduleBeanList.get(i).getId() == mSummerCalendarId) {
										mItemList.add("爱学号·爱实践暑期活动");
									} else {
										mItemList.add(mScheduleBeanList.get(i)
												.getDate_start()
												.substring(4, 6)
												+ "-"
												+ mScheduleBeanList.get(i)
														.getDate_start()
														.substring(6, 8)
												+ "→"
												+ mScheduleBeanList.get(i)
														.getDate().substring(4,
																6)
												+ "-"
												+ mScheduleBeanList.get(i)
														.getDate().substring(6,
																8));
									}
								}
								RelativeLayout.LayoutParams mParams = new RelativeLayout.LayoutParams(
										android.view.ViewGroup.LayoutParams.MATCH_PARENT,
										android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
								mParams.setMargins(
										DensityUtil.dip2px(
												NewReleaseActivity.this, 15),
										DensityUtil.dip2px(
												NewReleaseActivity.this, 10),
										DensityUtil.dip2px(
												NewReleaseActivity.this, 15), 0);
								((GridView) v).setNumColumns(2);
								((GridView) v)
										.setAdapter(new ActivityReleaseTypeAdapter(
												mItemList, ITEM_TYPE.SCHEDULE));
								((GridView) v)
										.setOnItemClickListener(NewReleaseActivity.this);
								mItemType = ITEM_TYPE.SCHEDULE;
							}
						});
			}
			break;
		case R.id.activity_release_preview:
			// Create mode publishes directly. Change mode first offers disband, save or cancel;
			// save runs the same getReleaseData.
			if (mChangeActivityData == null) {
				getReleaseData();
			} else {
				List<String> mData = new ArrayList<String>();
				mData.add("解散活动");
				mData.add("保存");
				mData.add("取消");
				FastImageActionSheet.showSheet(NewReleaseActivity.this,
						new FastImageActionSheet.OnImageclickSelected() {

							@Override
							public void onimageClick(int whichButton) {
								if (whichButton == 0) {
									DisbandActivity();
								} else if (whichButton == 1) {
									getReleaseData();
								}
							}
						}, new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								dialog.dismiss();
							}
						}, mData).show();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 删除活动
	 */
	protected void DisbandActivity() {
		// Sends a DELETE for this activity with the user's phone. A 200 reply without errno counts
		// as success.
		cp = ColaProgress.show(this, "解散中", true, false, null);
		String url = AppContacts.url("http://203.0.113.10:8888/activity/")
				+ mChangeActivityData.getId() + "?phone="
				+ UserUtils.getInstance(this).getPhone();
		HttpUtils.delete(this, url, initHeader(),
				new JsonHttpResponseHandler("UTF-8") {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						if (statusCode == 200 && response != null) {
							if (!response.has("errno")) {
								try {
									// When a group id came with the extras, the group notice runs
									// on a new thread, keeping the server calls off the main
									// thread. The message is sent only if the server returns the
									// group.
									if (!TextUtils.isEmpty(groupID) && groupID != null) {
										new Thread(new Runnable() {
											@Override
											public void run() {
												try {
													if (EMGroupManager
															.getInstance()
															.getGroupFromServer(
																	groupID) != null) {
														EMConversation conversation = EMChatManager
																.getInstance()
																.getConversation(
																		groupID);
														EMMessage message = com.easemob.chat.EMMessage
																.createSendMessage(EMMessage.Type.TXT);
														message.setChatType(com.easemob.chat.EMMessage.ChatType.GroupChat);
														com.easemob.chat.TextMessageBody txtBody = new com.easemob.chat.TextMessageBody(
																"本活动因故解散，特此通知 。");
														message.addBody(txtBody);
														// Attributes attach activity=false plus the sender's
														// icon and nickname to the group text message.
														message.setAttribute(
																"activity",
																false);
														message.setAttribute(
																"usericon",
																UserUtils
																		.getInstance(
																				NewReleaseActivity.this)
																		.getIcon());
														message.setAttribute(
																"username",
																UserUtils
																		.getInstance(
																				NewReleaseActivity.this)
																		.getNickName());
														message.setReceipt(groupID);
														conversation
																.addMessage(message);
														try {
															EMChatManager
																	.getInstance()
																	.sendMessage(
																			message);
														} catch (EaseMobException e) {
															e.printStackTrace();
														}
													}
												} catch (EaseMobException e) {
													e.printStackTrace();
												}
											}

										}).start();
									}

								} catch (Exception e) {
									e.printStackTrace();
								}

								// On success this screen and the details screen close without
								// waiting for the group notice thread.
								T.showShort(NewReleaseActivity.this, "活动成功解散");
								AppManager.getAppManager().finishActivity();
								AppManager.getAppManager().finishActivity(
										NewActivityDetails.class);
							}
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
					}

					@Override
					public void onFinish() {
						super.onFinish();
						// Dismisses the progress only while this screen is not finishing; after a
						// success it is already closing.
						if (!NewReleaseActivity.this.isFinishing()) {
							if (cp != null && cp.isShowing()) {
								cp.dismiss();
							}
						}
					}
				});
	}

	public void changeActivity() {
		// Sends the whole change bean as JSON by PUT to this activity's URL.
		String url = AppContacts.url("http://203.0.113.10:8888/activity/")
				+ mChangeActivityData.getId();
		try {
			StringEntity entity = new StringEntity(com.alibaba.fastjson.JSONObject.toJSON(
					mChangeActivityData).toString(), "utf-8");
			HttpUtils.put(this, url, initHeader(), "application/json", entity,
					new JsonHttpResponseHandler("UTF-8") {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							super.onSuccess(statusCode, headers, response);
							if (statusCode == 200 && response != null) {

								// After a 200 reply, the big poster is uploaded under the poster
								// string with its last four characters replaced by _big.jpg. A
								// poster ending in poster/123.jpg gives a name ending in
								// poster/123_big.jpg.
								if (mChangeActivityData.getPoster() != null
										&& mChangeActivityData.getPoster()
												.length() > 4) {
									UploadImageUtil
											.getInstance()
											.upload(mBigPoster,
													mChangeActivityData
															.getPoster()
															.substring(
																	0,
																	mChangeActivityData
																			.getPoster()
																			.length() - 4)
															+ "_big.jpg", null);
								}

								// Listeners receive the changed bean through the event bus, and
								// the caller receives it as the result, before this screen closes.
								EventBus.getDefault().post(
										new Event.ChangeActivityEvent(
												mChangeActivityData));
								setResult(RESULT_OK, new Intent().putExtra("ActivityDetailsBean", mChangeActivityData));
								AppManager.getAppManager().finishActivity();
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable, JSONObject errorResponse) {
							super.onFailure(statusCode, headers, throwable,
									errorResponse);
							T.showShort(NewReleaseActivity.this, "变更活动失败");
						}

						@Override
						public void onFinish() {
							super.onFinish();
							if (cp != null && cp.isShowing()) {
								cp.dismiss();
							}
						}
					});
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * 
	 * 拿到信息
	 */

	public void getReleaseData() { // 获取数据

		// Change mode checks only that the details are 5 to 500 characters and that the address is
		// not empty.
		if (mChangeActivityData != null) {
			if (mReleaseDetails.getText().toString().length() < 5
					|| mReleaseDetails.getText().toString().length() > 500) {
				T.showShort(this, "活动简介必须在5到500字之间");
			} else if (mReleaseAddress.getText().toString().isEmpty()) {
				T.showShort(this, "活动地点不得为空");
			} else {
				cp = ColaProgress.show(this, "正在变更活动，请稍后", true, false, null);
				mChangeActivityData.setContent(mReleaseDetails.getText()
						.toString());
				mChangeActivityData.setAddress(mReleaseAddress.getText()
						.toString());
				// Without a new photo, the bean is saved at once. With one, the small poster is
				// uploaded first and the bean's poster URL is updated before saving.
				if (!hasPhoto) {
					changeActivity();
				} else {
					cp = ColaProgress.show(this, "正在上传海报，请稍后", true, false, null);
					// The key uses the current time in milliseconds, so each upload gets a new
					// name.
					key = "poster/" + System.currentTimeMillis() + ".jpg";
					UploadManager uploadManager = new UploadManager();
					uploadManager
							.put(mSmallPoster,
									key,
									"YOUR_QINIU_UPLOAD_TOKEN",
									new UpCompletionHandler() {
										@Override
										public void complete(String uploadKey,
												ResponseInfo info,
												JSONObject response) {
											if (info.isOK()) {
												cp.setMessage("正在变更活动，请稍后");
												mChangeActivityData
														.setPoster(AppContacts.url("http://media-cdn.example/")
																+ key);
												changeActivity();
											} else {
												T.showShort(
														NewReleaseActivity.this,
														"上传海报失败");
												if (cp != null && cp.isShowing()) {
													cp.dismiss();
												}
											}
										}
									}, new UploadOptions(null, null, true,
											new UpProgressHandler() {
												public void progress(
														String key,
														double percent) {
													// Shows the first two characters of percent times
													// 100 as text; 0.456 becomes 45.6 and is shown as
													// 45%.
													if (percent == 0) {
														cp.setMessage("正在上传海报，请稍后 0%");
													} else {
														cp.setMessage("正在上传海报，请稍后 "
																+ (percent * 100 + "")
																		.subSequence(
																				0,
																				2)
																+ "%");
													}
												};
											}, new UpCancellationSignal() {
												@Override
												public boolean isCancelled() {
													// The upload is never cancelled.
													return false;
												}
											}));
				}
			}
		} else {
			// Create mode runs the checks below in order and shows only the first failure.
			NAME = mReleaseActivityEditText.getText().toString().trim();
			CONTENT = mReleaseDetails.getText().toString().trim();

			SimpleDateFormat df1 = new SimpleDateFormat("yyyyMMdd");
			if (NAME == null || TextUtils.isEmpty(NAME)) {
				T.showShort(this, "活动标题不能为空");
			} else if (!(Integer.parseInt(DATE) >= Integer.parseInt(df1
					.format(new Date())))) {
				T.showShort(this, "活动日期不得小于今天");

			} else if (!(Integer.parseInt(TIME_START) <= Integer
					.parseInt(TIME_END))) {
				T.showShort(this, "活动开始时间不得小于结束时间");
			} else if (ADDRESS == null || TextUtils.isEmpty(ADDRESS)) {
				T.showShort(this, "活动地点不得为空");
			} else if (SCHEDULE_ID == -1) {
				T.showShort(this, "档期不得为空");
			} else if (CONTENT == null || TextUtils.isEmpty(CONTENT)) {
				T.showShort(this, "活动内容不得为空");
			} else if (NAME.length() < 2 || NAME.length() > 15) {
				T.showShort(this, "活动标题必须在2到15字之间");
			} else if (CONTENT.length() < 5 || CONTENT.length() > 500) {
				T.showShort(this, "活动简介必须在5到500字之间");
			}
			else {// 开始上传
				startCreateActivity();
			}
		}

	}

	private void startCreateActivity() {
		// Creating needs a poster. Without one, only a toast is shown.
		if (hasPhoto) {

			// The bean is built from the current field values, and its poster is set after the
			// upload succeeds.
			final ReleaseActivityBean mReleaseActivityBean = new ReleaseActivityBean(
					PHONE, NAME, DATE, TIME_START, TIME_END, ADDRESS, PROVINCE,
					CITY, SCHOOL, TYPE, NEED_FEE, SCHEDULE_ID, CONTENT, POSTER,
					0, LATITUDE,LONGTINTUDE);
			key = "poster/" + System.currentTimeMillis() + ".jpg";
			cp = ColaProgress.show(NewReleaseActivity.this, "正在上传海报，请稍后",
					true, false, null);
			UploadManager uploadManager = new UploadManager();
			uploadManager
					.put(mSmallPoster,
							key,
							"YOUR_QINIU_UPLOAD_TOKEN",
							new UpCompletionHandler() {
								@Override
								public void complete(String uploadKey,
										ResponseInfo info, JSONObject response) {
									if (info.isOK()) {
										cp.setMessage("正在创建活动，请稍后");
										mReleaseActivityBean
												.setPoster(AppContacts.url("http://media-cdn.example/")
														+ key);
										// Coordinate text of 4.9E-324, which is what
										// String.valueOf(Double.MIN_VALUE) produces, is sent as
										// 0.0 instead.
										if(mReleaseActivityBean.getLatitude().toUpperCase().equals("4.9E-324")) {
											mReleaseActivityBean.setLatitude("0.0");
										}
										if(mReleaseActivityBean.getLongtitude().toUpperCase().equals("4.9E-324")) {
											mReleaseActivityBean.setLongtitude("0.0");
										}
										try {
											Object jsonObject = com.alibaba.fastjson.JSONObject
													.toJSON(mReleaseActivityBean);
											entity = new StringEntity(
													jsonObject.toString(),
													"utf-8");
											// Posts the bean as JSON to create the activity.
											HttpUtils.post(
													NewReleaseActivity.this,
													AppContacts.url("http://203.0.113.10:8888/activity"),
													initHeader(),
													"Application/Json",
													entity,
													new JsonHttpResponseHandler(
															"UTF-8") {
														@Override
														public void onSuccess(
																int statusCode,
																Header[] headers,
																JSONObject object) {
															super.onSuccess(
																	statusCode,
																	headers,
																	object);
															if (statusCode == 200
																	&& object != null) {
																try {
																	// A reply without errno is the created activity. It
																	// is parsed into mActivityDetailsBean, and the
																	// handler continues with code 1, carrying the poster
																	// key.
																	if (!object
																			.has("errno")) {
																		mActivityDetailsBean = com.alibaba.fastjson.JSONObject
																				.parseObject(
																						object.toString(),
																						ActivityDetailsBean.class);
																		Message message = Message
																				.obtain();
																		message.what = 1;
																		if (null != key) {
																			message.obj = key;
																		}
																		handler.sendMessage(message);
																	} else {

																		// Listed errno values go to the handler as codes
																		// with the same number; 100007 also carries the
																		// reply so its message can be shown. Any other value
																		// becomes code 2. The handler has no own text for
																		// 100002 or 200004, so they end in the general
																		// failure toast.
																		if (object
																				.getString(
																						"errno")
																				.equals("100002")) {
																			handler.sendEmptyMessage(100002);
																		} else if (object
																				.getString(
																						"errno")
																				.equals("200004")) {
																			handler.sendEmptyMessage(200004);

																		} else if (object
																				.getString(
																						"errno")
																				.equals("200005")) {
																			handler.sendEmptyMessage(200005);

																		} else if (object
																				.getString(
																						"errno")
																				.equals("200016")) {
																			handler.sendEmptyMessage(200016);

																		} else if (object
																				.getString(
																						"errno")
																				.equals("200021")) {
																			handler.sendEmptyMessage(200021);

																		} else if (object
																				.getString(
																						"errno")
																				.equals("100007")) {
																			Message message = Message
																					.obtain();
																			message.what = 100007;
																			message.obj = object;

																			handler.sendMessage(message);
																		} else {
																			handler.sendEmptyMessage(2);
																		}
																	}
																} catch (Exception e) {
																	e.printStackTrace();
																} finally {
																	// Within a 200 reply, the progress is dismissed
																	// whether parsing succeeded or not.
																	if (cp != null
																			&& cp.isShowing()) {
																		cp.dismiss();
																	}
																}
															}
														}

														@Override
														public void onFailure(int statusCode,
																Header[] headers, Throwable throwable, JSONObject errorResponse) {
															super.onFailure(statusCode, headers, throwable, errorResponse);
															// Both failure overloads report code 2, the general
															// failure.
															handler.sendEmptyMessage(2);
														}

														@Override
														public void onFailure(int statusCode,
																Header[] headers, String responseString, Throwable throwable) {
															super.onFailure(statusCode, headers, responseString, throwable);
															handler.sendEmptyMessage(2);
														}
													});
										} catch (UnsupportedEncodingException e1) {
											e1.printStackTrace();
										}
									} else {
										T.showShort(NewReleaseActivity.this,
												"上传海报失败");
										if (cp.isShowing()) {
											cp.dismiss();
										}
									}
								}
							}, new UploadOptions(null, null, true,
									new UpProgressHandler() {
										public void progress(String key,
												double percent) {
											if (percent == 0) {
												cp.setMessage("正在上传海报，请稍后 0%");
											} else {
												cp.setMessage("正在上传海报，请稍后 "
														+ (percent * 100 + "")
																.subSequence(
																		0, 2)
														+ "%");
											}
										};
									}, new UpCancellationSignal() {
										@Override
										public boolean isCancelled() {
											return false;
										}
									}));
		} else {
			T.showShort(this, "请添加宣传图片");
		}
	}

	// Runs on the main thread and completes the create flow. Code 1 uploads the big poster and
	// starts GroupService, code 3 starts the post service and opens the details screen, and the
	// other codes show toasts.
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				if (msg.obj != null && hasPhoto) {

					String key = msg.obj.toString();
					// The big poster name is the key without its last four characters plus
					// _big.jpg, so poster/123.jpg gives poster/123_big.jpg.
					if (key != null && key.length() > 4) {

					
					UploadImageUtil
							.getInstance()
							.upload(mBigPoster,
									key.substring(0,key.length()- 4)
											+ "_big.jpg", null);
					}
				

				}
				// GroupService receives the new activity's name, id and bean, plus the user's
				// phone.
				Intent intent = new Intent(NewReleaseActivity.this,
						GroupService.class);
				intent.putExtra("name", mActivityDetailsBean.getName());
				intent.putExtra("id", mActivityDetailsBean.getId());
				intent.putExtra("changBean", mActivityDetailsBean);
				intent.putExtra("phone", UserUtils.getInstance(
						NewReleaseActivity.this).getPhone());
				startService(intent);

				// Code 3 is sent after a 5 ms delay, so the post service and the details screen
				// start only after this message has been handled.
				handler.sendEmptyMessageDelayed(3, 5);

			} else if (msg.what == 2) {
				if (cp != null && cp.isShowing()) {
					cp.dismiss();
				}
				T.showShort(NewReleaseActivity.this, "发布活动失败");
			} else if (msg.what == 3) {
				ArrayList<String> tags = new ArrayList<String>();
				ArrayList<String> pics = new ArrayList<String>();
				tags.add(mActivityDetailsBean.getName());
				if (hasPhoto) {
					// The post gets the poster's public URL only when a photo was uploaded, and
					// the activity name is its only tag.
					pics.add(AppContacts.url("http://media-cdn.example/") + key);
				}
				Intent service = new Intent(NewReleaseActivity.this,
						CreatePostsService.class);
				service.putExtra("SCHOOL", mActivityDetailsBean.getSchool());
				service.putExtra("CREATOR", mActivityDetailsBean.getStarter());
				service.putExtra("CONTENT", mActivityDetailsBean.getContent());
				service.putExtra("ACTIVITY_ID",
						(long) mActivityDetailsBean.getId());
				service.putStringArrayListExtra("TAGS", tags);
				service.putStringArrayListExtra("PICS", pics);
				startService(service);
				Intent intent = new Intent(NewReleaseActivity.this,
						NewActivityDetails.class);
				Bundle bundle = new Bundle();
				// The details screen receives the new bean, the small poster bytes and
				// launcher=true; then this screen closes.
				bundle.putSerializable("response", mActivityDetailsBean);
				bundle.putByteArray("array", mSmallPoster);
				bundle.putBoolean("launcher", true);
				intent.putExtras(bundle);
				startActivity(intent);
				AppManager.getAppManager().finishActivity();
			} else if (msg.what == 200005) {
				T.showShort(NewReleaseActivity.this, "活动时间小于当前时间");
			} else if (msg.what == 200016) {
				T.showShort(NewReleaseActivity.this, "活动日期格式不符合要求");
			} else if (msg.what == 200021) {
				T.showShort(NewReleaseActivity.this, "经纬度错误");
			} else if (msg.what == 100007) {
				// Shows the text after the first colon of msg, so "x:word" gives word. With no
				// colon, indexOf returns -1 and the whole text is shown.
				JSONObject data = (JSONObject) msg.obj;
				try {
					T.showShort(NewReleaseActivity.this,
							"包含敏感词:"
									+ data.getString("msg").substring(
											data.getString("msg").indexOf(":") + 1));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				T.showShort(NewReleaseActivity.this, "发布活动失败");
			}
		}
	};

	@Override
	protected void onStop() {
		super.onStop();
		// Location updates stop whenever this screen is no longer visible.
		if (mActivityBaiduLocation != null) {
			mActivityBaiduLocation.onStopLocation();
		}
	}

	@Override
	protected void onDestroy() {
		// Recycles both poster bitmaps and drops the byte arrays before the parent teardown runs.
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
		if (smallBitmap != null && !smallBitmap.isRecycled()) {
			smallBitmap.recycle();
		}
		mBigPoster = null;
		mSmallPoster = null;
		System.gc();
		super.onDestroy();
	}

	// Callback of the library time picker. It pads to HHmm like the platform dialog but stores the
	// time without the equal-time check, and it shows the reminder after the end time is set.
	@Override
	public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute) {
		String Min, Hour;
		if (minute >= 10) {
			Min = minute + "";
		} else {
			Min = "0" + minute;
		}

		if (hourOfDay >= 10) {
			Hour = hourOfDay + "";
		} else {
			Hour = "0" + hourOfDay;
		}

		if (TIME_TYPE) {

			mReleaseTimeStart.setText(Hour + ":" + Min);
			TIME_START = "" + Hour + "" + Min;

		} else {

			mReleaseTimeEnd.setText(Hour + ":" + Min);

			TIME_END = Hour + "" + Min;
			boolean isShowDialog = (boolean) SPUtils.get(this, UserUtils
					.getInstance(this).getPhone() + Config.END_TIME_DIALOG,
					true);
			if (UserUtils.getInstance(NewReleaseActivity.this).isLogin()
					&& isShowDialog) {
				DialogUtils
						.showCustomDialog(
								NewReleaseActivity.this,
								"温馨提示:您选择的活动开始时间是 "
										+ DATE.substring(0,
												4)
										+ "-"
										+ DATE.substring(4,
												6)
										+ "-"
										+ DATE.substring(6,
												8) + " " + Hour
										+ ":" + Min,
								"我知道了",
								"不再提醒",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface dialog,
											int which) {
										dialog.dismiss();

									}
								},
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface dialog,
											int which) {
										dialog.dismiss();
										SPUtils.put(
												NewReleaseActivity.this,
												UserUtils
														.getInstance(
																NewReleaseActivity.this)
														.getPhone()
														+ Config.END_TIME_DIALOG,
												false);

									}
								});
			}

		}
	}

	@Override
	public void onDateSet(DatePickerDialog datePickerDialog, int year,
			int month, int day) {
		String Month, Day;
		// Same padding as the platform date dialog: month index 10 and day 3 give 11 and 03.
		if (day < 10) {
			Day = "0" + day;
		} else {
			Day = day + "";
		}
		if ((month+1) < 10) {
			Month = "0" + (month+1);
		} else {
			Month = (month+1) + "";
		}
		DATE = year + Month + Day;
		mReleaseDaTe.setText(year + "-" + Month + "-" + Day + "(活动开始日期)");
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Closes the sheet that produced the click before applying the choice.
		if (mItemDialog != null && mItemDialog.isShowing()) {
			mItemDialog.dismiss();
		}

		if (mItemType == ITEM_TYPE.ACTIVITY) {
			mReleaseType.setText(mItemList.get(position));
			TYPE = mItemList.get(position);
		} else if (mItemType == ITEM_TYPE.SCHEDULE) {
			// position also indexes mScheduleBeanList, because the schedule labels were built in
			// list order. The fee display follows the same rule as init.
			if (mScheduleBeanList.get(position).getId() == mSummerCalendarId) {
				mReleaseCalendar.setText("爱学号·爱实践暑期活动");
			} else {
				mReleaseCalendar.setText(mItemList.get(position));
			}
			if (mScheduleBeanList.get(position).getFee() > 10000) {
				int cost = mScheduleBeanList.get(position).getFee() / 10000;
				mCostTv.setText(cost + "" + "万元");
			} else {
				mCostTv.setText(mScheduleBeanList.get(position).getFee() + "" +"元");
			}
			// The chosen schedule's id is what getReleaseData checks and sends.
			SCHEDULE_ID = mScheduleBeanList.get(position).getId();
		}
	}

}
