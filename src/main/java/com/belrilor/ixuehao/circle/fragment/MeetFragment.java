/*
 * Runs a "meet" screen that fetches random users from the current user's school one request at a
 * time until ten are collected, caching each icon bitmap while a compass view turns as a loading
 * indicator. With ten loaded, it hides the compass and shows the users as cards one by one. Like
 * and unlike clicks advance a shared counter and send follow or message requests. A Handler then
 * plays a GIF and, 500 ms later, shows the next card or starts a new batch. initView must run
 * before any other method touches the views, either in onCreateView when home is true or on first
 * visibility otherwise.
 */
package com.belrilor.ixuehao.circle.fragment;
import com.belrilor.ixuehao.activity.contants.AppContacts;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.util.LruCache;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.belrilor.ixuehao.R;
import com.belrilor.ixuehao.activity.http.HttpUtils;
import com.belrilor.ixuehao.base.BaseActivity;
import com.belrilor.ixuehao.circle.entity.PostsForwardsEntity;
import com.belrilor.ixuehao.event.Event;
import com.belrilor.ixuehao.login.dao.SQuser;
import com.belrilor.ixuehao.login.entity.ExtEntity;
import com.belrilor.ixuehao.login.entity.SendMsgEntity;
import com.belrilor.ixuehao.login.entity.UserPhoneEntity;
import com.belrilor.ixuehao.login.json.JsonLoginRegiste;
import com.belrilor.ixuehao.message.widget.ActionSheet;
import com.belrilor.ixuehao.netstate.NetWorkUtil;
import com.belrilor.ixuehao.utils.DensityUtil;
import com.belrilor.ixuehao.utils.MD5Util;
import com.belrilor.ixuehao.utils.UserUtils;
import com.belrilor.ixuehao.widget.CompassView;
import com.belrilor.ixuehao.widget.DialogActionSheetDetail;
import com.belrilor.ixuehao.widget.SelectableRoundedImageView;
import com.belrilor.ixuehao.widget.gif.GifView;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.ypy.eventbus.EventBus;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 相遇界面
 */
