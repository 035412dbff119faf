/*
 * Shows one circle's page: a header with the circle's details, its owner, pinned topics and
 * membership buttons, above a pull-to-refresh list of topics loaded ten at a time. initView builds
 * the header, which starts the pinned-topic fetch, then starts the circle-detail, relation and
 * first-page requests without waiting for any of them, so their callbacks fill separate views in
 * whatever order they return. Each page is parsed into the batch list, appended to the list that
 * backs the adapter, and its cursor is kept for the next pull-up. The relation code in nexus sets
 * which of the join, leave and disband buttons is visible and whether publishing and the member
 * list are allowed; joining, leaving and disbanding update it on success.
 */
package com.belrilor.ixuehao.circle.ui;
import com.belrilor.ixuehao.activity.contants.AppContacts;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.belrilor.ixuehao.R;
import com.belrilor.ixuehao.activity.contants.Config;
import com.belrilor.ixuehao.activity.http.HttpUtils;
import com.belrilor.ixuehao.activity.ui.AttentionActivity;
import com.belrilor.ixuehao.base.BaseActivity;
import com.belrilor.ixuehao.circle.adapter.EnterCircleAdapter;
import com.belrilor.ixuehao.circle.entity.CircleDetailsEntity;
import com.belrilor.ixuehao.circle.entity.GetCircleNexceEntity;
import com.belrilor.ixuehao.circle.entity.GetCircleNexceListEntity;
import com.belrilor.ixuehao.circle.entity.PicsEntity;
import com.belrilor.ixuehao.circle.entity.TopicsEntity;
import com.belrilor.ixuehao.login.dao.SQuser;
import com.belrilor.ixuehao.login.json.JsonLoginRegiste;
import com.belrilor.ixuehao.me.dao.impl.ImageDaoImpl;
import com.belrilor.ixuehao.me.entity.ImageTypeEntity;
import com.belrilor.ixuehao.message.IxuehaoActivity;
import com.belrilor.ixuehao.message.utils.SmileUtils;
import com.belrilor.ixuehao.message.widget.ActionSheet;
import com.belrilor.ixuehao.utils.AppManager;
import com.belrilor.ixuehao.widget.ColaProgress;
import com.belrilor.ixuehao.widget.MyListView;
import com.belrilor.ixuehao.widget.SweetAlert.SweetAlertDialog;
import com.belrilor.ixuehao.widget.pulltorefresh.PullToRefreshBase;
import com.belrilor.ixuehao.widget.pulltorefresh.PullToRefreshListView;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/***
 * 进入圈子的页面
 */
@SuppressWarnings("deprecation")
public class EnterCircleActivity extends BaseActivity implements View.OnClickListener, ActionSheet.OnActionSheetSelected,
		DialogInterface.OnCancelListener, PullToRefreshBase.OnRefreshListener2<ListView> {
	/**
	 * Set in initView and cleared in onDestroy only while it still points at this instance, so
	 * destroying an older instance never wipes a newer one's reference.
	 */
	public static EnterCircleActivity activityInstance = null;

	private TextView entercircle_back;

	private TextView entercircle_publish;

	private PullToRefreshListView pullListview;
	private ListView enterCircleListview;

	private RadioButton entercircle_new;

	private RadioButton entercircle_school;

	private RadioButton entercircle_hot;

	private EnterCircleAdapter adapter;

	/**
	 * Batch buffer holding only the page MyTask has just parsed; initListview copies it into
	 * lists, and it is cleared before each load.
	 */
	ArrayList<TopicsEntity> list = new ArrayList<TopicsEntity>();

	/**
	 * Every row shown so far; this same object is handed to EnterCircleAdapter, so appending to it
	 * and notifying the adapter shows new rows.
	 */
	ArrayList<TopicsEntity> lists = new ArrayList<TopicsEntity>();

	/**
	 * Pinned topics filled by TopicsTask and shown in the header's own list through HeadAdapter.
	 */
	ArrayList<TopicsEntity> topicsEntityArrayList = new ArrayList<TopicsEntity>();

	private CircleDetailsEntity circleEntity;

	/**
	 * Sort key sent as the order query parameter; the three radio buttons set it to "new",
	 * "school" or "hot".
	 */
	String order = "new";

	private ImageView mCircleHeaderOfficalImage;
	/**
	 * True only when the circle ID from the intent is 103; the header then shows fixed owner text
	 * and image, and tapping the owner opens IxuehaoActivity.
	 */
	private boolean isChat;

	/**
	 * Paging cursor: 0 asks for the first page, and each MyTask response replaces it with its own
	 * "cursor" value, which the next pull-up sends back.
	 */
	long cursor = 0;

	private SQuser sqUser;

	private int circleID;

	// 圈子详情界面的显示
	private LinearLayout enter_circle_relative;

	private LinearLayout circle_people_nume_linear;

	private TextView circle_people_nume;
	private ImageView circle_owner_image;

	private TextView enter_circle_head_owner_name;

	private TextView enter_circle_head_owner_school;

	private ImageView head_enter_image;

	private RelativeLayout head_enterback;

	private Button head_entercircle_join;

	private Button head_entercircle_out;

	private TextView head_entercircle_name;

	private Button head_entercircle_disband;

	private ImageView head_entercircle_head;

	private TextView head_entercircle_status_name;

	private TextView head_entercircle_atten;

	private TextView head_entercircle_people;

	private TextView head_entercircle_remark;

	/**
	 * Relation code from getNexus: 0 shows join, 1 shows disband, 2 shows leave, 3 hides all
	 * three. Publishing and the member list need 1 or 2. It stays 0 until a response or action
	 * changes it.
	 */
	private int nexus;

	private String circleOwner;

	ColaProgress cp;

	public View headView;
	public View view;

	DisplayImageOptions options;

	DisplayMetrics dm;

	private ImageDaoImpl imageDao;

	private MyListView headListview;
	// 当加入圈子成功之后选择发布话题
	private int type = 1;

	/**
	 * Broadcast action sent, with extra "tag" = 1, after the circle is disbanded.
	 */
	private String FILTER = "LISTEN_CIRCLE_HOME_REFERSH";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_entercircle);
		// All setup happens in initView, in an order that later steps depend on.
		this.initView();
	}

	private void initView() {
		imageDao = new ImageDaoImpl(this);
		// The dialog is created here and dismissed near the end of initView, after the requests
		// have been started.
		cp = ColaProgress.show(this, "正在加载", true, false, null);
		activityInstance = this;
		sqUser = new SQuser(this);
		// Image options used for the circle-type picture in the header; any load failure or empty
		// URI falls back to the default head drawable.
		options = new DisplayImageOptions.Builder().showStubImage(R.drawable.default_head) // 设置图片下载期间显示的图片
				.showImageForEmptyUri(R.drawable.default_head) // 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.default_head) // 设置图片加载或解码过程中发生错误显示的图片
				.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
				.cacheOnDisc(true) // 设置下载的图片是否缓存在SD卡中
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build(); // 构建完成

		if (this.getIntent() != null) {
			// circleID must be read before addHeadBaseView runs, because that method builds the
			// pinned-topic URL from it.
			circleID = this.getIntent().getExtras().getInt("circleID");
			if (circleID == 103) {
				isChat = true;
			} else {
				isChat = false;
			}
		}

		// Empty until getCircle succeeds; onClick reads its creator phone for the owner and
		// member-list screens.
		circleEntity = new CircleDetailsEntity();

		dm = new DisplayMetrics();
		// Screen metrics are needed by addHeadBaseView to size the banner, so they must be read
		// before the header is added.
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		entercircle_back = (TextView) this.findViewById(R.id.entercircle_back);
		entercircle_publish = (TextView) this.findViewById(R.id.entercircle_publish);
		entercircle_new = (RadioButton) this.findViewById(R.id.entercircle_new);
		entercircle_school = (RadioButton) this.findViewById(R.id.entercircle_school);
		entercircle_hot = (RadioButton) this.findViewById(R.id.entercircle_hot);

		pullListview = (PullToRefreshListView) findViewById(R.id.entercircle_pulllistview);

		// The header and adapter go on the inner ListView, not on the pull-to-refresh wrapper.
		enterCircleListview = pullListview.getRefreshableView();
		registerForContextMenu(enterCircleListview);

		// BOTH enables pull-down, which reloads from the first page, and pull-up, which loads the
		// next page; both arrive through the OnRefreshListener2 methods below.
		pullListview.setMode(PullToRefreshBase.Mode.BOTH);
		pullListview.setOnRefreshListener(this);
		// The header is added before setAdapter, which older Android versions require for
		// addHeaderView.
		enterCircleListview.addHeaderView(this.addHeadBaseView());
		getCircle();
		getNexus();
		// Only starts an AsyncTask; its onPostExecute runs on the main thread after initView
		// returns, so the adapter created next always exists by the time it is used.
		this.launchThread(order, cursor);
		adapter = new EnterCircleAdapter(lists, this, circleID);

		enterCircleListview.setAdapter(adapter);
		cp.dismiss();
		entercircle_publish.setOnClickListener(this);
		entercircle_back.setOnClickListener(this);
		entercircle_new.setOnClickListener(this);
		entercircle_school.setOnClickListener(this);
		entercircle_hot.setOnClickListener(this);
		// mCircleHeaderOfficalImage is found inside the header, so this must come after
		// addHeadBaseView has run.
		if (isChat) {
			mCircleHeaderOfficalImage.setVisibility(View.VISIBLE);
		}
	}

	public LinearLayout pull_to_load_footer_content;

	public ProgressBar pull_to_load_footer_progressbar;

	public TextView pull_to_load_footer_hint_textview;

	/**
	 * Inflates the load-more footer and keeps its container, progress bar and hint text in public
	 * fields.
	 */
	protected View addFooterBaseView() {
		view = this.getLayoutInflater().inflate(R.layout.pull_to_load_footer, null);
		pull_to_load_footer_content = (LinearLayout) view.findViewById(R.id.pull_to_load_footer_content);
		pull_to_load_footer_progressbar = (ProgressBar) view.findViewById(R.id.pull_to_load_footer_progressbar);
		pull_to_load_footer_hint_textview = (TextView) view.findViewById(R.id.pull_to_load_footer_hint_textview);
		return view;
	}

	/*
	 * 添加圈子详情的圈子
	 */
	@SuppressWarnings("static-access")
	protected View addHeadBaseView() {
		// Inflated without a parent because the ListView adds it as a header.
		headView = LayoutInflater.from(this).inflate(R.layout.activity_head_entercircle, null);
		mCircleHeaderOfficalImage = (ImageView) headView.findViewById(R.id.activity_circle_head_image);
		enter_circle_relative = (LinearLayout) headView.findViewById(R.id.enter_circle_relative);
		circle_people_nume_linear = (LinearLayout) headView.findViewById(R.id.circle_people_nume_linear);
		circle_people_nume = (TextView) headView.findViewById(R.id.circle_people_nume);
		circle_owner_image = (ImageView) headView.findViewById(R.id.circle_owner_image);
		enter_circle_relative.setOnClickListener(this);
		circle_people_nume_linear.setOnClickListener(this);
		enter_circle_head_owner_name = (TextView) headView.findViewById(R.id.enter_circle_head_owner_name);
		enter_circle_head_owner_school = (TextView) headView.findViewById(R.id.enter_circle_head_owner_school);
		
		head_enter_image = (ImageView) headView.findViewById(R.id.head_enter_image);
		
		head_enterback = (RelativeLayout) headView.findViewById(R.id.head_enterback);

		head_entercircle_join = (Button) headView.findViewById(R.id.head_entercircle_join);
		head_entercircle_join.setOnClickListener(this);
		head_entercircle_out = (Button) headView.findViewById(R.id.head_entercircle_out);
		head_entercircle_out.setOnClickListener(this);
		head_entercircle_disband = (Button) headView.findViewById(R.id.head_entercircle_disband);
		head_entercircle_disband.setOnClickListener(this);

		head_entercircle_head = (ImageView) headView.findViewById(R.id.head_entercircle_head);
		head_entercircle_status_name = (TextView) headView.findViewById(R.id.head_entercircle_status_name);
		head_entercircle_name = (TextView) headView.findViewById(R.id.head_entercircle_name);
		head_entercircle_atten = (TextView) headView.findViewById(R.id.head_entercircle_atten);
		head_entercircle_people = (TextView) headView.findViewById(R.id.head_entercircle_people);
		head_entercircle_remark = (TextView) headView.findViewById(R.id.head_entercircle_remark);
		RelativeLayout head_enterback = (RelativeLayout) headView.findViewById(R.id.head_enterback);
		// The banner is as wide as the screen and a third as tall; on a 1080 px wide screen it is
		// 1080 by 360 px.
		head_enterback.setLayoutParams(new LinearLayout.LayoutParams(dm.widthPixels, dm.widthPixels / 3));

		headListview = (MyListView) headView.findViewById(R.id.head_entercircle_listview);
		// 获取置顶
		TopicsTask topicsTask = new TopicsTask();
		// Pinned topics load in the background from the circle path plus "/topics/settop" while
		// the rest of the page is set up.
		topicsTask.execute(AppContacts.url("http://203.0.113.10:8888//social_circle/") + circleID + "/topics/settop");
		return headView;
	}

	/**
	 * 获取圈子的详情根据圈子ID
	 */
	@SuppressWarnings("static-access")
	private void getCircle() {

		// The topics=0 query asks for the circle record itself; on success the fields are copied
		// into circleEntity and written into the header views.
		HttpUtils.get(AppContacts.url("http://203.0.113.10:8888//social_circle/") + circleID + "?topics=0", new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				if (response != null) {
					if (JsonLoginRegiste.isSuccess(response)) {
						try {
							// Any missing key throws JSONException, which skips every header
							// update after that point.
							circleEntity.setCreator(response.getString("creator"));

							circleEntity.setSchool(response.getString("school"));
							circleEntity.setIcon(response.getString("icon"));
							circleEntity.setName(response.getString("name"));

							circleEntity.setCreator_icon(response.getString("creator_icon"));
							circleEntity.setTopic_count(response.getInt("topic_count"));
							circleEntity.setMember_count(response.getInt("member_count"));
							circleEntity.setDescription(response.getString("description"));

							circleEntity.setType(response.getString("type"));

							// 数据库中获取类型名称和图片链接
							List<ImageTypeEntity> list = imageDao.find(new String[] { "id", "type", "url" }, " type = ? ",
									new String[] { response.getString("type") }, null, null, null, null);

							// On a cache miss a row is inserted whose URL is chosen from twelve
							// known type names; for any other name the URL is left unset, but the
							// row is still inserted.
							if (list == null || list.size() == 0) {
								ImageTypeEntity imageTypeEntity = new ImageTypeEntity();
								imageTypeEntity.setType(response.getString("type"));
								if (response.getString("type").equals("学习")) {
									imageTypeEntity.setUrl(AppContacts.url("http://images.example/circle_type_study.png"));
								} else if (response.getString("type").equals("旅行")) {
									imageTypeEntity.setUrl(AppContacts.url("http://images.example/circle_type_travel.png"));
								} else if (response.getString("type").equals("运动")) {
									imageTypeEntity.setUrl(AppContacts.url("http://images.example/circle_type_sport.png"));
								} else if (response.getString("type").equals("星座")) {
									imageTypeEntity.setUrl(AppContacts.url("http://images.example/circle_type_constellation.png"));
								} else if (response.getString("type").equals("八卦")) {
									imageTypeEntity.setUrl(AppContacts.url("http://images.example/circle_type_gossip.png"));
								} else if (response.getString("type").equals("美容")) {
									imageTypeEntity.setUrl(AppContacts.url("http://images.example/circle_type_hairdressing.png"));
								} else if (response.getString("type").equals("招聘")) {
									imageTypeEntity.setUrl(AppContacts.url("http://images.example/circle_type_job.png"));
								} else if (response.getString("type").equals("二手")) {
									imageTypeEntity.setUrl(AppContacts.url("http://images.example/circle_type_used.png"));
								} else if (response.getString("type").equals("游戏")) {
									imageTypeEntity.setUrl(AppContacts.url("http://images.example/circle_type_game.png"));
								} else if (response.getString("type").equals("饮食")) {
									imageTypeEntity.setUrl(AppContacts.url("http://images.example/circle_type_catering.png"));
								} else if (response.getString("type").equals("情感")) {
									imageTypeEntity.setUrl(AppContacts.url("http://images.example/circle_type_interest.png"));
								} else if (response.getString("type").equals("其他")) {
									imageTypeEntity.setUrl(AppContacts.url("http://images.example/circle_type_other.png"));
								}
								imageDao.insert(imageTypeEntity);
							}
							
							// Queried again so the cached row and a just-inserted one go through
							// the same path; only the first match is displayed.
							List<ImageTypeEntity> imagelist = imageDao.find(new String[] { "id", "type", "url" }, " type = ? ",
									new String[] { response.getString("type") }, null, null, null, null);
							if (imagelist != null && imagelist.size() > 0) {
								ImageTypeEntity imageTypeEntity = imagelist.get(0);
								ImageLoader.getInstance().displayImage(imageTypeEntity.getUrl(), head_enter_image, options);
							}
							
							// For circle 103 the owner line shows fixed company text and a bundled
							// image instead of the creator's school and avatar.
							if (isChat) {
								enter_circle_head_owner_school.setText("示例信息科技有限公司");
								circle_owner_image.setImageResource(R.drawable.ixuehao_invite);
							} else {
								enter_circle_head_owner_school.setText(circleEntity.getSchool());
								ImageLoader.getInstance().displayImage(circleEntity.getCreator_icon(), circle_owner_image, Config.headOptions);
							}
							// The owner nickname needs the creator phone from this response, so
							// its request can only start here.
							getinfor(circleEntity.getCreator());
							ImageLoader.getInstance().displayImage(circleEntity.getIcon(), head_entercircle_head, Config.headOptions);
							head_entercircle_name.setText(circleEntity.getName());
							// The count shown is member_count plus one, here and on the people
							// counter below; a response with member_count 4 displays "5".
							circle_people_nume.setText(String.valueOf(circleEntity.getMember_count() + 1));
							head_entercircle_atten.setText(String.valueOf(circleEntity.getTopic_count()));
							head_entercircle_people.setText(String.valueOf(circleEntity.getMember_count() + 1));
							head_entercircle_remark.setText(circleEntity.getDescription());

							head_entercircle_status_name.setText(circleEntity.getType());
						} catch (JSONException e) {
							e.printStackTrace();
						}
					} else {
						showToast(JsonLoginRegiste.getError(response));
					}
				}
			}
		});
	}

	/**
	 * 获取关系
	 */
	private void getNexus() {
		// The request body holds a one-element array with this circle ID and the phone stored in
		// SQuser, serialized with fastjson.
		StringEntity stringEntity = null;
		GetCircleNexceListEntity entity = new GetCircleNexceListEntity();
		GetCircleNexceEntity[] circleNexceEntity = new GetCircleNexceEntity[1];
		GetCircleNexceEntity circleNexce = new GetCircleNexceEntity();
		circleNexce.setId(circleID);
		circleNexce.setPhone(sqUser.selectString("phone"));
		circleNexceEntity[0] = circleNexce;
		entity.setFor_relation(circleNexceEntity);
		try {
			// Encoded as UTF-8; if encoding fails, stringEntity stays null and is still posted.
			stringEntity = new StringEntity(JSON.toJSON(entity).toString(), "utf-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}

		HttpUtils.post(this, AppContacts.url("http://203.0.113.10:8888//social_circle/member/relation"), initHeader(), "application/json", stringEntity,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						if (response != null) {
							if (JsonLoginRegiste.isSuccess(response)) {
								try {
									// One circle was asked about, so only the first result is
									// read.
									JSONArray array = response.getJSONArray("results");
									if (array.length() != 0 && array != null) {
										JSONObject jsonobject = array.getJSONObject(0);
										nexus = jsonobject.getInt("relation");
										// Each relation code shows at most one of the three
										// buttons; code 3 hides all and reports that the circle or
										// user does not exist.
										if (nexus == 0) {
											head_entercircle_join.setVisibility(View.VISIBLE);
											head_entercircle_out.setVisibility(View.GONE);
											head_entercircle_disband.setVisibility(View.GONE);
										} else if (nexus == 1) {
											head_entercircle_join.setVisibility(View.GONE);

											head_entercircle_out.setVisibility(View.GONE);

											head_entercircle_disband.setVisibility(View.VISIBLE);
										} else if (nexus == 2) {
											head_entercircle_join.setVisibility(View.GONE);

											head_entercircle_out.setVisibility(View.VISIBLE);

											head_entercircle_disband.setVisibility(View.GONE);
										} else if (nexus == 3) {
											head_entercircle_join.setVisibility(View.GONE);
											head_entercircle_out.setVisibility(View.GONE);
											head_entercircle_disband.setVisibility(View.GONE);
											showToast("圈子或用户不存在");
										}
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							} else {
								showToast(JsonLoginRegiste.getError(response));
							}
						}
					}
				});

	}

	/**
	 * 初始化listView
	 */
	private void initListview() {
		// Appends the batch just parsed, then tells the adapter and ends the pull animation.
		if (list != null && list.size() > 0) {
			lists.addAll(list);
		}
		adapter.notifyDataSetChanged();
		pullListview.onRefreshComplete();
	}

	/**
	 * Fetches one page of topics with a blocking HttpClient call off the main thread;
	 * doInBackground returns null on a non-200 status or an I/O error.
	 */
	class MyTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {

			HttpClient client = new DefaultHttpClient();

			HttpGet get = new HttpGet(params[0]);

			get.addHeader("Content-Type", "application/json");

			try {
				HttpResponse response = client.execute(get);

				if (response.getStatusLine().getStatusCode() == 200) {

					return EntityUtils.toString(response.getEntity(), "utf-8");
				}

			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				// The connection manager is shut down after every attempt, success or not, because
				// each task makes its own client.
				client.getConnectionManager().shutdown();
			}
			return null;

		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				if (result != null) {
					JSONObject jsonObject = new JSONObject(result);
					JSONArray array = null;
					JSONObject object = null;

					// The cursor is stored before the rows are parsed, so the next pull-up
					// continues after this page.
					cursor = jsonObject.getLong("cursor");
					array = jsonObject.getJSONArray("results");
					TopicsEntity entity = null;

					for (int i = 0; i < array.length(); i++) {
						entity = new TopicsEntity();
						object = array.getJSONObject(i);
						entity.setId(object.getInt("id"));
						entity.setTitle(object.getString("title"));
						entity.setUpdated_at(object.getString("updated_at"));
						entity.setCreated_at(object.getString("created_at"));
						entity.setSex(object.getInt("sex"));
						entity.setCreator(object.getString("creator"));
						entity.setLikes(object.getInt("likes_count"));
						entity.setReplys_count(object.getInt("replys_count"));
						entity.setDigest(object.getInt("digest"));
						entity.setSettop(object.getInt("settop"));
						// Each topic's pics array becomes a PicsEntity array of the same length
						// and order.
						JSONArray jsonarray = object.getJSONArray("pics");
						PicsEntity[] pics = new PicsEntity[jsonarray.length()];
						for (int j = 0; j < jsonarray.length(); j++) {
							JSONObject objects = jsonarray.getJSONObject(j);
							PicsEntity picentity = new PicsEntity();
							picentity.setId(objects.getInt("id"));
							picentity.setUrl(objects.getString("url"));
							pics[j] = picentity;
						}
						entity.setPics(pics);
						list.add(entity);
					}

					// list holds only this page, because every caller clears it before launching,
					// so an empty page shows the "no more data" toast.
					if (list.size() == 0) {
						showToast("没有更多的数据了");
					}
					initListview();
				} else {
					// With no body, the refresh indicator is stopped and the rows stay as they
					// were.
					pullListview.onRefreshComplete();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	MyTask myTask;

	private void launchThread(String order, long cursor) {
		// cancel(false) lets a running request finish but prevents its onPostExecute, so a page
		// from an earlier sort or pull is never appended.
		if (myTask != null) {
			myTask.cancel(false);
		}
		myTask = new MyTask();
		// For circle 7, order "hot" and cursor 0 the path ends in 7/topics?phone=<stored
		// phone>&order=hot&cursor=0&page_size=10.
		String s = AppContacts.url("http://203.0.113.10:8888//social_circle/") + circleID + "/topics?phone=" + sqUser.selectString("phone") + "&order=" + order
				+ "&cursor=" + cursor + "&page_size=10";
		Log.i("s", s);
		myTask.execute(AppContacts.url("http://203.0.113.10:8888//social_circle/") + circleID + "/topics?phone=" + sqUser.selectString("phone") + "&order=" + order
				+ "&cursor=" + cursor + "&page_size=10");
	}

	/***
	 * 加入圈子
	 */
	private void joinCircle() {
		// The join request body carries the circle ID and the stored phone.
		JSONObject object = new JSONObject();
		StringEntity stringEntity = null;
		try {
			object.put("id", circleID);
			object.put("phone", sqUser.selectString("phone"));

			stringEntity = new StringEntity(object.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}

		HttpUtils.post(this, AppContacts.url("http://203.0.113.10:8888//social_circle/member"), initHeader(), "application/json", stringEntity,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						if (JsonLoginRegiste.isSuccess(response)) {
							nexus = 2;
							head_entercircle_join.setVisibility(View.GONE);
							head_entercircle_out.setVisibility(View.VISIBLE);
							head_entercircle_disband.setVisibility(View.GONE);
							// type 2 means the join came from the publish dialog, so the handler
							// opens the publish screen once the join succeeds; the header join
							// button resets type to 1.
							if (type == 2) {
								handler.sendEmptyMessage(1);
							}
						} else {
							try {
								// Two error codes get their own toasts, "circle does not exist"
								// and "already joined"; any other error uses the server's message.
								if (response.get("errno").equals("300001")) {
									showToast("圈子不存在");
								} else if (response.get("errno").equals("300003")) {
									showToast("您已经加入了圈子");
								} else {
									showToast(JsonLoginRegiste.getError(response));
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				});
	}

	/***
	 * 退出圈子
	 */
	private void outCircle() {
		// Leaving sends a DELETE on the circle's member path for the stored phone; on success the
		// code returns to 0 and only the join button shows.
		HttpUtils.delete(this, AppContacts.url("http://203.0.113.10:8888//social_circle/") + circleID + "/member/" + sqUser.selectString("phone"), initHeader(),
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						if (JsonLoginRegiste.isSuccess(response)) {
							nexus = 0;
							head_entercircle_join.setVisibility(View.VISIBLE);
							head_entercircle_out.setVisibility(View.GONE);
							head_entercircle_disband.setVisibility(View.GONE);
						} else {
							try {
								// Error codes for "circle does not exist" and "not a member yet"
								// get their own toasts; others use the server's message.
								if (response.getString("errno").equals("300001")) {
									showToast("圈子不存在");
								} else if (response.getString("errno").equals("300004")) {
									showToast("您还没有加入圈子");
								} else {
									showToast(JsonLoginRegiste.getError(response));
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				});
	}

	/***
	 * 解散圈子
	 */
	private void disbandCircle() {

		// Disbanding sends a DELETE for the whole circle with the phone as a query parameter; on
		// success all three buttons are hidden and the code becomes 3.
		HttpUtils.delete(this, AppContacts.url("http://203.0.113.10:8888//social_circle/") + circleID + "?phone=" + sqUser.selectString("phone"), initHeader(),
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						if (JsonLoginRegiste.isSuccess(response)) {
							nexus = 3;
							head_entercircle_join.setVisibility(View.GONE);
							head_entercircle_out.setVisibility(View.GONE);
							head_entercircle_disband.setVisibility(View.GONE);
							showToast("解散圈子成功！");
							// After 200 ms the refresh broadcast is sent and AppManager finishes
							// an activity, all on the main thread through handler.
							handler.postDelayed(new Runnable() {
								@Override
								public void run() {
									Intent intent = new Intent(FILTER);
									intent.putExtra("tag", 1);
									EnterCircleActivity.this.sendBroadcast(intent);
									AppManager.getAppManager().finishActivity();
								}
							}, 200);

						} else {
							showToast(JsonLoginRegiste.getError(response));
						}
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 返回
		case R.id.entercircle_back:
			// Back closes this screen.
			finish();
			break;
		case R.id.entercircle_new:
			// Changing the sort resets the cursor, clears both lists and refreshes the adapter so
			// old rows disappear at once, then loads page one in the new order.
			order = "new";
			cursor = 0;
			if (list != null || list.size() > 0) {
				list.clear();
			}

			if (lists != null || lists.size() > 0) {
				lists.clear();
			}
			adapter.notifyDataSetChanged();
			this.launchThread(order, cursor);
			break;
		case R.id.entercircle_school:
			order = "school";
			cursor = 0;
			if (list != null || list.size() > 0) {
				list.clear();
			}
			if (lists != null || lists.size() > 0) {
				lists.clear();
			}
			adapter.notifyDataSetChanged();
			this.launchThread(order, cursor);
			break;
		case R.id.entercircle_hot:
			order = "hot";
			cursor = 0;
			if (list != null || list.size() > 0) {
				list.clear();
			}
			if (lists != null || lists.size() > 0) {
				lists.clear();
			}
			adapter.notifyDataSetChanged();
			this.launchThread(order, cursor);
			break;
		// 发布话题
		case R.id.entercircle_publish:
			// Relation 1 or 2 may publish directly; any other value offers to join first, and
			// confirming sets type to 2 so publishing follows a successful join.
			if (nexus == 1 || nexus == 2) {
				Intent intent = new Intent(this, PublicThemeActivity.class);
				intent.putExtra("circleID", circleID);
				startActivity(intent);
			} else {
				new SweetAlertDialog(this, SweetAlertDialog.NORMAL_TYPE).setTitleText("是否加入圈子发布话题").setCancelText("取消")
						.setConfirmText("确定").showCancelButton(true)
						.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
							@Override
							public void onClick(SweetAlertDialog sweetAlertDialog) {
								sweetAlertDialog.dismiss();
							}
						}).setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
							@Override
							public void onClick(SweetAlertDialog sweetAlertDialog) {
								type = 2;
								sweetAlertDialog.dismiss();
								joinCircle();
							}
						}).show();
			}

			break;
		case R.id.head_entercircle_join:
			type = 1;
			joinCircle();
			break;
		case R.id.head_entercircle_out:
			// The sheet reports its choice through onClick(int) below, where button 0 leaves the
			// circle.
			ActionSheet.showSheet(this, this, this);
			ActionSheet.settitle("是否退出圈子");
			ActionSheet.setcontent("确定");

			break;

		case R.id.head_entercircle_disband:

			// Disbanding needs confirmation in a dialog; cancel only dismisses it.
			new SweetAlertDialog(this, SweetAlertDialog.NORMAL_TYPE).setTitleText("确定解散此圈子").setCancelText("取消").setConfirmText("确定")
					.showCancelButton(true).setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
						@Override
						public void onClick(SweetAlertDialog sweetAlertDialog) {
							sweetAlertDialog.dismiss();
						}
					}).setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
						@Override
						public void onClick(SweetAlertDialog sweetAlertDialog) {

							sweetAlertDialog.dismiss();
							disbandCircle();
						}
					}).show();

			break;
		case R.id.enter_circle_relative:
			// Tapping the owner area opens IxuehaoActivity for circle 103, otherwise the creator's
			// profile by phone.
			if (isChat) {
				Intent intent = new Intent(this, IxuehaoActivity.class);
				startActivity(intent);
			} else {
				Intent intent = new Intent(this, AttentionActivity.class);
				intent.putExtra("otherPhone", circleEntity.getCreator());
				startActivity(intent);
			}

			break;
		case R.id.circle_people_nume_linear:
			// The member list opens only for relation 1 or 2 and receives the circle ID and the
			// creator's phone.
			if (nexus == 1 || nexus == 2) {
				Intent memberintent = new Intent(this, CircleMemberActivity.class);
				memberintent.putExtra("id", circleID);
				memberintent.putExtra("phone", circleEntity.getCreator());
				startActivity(memberintent);
			} else {
				showToast("您还没有加入圈子");
			}

			break;
		}
	}

	/**
	 * Cancelling the action sheet needs no action.
	 */
	@Override
	public void onCancel(DialogInterface dialog) {

	}

	/***
	 * 退出圈子
	 */
	@Override
	public void onClick(int whichButton) {
		if (whichButton == 0) {
			outCircle();
		}
	}

	/**
	 * Message 1, sent by joinCircle when type is 2, opens the publish screen for this circle.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			if (msg.what == 1) {
				Intent intent = new Intent(EnterCircleActivity.this, PublicThemeActivity.class);
				intent.putExtra("circleID", circleID);
				startActivity(intent);
			}
		};
	};

	/**
	 * Adapter for the pinned-topic list in the header: each row shows a title with emoticons
	 * rendered by SmileUtils and opens that topic's detail screen when tapped.
	 */
	class HeadAdapter extends BaseAdapter {
		private ArrayList<TopicsEntity> topics;

		public HeadAdapter(ArrayList<TopicsEntity> topics) {
			this.topics = topics;
		}

		@Override
		public int getCount() {
			return topics == null ? 0 : topics.size();
		}

		@Override
		public Object getItem(int position) {
			return topics.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Rows are recycled: a new view gets a ViewHolder stored as its tag, and a reused one
			// takes it back from the tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(EnterCircleActivity.this).inflate(R.layout.activity_head_entercircle_item, null);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final TopicsEntity topicsEntity = (TopicsEntity) getItem(position);
			Spannable span = SmileUtils.getSmiledText(EnterCircleActivity.this, topicsEntity.getTitle());

			holder.headtitle.setText(span, TextView.BufferType.SPANNABLE);
			// The listener is replaced on every bind so a recycled row opens the topic now at its
			// position.
			holder.head_ciecle_liear.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(EnterCircleActivity.this, ThemeDetailActivity.class);
					intent.putExtra("topicsID", topicsEntity.getId());
					intent.putExtra("circleID", circleID);
					startActivity(intent);
				}
			});

			return convertView;
		}

		class ViewHolder {
			TextView headtitle;
			LinearLayout head_ciecle_liear;

			public ViewHolder(View view) {
				headtitle = (TextView) view.findViewById(R.id.head_entercircle_title);
				// Fake bold on the paint bolds the title without a bold typeface.
				headtitle.getPaint().setFakeBoldText(true);
				head_ciecle_liear = (LinearLayout) view.findViewById(R.id.head_enterciecle_liear);
			}
		}
	}

	/**
	 * Same fetch as MyTask but for pinned topics: there is no cursor, rows go into
	 * topicsEntityArrayList, and a new HeadAdapter is set once parsing ends.
	 */
	class TopicsTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {

			HttpClient client = new DefaultHttpClient();

			HttpGet get = new HttpGet(params[0]);

			get.addHeader("Content-Type", "application/json");

			try {
				HttpResponse response = client.execute(get);

				if (response.getStatusLine().getStatusCode() == 200) {

					return EntityUtils.toString(response.getEntity(), "utf-8");
				}

			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				client.getConnectionManager().shutdown();
			}
			return null;

		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				if (result != null) {
					JSONObject jsonObject = new JSONObject(result);
					JSONArray array = null;
					JSONObject object = null;
					array = jsonObject.getJSONArray("results");
					TopicsEntity entity = null;

					for (int i = 0; i < array.length(); i++) {
						entity = new TopicsEntity();
						object = array.getJSONObject(i);
						entity.setId(object.getInt("id"));
						entity.setTitle(object.getString("title"));
						entity.setUpdated_at(object.getString("updated_at"));
						entity.setCreated_at(object.getString("created_at"));
						entity.setSex(object.getInt("sex"));
						entity.setCreator(object.getString("creator"));
						entity.setLikes(object.getInt("likes_count"));
						entity.setReplys_count(object.getInt("replys_count"));
						entity.setDigest(object.getInt("digest"));
						entity.setSettop(object.getInt("settop"));
						JSONArray jsonarray = object.getJSONArray("pics");
						PicsEntity[] pics = new PicsEntity[jsonarray.length()];
						for (int j = 0; j < jsonarray.length(); j++) {
							JSONObject objects = jsonarray.getJSONObject(j);
							PicsEntity picentity = new PicsEntity();
							picentity.setId(objects.getInt("id"));
							picentity.setUrl(objects.getString("url"));
							pics[j] = picentity;
						}
						entity.setPics(pics);
						topicsEntityArrayList.add(entity);
					}
					headListview.setAdapter(new HeadAdapter(topicsEntityArrayList));
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@SuppressWarnings("static-access")
	private void getinfor(String phone) {
		HttpUtils.get(AppContacts.url("http://203.0.113.11:8888//user/") + phone, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				if (response != null) {
					if (JsonLoginRegiste.isSuccess(response)) {
						try {
							if (isChat) {
								enter_circle_head_owner_name.setText("官方账号(圈主)");
							} else {
								enter_circle_head_owner_name.setText(response.getString("nickname") + "(圈主)");
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					} else {
						try {
							// Error code 200017 gets a "phone number does not exist" toast; others
							// use the server's message.
							if (response.getString("errno").equals("200017")) {
								showToast("手机号不存在");
							} else {
								showToast(JsonLoginRegiste.getError(response));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			}

			@Override
			public void onFinish() {
				super.onFinish();
			}
		});
	}

	@Override
	protected void onDestroy() {
		// Both topic lists are emptied as the screen goes away.
		super.onDestroy();
		list.clear();
		lists.clear();
		if (activityInstance == this) {
			activityInstance = null;
		}
	}

	public void finishThisActivity() {
		// Delegates to AppManager's no-argument finishActivity.
		AppManager.getAppManager().finishActivity();
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Pull-down starts over: both lists are cleared, the adapter is refreshed, and page one is
		// requested with the current sort.
		if (list != null || list.size() != 0) {
			list.clear();
		}

		if (lists != null || lists.size() != 0) {
			lists.clear();
		}
		adapter.notifyDataSetChanged();
		cursor = 0;
		launchThread(order, cursor);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Pull-up clears only the batch buffer, keeping the shown rows, and reuses the cursor from
		// the last response so the next page is appended.
		if (list != null || list.size() != 0) {
			list.clear();
		}
		launchThread(order, cursor);
	}

}