public class MeetFragment extends Fragment implements View.OnClickListener,
		ActionSheet.OnActionSheetSelected, DialogInterface.OnCancelListener {
	/**
	 * Holds the instance most recently built by getInstance; each call replaces it.
	 */
	private static MeetFragment meetFragment;
	private DisplayMetrics dm = null;
	private SelectableRoundedImageView meet_imageview;
	private FrameLayout meet_frame;
	private TextView meet_name, meet_year, meet_school;
	private ImageView meet_sex, meet_like, meet_not_like;
	private View rootView;
	/**
	 * Decides when initView runs: at view creation when true, or on the first visible hint when
	 * false.
	 */
	private boolean home;
	/**
	 * The card currently shown; follow and message requests read its phone.
	 */
	private PostsForwardsEntity entity = null;
	private GifView meet_unlike, meet_like_gif;
	private ImageView meet_unlike_button, meet_like_button;
	/**
	 * The current batch of up to ten fetched users; getMeet appends to it and count indexes into
	 * it.
	 */
	private List<PostsForwardsEntity> mDatalist = null;
	private RelativeLayout mCompassLayout = null;
	private ScrollView mMeetSv = null;
	/**
	 * Index of the next card. Each like or unlike click increments it before any request, and it
	 * resets to 0 with a new batch.
	 */
	private int count = 0;
	/**
	 * Icon bitmaps keyed by icon URL, filled during loading and read by setInfo.
	 */
	private LruCache<String, Bitmap> mMemoryCache = null;
	private ImageSize imageSize = null;
	/**
	 * True while a batch is being fetched; message 5 only turns the compass while it is set.
	 */
	private boolean loading = true;
	private String school;
	private String phone;
	private SQuser sqUser;

	/**
	 * Message 1 plays the unlike GIF and message 3 the like GIF; each schedules message 4 500 ms
	 * later, so the animation runs before the card changes. Message 5 is the compass tick.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				meet_unlike.setVisibility(View.VISIBLE);
				meet_unlike.startPlay();
				meet_unlike_button.setVisibility(View.GONE);
				meet_like_button.setVisibility(View.GONE);
				handler.sendEmptyMessageDelayed(4, 500);
				break;
			case 3:
				meet_like_gif.setVisibility(View.VISIBLE);
				meet_like_gif.startPlay();
				// The click already incremented count, so this points entity at the upcoming card;
				// once count reaches the list size the lookup is skipped.
				if (count > -1 && count < mDatalist.size()) {
					entity = mDatalist.get(count);
				}
				meet_unlike_button.setVisibility(View.GONE);
				meet_like_button.setVisibility(View.GONE);
				handler.sendEmptyMessageDelayed(4, 500);
				break;
			case 4:
				meet_unlike.reset();
				meet_like_gif.reset();
				// Counts 1 to 9 show the card at that index if it has loaded. After the tenth
				// click count is 10, which clears the batch, shows the compass and fetches anew.
				if (count < 10 && count > 0) {
					if (mDatalist.size() > count)
						setInfo(mDatalist.get(count));
				} else {
					mCompassLayout.setVisibility(View.VISIBLE);
					mMeetSv.setVisibility(View.GONE);
					count = 0;
					mDatalist.clear();
					getMeet();
				}
				break;
			case 5:
				// Each tick adds 90 degrees, so the compass makes a quarter turn per second while
				// loading.
				if (loading) {
					angle += 90;
					compassView.rotationUpdate(angle, true);
				}
				// Reposts itself whether or not loading, so the tick keeps running until onDestroy
				// removes it; when idle the compass just stays still.
				sendEmptyMessageDelayed(5, 1000);
				break;
			default:
				break;
			}
		};
	};

	/**
	 * Android uses this public empty constructor when it recreates a fragment; such an instance
	 * has home false and only initializes on becoming visible.
	 */
	public MeetFragment() {

	}

	private MeetFragment(boolean home) {
		this.home = home;
	}

	public static MeetFragment getInstance(boolean home) {
		meetFragment = new MeetFragment(home);
		return meetFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.activity_meet, null);
		// The image loader's memory cache is cleared before views and the bitmap cache are built.
		if (home == true) {
			ImageLoader.getInstance().clearMemoryCache();
			initView();
		}
		return rootView;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// The first flag makes initialization happen once, on the first time the fragment becomes
		// visible.
		if (!home && isVisibleToUser && first) {
			ImageLoader.getInstance().clearMemoryCache();
			initView();
			first = false;
		}
	}

	private boolean first = true;

	private void initView() {

		// The cache budget is one eighth of the heap limit in bytes, matched by sizeOf counting
		// bitmap bytes; a 256 MB heap gives a 32 MB cache.
		int maxMemory = (int) Runtime.getRuntime().maxMemory();
		// 缓存
		int cacheSize = maxMemory / 8;
		mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {

			@Override
			protected int sizeOf(String key, Bitmap value) {
				return value.getByteCount();
			}
		};
		sqUser = new SQuser(getActivity());
		// School and phone come from the local user store and form the path of the random-user
		// request.
		school = sqUser.selectString("school");
		phone = sqUser.selectString("phone");
		dm = new DisplayMetrics();
		mDatalist = new ArrayList<PostsForwardsEntity>();
		imageSize = new ImageSize(200, 200);
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		// The dialog view is inflated and wrapped once here and reused for every dialog.show in
		// setInfo.
		dialogview = LayoutInflater.from(getActivity()).inflate(
				R.layout.activity_meet_dialog, null);
		meet_dialog_share = (Button) dialogview
				.findViewById(R.id.meet_dialog_share);
		dialogLinear1 = (LinearLayout) dialogview
				.findViewById(R.id.dialog_meet_linear);
		dialogLinear2 = (LinearLayout) dialogview
				.findViewById(R.id.dialog_meet_linear1);
		meet_dialog_continue = (TextView) dialogview
				.findViewById(R.id.meet_dialog_continue);
		meet_dialog_activity = (TextView) dialogview
				.findViewById(R.id.meet_dialog_activity);
		meet_dialog_school = (TextView) dialogview
				.findViewById(R.id.meet_dialog_school);
		dialog = new Dialog(getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(dialogview);
		// Alpha 100 out of 255 leaves both dialog panel backgrounds partly transparent.
		dialogLinear1.getBackground().setAlpha(100);
		dialogLinear2.getBackground().setAlpha(100);
		meet_unlike = (GifView) rootView.findViewById(R.id.meet_unlike);
		meet_like_gif = (GifView) rootView.findViewById(R.id.meet_like_gif);
		// Both GIFs are drawn as a square the width of the screen.
		meet_unlike.setShowDimension(dm.widthPixels, dm.widthPixels);
		meet_like_gif.setShowDimension(dm.widthPixels, dm.widthPixels);
		meet_unlike.setGifImageType(GifView.GifImageType.COVER);
		meet_like_gif.setGifImageType(GifView.GifImageType.COVER);
		meet_unlike.setGifImage(R.drawable.run_into_unlike_go);
		meet_like_gif.setGifImage(R.drawable.run_into_like_go);
		meet_unlike_button = (ImageView) rootView
				.findViewById(R.id.meet_unlike_button);
		meet_like_button = (ImageView) rootView
				.findViewById(R.id.meet_like_button);
		meet_frame = (FrameLayout) rootView.findViewById(R.id.meet_frame);
		meet_name = (TextView) rootView.findViewById(R.id.meet_name);
		meet_sex = (ImageView) rootView.findViewById(R.id.meet_sex);
		meet_imageview = (SelectableRoundedImageView) rootView
				.findViewById(R.id.meet_imageview);
		meet_year = (TextView) rootView.findViewById(R.id.meet_year);
		meet_school = (TextView) rootView.findViewById(R.id.meet_school);
		meet_not_like = (ImageView) rootView.findViewById(R.id.meet_not_like);
		meet_like = (ImageView) rootView.findViewById(R.id.meet_like);
		compassView = (CompassView) rootView
				.findViewById(R.id.activity_compassview);
		compassViewInfo = (TextView) rootView
				.findViewById(R.id.activity_compassview_info);
		mCompassLayout = (RelativeLayout) rootView
				.findViewById(R.id.activity_compassview_layout);
		mMeetSv = (ScrollView) rootView.findViewById(R.id.activity_meet_sv);
		// The photo is a square of screen width minus 40 dp; at 1080 px and density 3 that is 1080
		// − 120 = 960 px.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dm.widthPixels
				- DensityUtil.dip2px(getActivity(), 40), dm.widthPixels
				- DensityUtil.dip2px(getActivity(), 40));
		lp.gravity = Gravity.CENTER_HORIZONTAL;
		meet_imageview.setLayoutParams(lp);
		meet_imageview.setCornerRadiiDP(10, 10, 0, 0);
		meet_imageview.setScaleType(ImageView.ScaleType.FIT_XY);
		RelativeLayout.LayoutParams fl = new RelativeLayout.LayoutParams(dm.widthPixels,
				dm.widthPixels);
		meet_frame.setLayoutParams(fl);
		// Fetching starts only after every view is bound, because the HTTP callbacks write to
		// them; the compass tick is started last.
		getMeet();
		meet_unlike_button.setOnClickListener(this);
		meet_like_button.setOnClickListener(this);
		meet_not_like.setOnClickListener(this);
		meet_like.setOnClickListener(this);
		meet_dialog_continue.setOnClickListener(this);
		meet_dialog_share.setOnClickListener(this);
		meet_dialog_activity.setOnClickListener(this);
		meet_dialog_school.setOnClickListener(this);
		handler.sendEmptyMessage(5);
	}

	/**
	 * Each call fetches one user. The icon callback calls getMeet again until the list holds ten,
	 * so one batch is a chain of sequential requests: at size 3 it asks for the fourth.
	 */
	private void getMeet() {
		loading = true;

		HttpUtils.get(AppContacts.url("http://203.0.113.10:8888//school/") + school + "/users/"
				+ phone + "/random", new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				// When the response is null or not flagged as success, no further request is made,
				// so the search stops: the compass stops turning and its searching text is hidden.
				if (response != null && JsonLoginRegiste.isSuccess(response)) {

					// The raw JSON is parsed straight into an entity and appended before its icon
					// loads.
					mDatalist.add(com.alibaba.fastjson.JSONObject.parseObject(
							response.toString(), PostsForwardsEntity.class));
					// Requests the newest entry's icon at a 200×200 target size; the callback
					// handles it asynchronously.
					ImageLoader.getInstance().loadImage(
							mDatalist.get(mDatalist.size() - 1).getIcon(),
							imageSize, new SimpleImageLoadingListener() {
								@Override
								public void onLoadingComplete(String imageUri,
										View view, Bitmap loadedImage) {
									super.onLoadingComplete(imageUri, view,
											loadedImage);
									// A null bitmap is not cached, so setInfo falls back to the
									// default head for that URL.
									if (mDatalist.size() > 0
											&& mDatalist.get(
													mDatalist.size() - 1)
													.getIcon() != null
											&& loadedImage != null) {
										mMemoryCache.put(mDatalist.get(
												mDatalist.size() - 1).getIcon(),
												loadedImage);
									}

									// Exactly ten ends loading: the compass and its text hide, the
									// card view appears and the first entry is shown.
									if (mDatalist.size() == 10) {
										loading = false;
										mCompassLayout
												.setVisibility(View.GONE);
										compassViewInfo
												.setVisibility(View.GONE);
										mMeetSv.setVisibility(View.VISIBLE);
										entity = mDatalist.get(0);
										setInfo(entity);
									} else {
										getMeet();
									}
								}

								@Override
								public void onLoadingFailed(String imageUri,
										View view, FailReason failReason) {
									super.onLoadingFailed(imageUri, view,
											failReason);
									// A failed icon still leaves its entry in mDatalist and
									// counts as loaded without a picture, so that card shows the
									// default head from setInfo.
									onLoadingComplete(imageUri, view, null);
								}
							});
				} else {
					// A rejected response ends the chain, leaving whatever entries were already
					// collected.
					loading = false;
					compassViewInfo.setVisibility(View.GONE);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				loading = false;
				compassViewInfo.setVisibility(View.GONE);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				loading = false;
				compassViewInfo.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * Sets the shown entity, re-enables all four buttons, and counts the card. It then fills
	 * photo, age, school, name and sex colour from the entity.
	 */
	private void setInfo(PostsForwardsEntity response) {
		entity = response;
		meet_unlike_button.setClickable(true);
		meet_like_button.setClickable(true);
		meet_not_like.setClickable(true);
		meet_like.setClickable(true);
		cardsShown++;
		// With dialogInt 20 the dialog appears on the 20th, 40th, 60th card shown, and so on.
		if (cardsShown % dialogInt == 0) {
			dialog.show();
		}
		meet_unlike_button.setVisibility(View.VISIBLE);
		meet_like_button.setVisibility(View.VISIBLE);
		// A cache miss, including an icon that failed to load, shows the default head image.
		Bitmap bitmap = mMemoryCache.get(response.getIcon());
		if (null != bitmap) {
			meet_imageview.setImageBitmap(bitmap);
		} else {
			meet_imageview.setImageResource(R.drawable.default_head);
		}
		if (response.getBirthday() != null
				&& !response.getBirthday().equals("")) {
			meet_year.setVisibility(View.VISIBLE);
			// The birthday string is read as epoch milliseconds. "yyyy-MM-dd" is ten characters,
			// so deleting indices 4–9 leaves the four-digit year. The age shown is the current
			// year minus that year, ignoring month and day.
			long createdTime = Long.parseLong(response.getBirthday());
			Date dat = new Date(createdTime);
			GregorianCalendar gc = new GregorianCalendar();
			gc.setTime(dat);
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
			StringBuffer sb = new StringBuffer(format.format(gc.getTime()))
					.replace(4, 10, "");
			Calendar cal = Calendar.getInstance();
			int year = cal.get(Calendar.YEAR);
			meet_year.setText(String.valueOf(year - Integer.parseInt(sb.toString())));
		} else {
			meet_year.setVisibility(View.GONE);
		}

		meet_school.setText(response.getSchool());
		meet_name.setText(response.getNickname());
		// Sex 1 gets the boy sign and blue name; every other value gets the girl sign and pink
		// name.
		if (response.getSex() == 1) {
			meet_sex.setBackgroundResource(R.drawable.common_boy_sign);
			meet_name.setTextColor(Color.parseColor("#4cbbff"));
		} else {
			meet_sex.setBackgroundResource(R.drawable.common_girl_sign);
			meet_name.setTextColor(Color.parseColor("#ef7ba6"));
		}
	}

	/**
	 * Searching text under the compass, hidden when loading ends or fails.
	 */
	private TextView compassViewInfo;
	// 方向盘
	private CompassView compassView;
	// 方向盘转动角度
	private float angle = 0;
	private int decimal = 0;

	private Dialog dialog;
	private TextView meet_dialog_activity, meet_dialog_school;
	private Button meet_dialog_share;
	private TextView meet_dialog_continue;
	private View dialogview;
	private LinearLayout dialogLinear1, dialogLinear2;
	/**
	 * Period of the interstitial dialog; cardsShown counts cards across batches and is never
	 * reset.
	 */
	private int dialogInt = 20;
	private int cardsShown;

	/**
	 * Unlike and not-like share one path and the two like buttons share another. Each increments
	 * count and disables all buttons first, so repeated taps cannot advance twice before the card
	 * changes. Offline, the animation plays without any request.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.meet_unlike_button:
			count++;
			setButtonsClickable(false);
			if (NetWorkUtil.isNetworkAvailable(getActivity())) {
				// Type 1 sends the unlike message; its success posts message 1.
				new SendTask(1).execute(AppContacts.url("http://203.0.113.20:8888//user/msg"));
			} else {
				handler.sendEmptyMessage(1);
			}
			break;
		case R.id.meet_like_button:
			count++;
			setButtonsClickable(false);
			if (NetWorkUtil.isNetworkAvailable(getActivity())) {
				// Like first sends a follow request, then a type 2 message whose success posts
				// message 3.
				getattFriend();
			} else {
				handler.sendEmptyMessage(3);
			}

			break;
		case R.id.meet_not_like:
			count++;
			setButtonsClickable(false);
			if (NetWorkUtil.isNetworkAvailable(getActivity())) {
				new SendTask(1).execute(AppContacts.url("http://203.0.113.20:8888//user/msg"));
			} else {
				handler.sendEmptyMessage(1);
			}

			break;
		case R.id.meet_like:
			count++;
			setButtonsClickable(false);
			if (NetWorkUtil.isNetworkAvailable(getActivity())) {
				getattFriend();
			} else {
				handler.sendEmptyMessage(3);
			}
			break;
		case R.id.meet_dialog_continue:
			dialog.dismiss();
			// Below ten the card at count is shown; otherwise the batch resets as in handler
			// message 4.
			if (count < 10) {
				setInfo(mDatalist.get(count));
			} else {
				mCompassLayout.setVisibility(View.VISIBLE);
				mMeetSv.setVisibility(View.GONE);
				count = 0;
				mDatalist.clear();
				getMeet();
			}
			break;
		case R.id.meet_dialog_activity:
			dialog.dismiss();
			// Posts a navigation event with code 1 here and 0 for the school button, for
			// subscribers elsewhere.
			EventBus.getDefault().post(
					new Event.ToActivityEvent(1));
			break;
		case R.id.meet_dialog_school:
			dialog.dismiss();
			EventBus.getDefault().post(
					new Event.ToActivityEvent(0));
			break;
		case R.id.meet_dialog_share:
			dialog.dismiss();
			// This fragment is the sheet's listener, but its onClick(int) does nothing with the
			// choice.
			DialogActionSheetDetail.showSheet(getActivity(), this);
			break;

		}
	}

	@Override
	public void onClick(int whichButton) {

	}

	/**
	 * Posts a JSON message to the shown user with a blocking HttpClient off the UI thread. Type 1
	 * marks an unlike and type 2 a like; onPostExecute maps success to the matching handler
	 * message.
	 */
	class SendTask extends AsyncTask<String, Void, String> {
		private int type;

		public SendTask(int type) {
			this.type = type;
		}

		@Override
		protected String doInBackground(String... params) {
			HttpClient client = new DefaultHttpClient();
			HttpPost post = new HttpPost(params[0]);
			SendMsgEntity msgentity = new SendMsgEntity();
			// Common request headers from BaseActivity are added one by one; initHeader is called
			// again on each pass.
			for (int i = 0; i < BaseActivity.initHeader().length; i++) {
				post.addHeader(BaseActivity.initHeader()[i]);
			}
			// setHeader replaces any Content-Type the common headers may have set.
			post.setHeader("Content-Type", "application/json");
			StringEntity stringEntity = null;
			UserPhoneEntity[] user = { new UserPhoneEntity() };
			// Type 1 appends one fixed text to the sender's nickname and any other type appends
			// the second.
			if (type == 1) {
				msgentity.setMsg(sqUser.selectString("nickname")
						+ "\u5076\u9047\u5230\u4f60\uff0c\u4f46ta\u5374\u8f6c\u8eab\u79bb\u5f00\uff0c\u6211\u731c\u53ef\u80fd\u662f\u5934\u50cf\u592a...");
			} else {
				msgentity.setMsg(sqUser.selectString("nickname")
						+ "\u4e0e\u4f60\u76f8\u9047\uff0c\u5185\u5fc3\u6f8e\u6e43...");
			}

			// The recipient is identified by the MD5 of the entity's phone; with no phone the
			// single recipient has none set.
			if (entity.getPhone() != null) {
				user[0].setPhone(MD5Util.getmd5(entity.getPhone()));
			}
			msgentity.setUsers(user);
			ExtEntity extEntity = new ExtEntity();
			// Unlike messages carry activity false; likes carry invite type 6 and activity true.
			if (type == 1) {
				extEntity.setActivity(false);
			} else {
				extEntity.setInvitetype(6);
				extEntity.setActivity(true);
			}
			extEntity.setUsername(sqUser.selectString("nickname"));
			extEntity.setUsericon(AppContacts.url("http://icons.example/120.png"));
			extEntity.setUserschool(sqUser.selectString("school"));
			extEntity.setUserphone(sqUser.selectString("phone"));
			extEntity.setIxuehaoicon(sqUser.selectString("icon"));
			msgentity.setExt(extEntity);
			try {
				// The message entity is serialized to JSON and sent as UTF-8.
				stringEntity = new StringEntity(
						com.alibaba.fastjson.JSONObject.toJSON(msgentity)
								.toString(), "utf-8");
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}

			post.setEntity(stringEntity);
			HttpResponse response;
			try {
				response = client.execute(post);
				// Only a 200 response returns its body; any other status or an I/O error yields
				// null, on which onPostExecute only makes the buttons clickable again.
				if (response.getStatusLine().getStatusCode() == 200) {
					String string = EntityUtils.toString(response.getEntity(),
							"utf-8");
					return string;
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				// Connections are shut down in finally, whether the request succeeded, failed or
				// threw.
				client.getConnectionManager().shutdown();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Runs on the UI thread; every failure path re-enables the buttons so the user can
			// retry the same card.
			if (result != null) {
				try {
					JSONObject object = new JSONObject(result);
					if (JsonLoginRegiste.isSuccess(object)) {
						if (type == 1) {
							handler.sendEmptyMessage(1);
						} else if (type == 2) {
							handler.sendEmptyMessage(3);
						}
					} else {
						setButtonsClickable(true);
						// The toast is skipped when the fragment is no longer attached, since
						// there is no context to show it in.
						if (getActivity() != null) {
							Toast.makeText(getActivity(),
									JsonLoginRegiste.getError(object),
									Toast.LENGTH_SHORT).show();
						}
					}
				} catch (JSONException e) {
					setButtonsClickable(true);
					e.printStackTrace();
				}
			} else {
				setButtonsClickable(true);
			}
		}

	}

	/**
	 * Builds a follow request from the logged-in phone to the shown card's phone.
	 */
	private void getattFriend() {
		JSONObject jsonObject = new JSONObject();
		StringEntity stringEntity = null;
		try {
			jsonObject.put("from_phone", UserUtils.getInstance(getActivity())
					.getPhone());
			jsonObject.put("to_phone", entity.getPhone());
			stringEntity = new StringEntity(jsonObject.toString(), "utf-8");
		} catch (Exception e) {

			e.printStackTrace();
		}

		HttpUtils.post(getActivity(), AppContacts.url("http://203.0.113.20:8888//user/follow"),
				BaseActivity.initHeader(), "application/json", stringEntity,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						// A follow accepted by the server leads to the type 2 message; anything
						// else re-enables the buttons without advancing.
						if (JsonLoginRegiste.isSuccess(response)) {
							new SendTask(2).execute(AppContacts.url("http://203.0.113.20:8888//user/msg"));
						} else {
							setButtonsClickable(true);
						}
						super.onSuccess(statusCode, headers, response);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable, errorResponse);
						setButtonsClickable(true);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						super.onFailure(statusCode, headers, responseString, throwable);
						setButtonsClickable(true);
					}
				});
	}

	@Override
	public void onCancel(DialogInterface dialog) {

	}

	@Override
	public void onDestroy() {
		// Drops every pending message, including the self-reposting compass tick and any scheduled
		// card change.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	/**
	 * Toggles all four like and unlike controls together.
	 */
	private void setButtonsClickable(boolean clickable) {
		meet_unlike_button.setClickable(clickable);
		meet_like_button.setClickable(clickable);
		meet_not_like.setClickable(clickable);
		meet_like.setClickable(clickable);
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Clears the support Fragment's private child fragment manager by reflection after
		// detaching; any exception is wrapped and printed, not thrown.
		try {
			Field childFm = Fragment.class
					.getDeclaredField("mChildFragmentManager");
			childFm.setAccessible(true);
			childFm.set(this, null);
		} catch (Exception e) {
			try {
				throw new Exception(e);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
	}

	public Bitmap getBitmapFromMemoryCache(String key) {
		return mMemoryCache.get(key);
	}

	/**
	 * Stores a bitmap only when its key is absent, so an existing entry is kept.
	 */
	public void setBitmapToMemoryCache(String key, Bitmap bitmap) {
		if (getBitmapFromMemoryCache(key) == null) {
			mMemoryCache.put(key, bitmap);
		}
	}
}
