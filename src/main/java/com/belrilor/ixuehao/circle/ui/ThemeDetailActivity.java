/*
 * Screen for one circle topic and its reply floors. onCreate fires four independent requests: the
 * topic, the circle's name, the user's relation to the circle and the first page of floors. Each
 * fills its own part of the header or list when it returns, in any order. Floors are paged by a
 * server cursor and can be flipped between ascending and descending order, which restarts at
 * cursor 0. Like, comment, report and delete are sent with the user's phone, and like and comment
 * reload the topic to show the new state.
 */
package com.belrilor.ixuehao.circle.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.belrilor.ixuehao.R;
import com.belrilor.ixuehao.activity.contants.AppContacts;
import com.belrilor.ixuehao.activity.contants.Config;
import com.belrilor.ixuehao.activity.http.HttpUtils;
import com.belrilor.ixuehao.activity.ui.AttentionActivity;
import com.belrilor.ixuehao.activity.ui.ImageDetailsActivity;
import com.belrilor.ixuehao.base.BaseActivity;
import com.belrilor.ixuehao.circle.adapter.ThemeDetailAdapter;
import com.belrilor.ixuehao.circle.entity.CreateReplyEntity;
import com.belrilor.ixuehao.circle.entity.GetCircleNexceEntity;
import com.belrilor.ixuehao.circle.entity.GetCircleNexceListEntity;
import com.belrilor.ixuehao.circle.entity.LikesEntity;
import com.belrilor.ixuehao.circle.entity.ReplysEntity;
import com.belrilor.ixuehao.circle.entity.TopicReplyEntity;
import com.belrilor.ixuehao.circle.entity.TopicsDetailsEntity;
import com.belrilor.ixuehao.circle.entity.TopicsEntity;
import com.belrilor.ixuehao.circle.utils.PostsUtils;
import com.belrilor.ixuehao.login.json.JsonLoginRegiste;
import com.belrilor.ixuehao.message.adapter.ExpressionPagerAdapter;
import com.belrilor.ixuehao.message.utils.SmileUtils;
import com.belrilor.ixuehao.utils.AppManager;
import com.belrilor.ixuehao.utils.BaseTools;
import com.belrilor.ixuehao.utils.UserUtils;
import com.belrilor.ixuehao.widget.SweetAlert.SweetAlertDialog;
import com.belrilor.ixuehao.widget.pulltorefresh.PullToRefreshBase;
import com.belrilor.ixuehao.widget.pulltorefresh.PullToRefreshListView;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * 圈子话题详情：话题（作者、标题、内容、图片、所属圈子、赞），楼层列表（正序/倒序，上拉加载），
 * 评论话题（文字和表情），点赞，右上角菜单分享/举报/删除。
 * extras: int topicsID, int circleID
 */
public class ThemeDetailActivity extends BaseActivity implements View.OnClickListener,
		PullToRefreshBase.OnRefreshListener2<ListView> {

	/**
	 * Base for every topic endpoint; the topic id, /likes, /reports, /replys or ?phone= is
	 * appended to it.
	 */
	private static final String TOPICS = AppContacts.url("http://203.0.113.10:8888//social_circle/topics/");

	/**
	 * Both come from Intent extras and read 0 when missing.
	 */
	private int topicsID, circleID;
	/**
	 * Logged-in user's phone, read once in onCreate; used to match likes and authorship and sent
	 * with every write.
	 */
	private String phone;
	/**
	 * Null until loadTopic succeeds, which is why the click handlers check it first.
	 */
	private TopicsDetailsEntity topic;
	/**
	 * Empty until loadCircle returns, so a share started earlier passes an empty title.
	 */
	private String circleName = "";
	/** 圈主（与圈子的关系为 1）可以删除楼层和话题 */
	private boolean logintype;
	/**
	 * Recomputed from the topic's likes list each time showLikes runs; like() refuses while it is
	 * true.
	 */
	private boolean liked;
	/**
	 * Either 'a' or 'd', sent as the order query value and flipped by the order button.
	 */
	private char order = 'a';
	/**
	 * Cursor from the last non-empty floor page; pull-up passes it to loadFloors.
	 */
	private long cursor = 0;

	private PullToRefreshListView theme_pulllistview;
	/**
	 * Shared with the adapter: loadFloors changes it in place and then notifies, so every adapter
	 * must be built on this same instance.
	 */
	private List<ReplysEntity> list = new ArrayList<ReplysEntity>();
	private ThemeDetailAdapter adapter;
	private ImageView themedetail_headimage, themedeail_usersex, themedeail_usermark, themedetail_image, themedetail_message_zan;
	private TextView themedetail_username, themedetail_data, themedetail_school, themedetail_name, themedetail_content,
			themedetail_circle_name, themedetail_zannume, themedetail_messagenume, themedetail_peoplezan, themedetail_descend;
	private GridView themedetail_gridview;
	private EditText themedetail_comm;
	private ImageView themedetail_moji, themedetail_moji_check;
	private View thememore;
	private LinearLayout theme_ll_face_container;
	private PopupWindow pulldown;

	/** ThemeDetailAdapter 删除一层后发 what=1：回复数减一 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Topic null check covers a deletion message arriving before the topic has loaded; the
			// count stops at 0 instead of going to -1.
			if (msg.what == 1 && topic != null) {
				topic.setReplys_count(Math.max(0, topic.getReplys_count() - 1));
				themedetail_messagenume.setText(String.valueOf(topic.getReplys_count()));
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_themedetail);
		topicsID = getIntent().getIntExtra("topicsID", 0);
		circleID = getIntent().getIntExtra("circleID", 0);
		phone = UserUtils.getInstance(this).getPhone();
		// initView must run first because every loader writes into the views and the adapter it
		// creates.
		initView();
		loadTopic();
		loadCircle();
		loadRelation();
		loadFloors(0);
	}

	private void initView() {
		findViewById(R.id.themedetail_back).setOnClickListener(this);
		findViewById(R.id.themedetail_mores).setOnClickListener(this);
		theme_pulllistview = (PullToRefreshListView) findViewById(R.id.theme_pulllistview);
		// BOTH lets pull-down reload the topic and first page, and pull-up load the next page.
		theme_pulllistview.setMode(PullToRefreshBase.Mode.BOTH);
		theme_pulllistview.setOnRefreshListener(this);
		ListView listView = theme_pulllistview.getRefreshableView();
		// The header is added before setAdapter, which ListView requires on older Android
		// versions.
		listView.addHeaderView(initHead());
		// logintype is still false here; loadRelation replaces this adapter if the user turns out
		// to be the owner.
		adapter = new ThemeDetailAdapter(list, this, logintype);
		listView.setAdapter(adapter);

		themedetail_comm = (EditText) findViewById(R.id.themedetail_comm);
		themedetail_moji = (ImageView) findViewById(R.id.themedetail_moji);
		themedetail_moji_check = (ImageView) findViewById(R.id.themedetail_moji_check);
		thememore = findViewById(R.id.thememore);
		theme_ll_face_container = (LinearLayout) findViewById(R.id.theme_ll_face_container);
		ViewPager theme_vPager = (ViewPager) findViewById(R.id.theme_vPager);
		// 35 emoji resources shared by two grid pages built with page numbers 1 and 2, both given
		// the comment box as their target.
		List<String> reslist = PostsUtils.getExpressionRes(35);
		List<View> views = new ArrayList<View>();
		views.add(PostsUtils.getGridChildView(1, this, reslist, themedetail_comm));
		views.add(PostsUtils.getGridChildView(2, this, reslist, themedetail_comm));
		theme_vPager.setAdapter(new ExpressionPagerAdapter(views));
		themedetail_moji.setOnClickListener(this);
		themedetail_moji_check.setOnClickListener(this);
		themedetail_comm.setOnClickListener(this);
		findViewById(R.id.themedetail_sent).setOnClickListener(this);
	}

	private View initHead() {
		// Inflated with a null parent because the ListView adds it as a header view.
		View view = LayoutInflater.from(this).inflate(R.layout.activity_head_themedetail, null);
		themedetail_headimage = (ImageView) view.findViewById(R.id.themedetail_headimage);
		themedetail_username = (TextView) view.findViewById(R.id.themedetail_username);
		themedeail_usersex = (ImageView) view.findViewById(R.id.themedeail_usersex);
		themedeail_usermark = (ImageView) view.findViewById(R.id.themedeail_usermark);
		themedetail_data = (TextView) view.findViewById(R.id.themedetail_data);
		themedetail_school = (TextView) view.findViewById(R.id.themedetail_school);
		themedetail_name = (TextView) view.findViewById(R.id.themedetail_name);
		themedetail_content = (TextView) view.findViewById(R.id.themedetail_content);
		themedetail_image = (ImageView) view.findViewById(R.id.themedetail_image);
		themedetail_circle_name = (TextView) view.findViewById(R.id.themedetail_circle_name);
		themedetail_message_zan = (ImageView) view.findViewById(R.id.themedetail_message_zan);
		themedetail_zannume = (TextView) view.findViewById(R.id.themedetail_zannume);
		themedetail_messagenume = (TextView) view.findViewById(R.id.themedetail_messagenume);
		themedetail_gridview = (GridView) view.findViewById(R.id.themedetail_gridview);
		themedetail_peoplezan = (TextView) view.findViewById(R.id.themedetail_peoplezan);
		themedetail_descend = (TextView) view.findViewById(R.id.themedetail_descend);
		themedetail_headimage.setOnClickListener(this);
		themedetail_image.setOnClickListener(this);
		view.findViewById(R.id.themedetail_circle_intent).setOnClickListener(this);
		view.findViewById(R.id.themedetail_zan_line).setOnClickListener(this);
		view.findViewById(R.id.themedetail_message).setOnClickListener(this);
		view.findViewById(R.id.themedetail_order).setOnClickListener(this);
		return view;
	}

	// 话题 {id, circle_id, creator, sex, icon, school, title, content, likes_count, replys_count, created_at, pics, likes}
	private void loadTopic() {
		HttpUtils.get(TOPICS + topicsID, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				if (JsonLoginRegiste.isSuccess(response)) {
					// fastjson maps the whole response onto TopicsDetailsEntity and replaces the
					// old topic, so every reload rebuilds the header from fresh data.
					topic = com.alibaba.fastjson.JSONObject.parseObject(response.toString(), TopicsDetailsEntity.class);
					showTopic();
				} else {
					Toast.makeText(ThemeDetailActivity.this, "话题不存在", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	private void showTopic() {
		ImageLoader.getInstance().displayImage(topic.getIcon(), themedetail_headimage, Config.headOptions);
		// Sex 1 picks the male icon; any other value gets the other icon.
		themedeail_usersex.setBackgroundResource(topic.getSex() == 1 ? R.drawable.sex_man : R.drawable.ex_women);
		themedetail_school.setText(topic.getSchool());
		themedetail_name.setText(topic.getTitle());
		// Null content becomes empty text before emoji codes are turned into images.
		Spannable span = SmileUtils.getSmiledText(this, topic.getContent() == null ? "" : topic.getContent());
		themedetail_content.setText(span, TextView.BufferType.SPANNABLE);
		try {
			// A millisecond count is formatted as yyyy-MM-dd HH:mm in the device's time zone; text
			// that will not parse, including null, throws NumberFormatException and is shown as
			// received.
			themedetail_data.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(Long.parseLong(topic.getCreated_at()))));
		} catch (NumberFormatException e) {
			themedetail_data.setText(topic.getCreated_at());
		}
		// Only the first picture is previewed; tapping it opens all of them.
		if (topic.getPics() != null && topic.getPics().length > 0) {
			themedetail_image.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(topic.getPics()[0].getUrl(), themedetail_image, Config.headOptions);
		} else {
			themedetail_image.setVisibility(View.GONE);
		}
		themedetail_messagenume.setText(String.valueOf(topic.getReplys_count()));
		// Like state and count are redrawn on every topic load, which is how a successful like
		// shows up.
		showLikes();
		// 作者昵称
		HttpUtils.get(AppContacts.url("http://203.0.113.20:8888/user/") + topic.getCreator(), new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				if (JsonLoginRegiste.isSuccess(response)) {
					themedetail_username.setText(response.optString("nickname"));
				}
			}
		});
	}

	private void showLikes() {
		// Copied into a new list so the grid does not depend on the topic's array; a null array
		// gives an empty grid.
		final List<LikesEntity> likes = topic.getLikes() == null ? new ArrayList<LikesEntity>()
				: new ArrayList<LikesEntity>(Arrays.asList(topic.getLikes()));
		// Reset first, so a reload whose likes no longer include this user clears the flag.
		liked = false;
		for (LikesEntity like : likes) {
			// Likes with a null creator are skipped; matching is against the phone read in
			// onCreate.
			if (like.getCreator() != null && like.getCreator().equals(phone)) {
				liked = true;
			}
		}
		themedetail_message_zan.setImageResource(liked ? R.drawable.campus_praise_yet : R.drawable.campus_praise);
		// Both labels use likes_count, not the size of the likes list, so the number and the
		// avatars shown can differ.
		themedetail_zannume.setText(String.valueOf(topic.getLikes_count()));
		themedetail_peoplezan.setText(topic.getLikes_count() + "人赞过");
		// A new adapter per call binds to this call's list copy.
		themedetail_gridview.setAdapter(new BaseAdapter() {
			@Override
			public int getCount() {
				return likes.size();
			}

			@Override
			public Object getItem(int position) {
				return likes.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Rows are reused when possible and only the avatar is rebound.
				if (convertView == null) {
					convertView = LayoutInflater.from(ThemeDetailActivity.this).inflate(R.layout.adapter_themedetail_headgridview_item, null);
				}
				ImageLoader.getInstance().displayImage(likes.get(position).getIcon(),
						(ImageView) convertView.findViewById(R.id.themedetail_praise_image), Config.headOptions);
				return convertView;
			}
		});
	}

	// 圈子名 {name, ...}
	private void loadCircle() {
		HttpUtils.get(AppContacts.url("http://203.0.113.10:8888//social_circle/") + circleID + "?topics=0", new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				if (JsonLoginRegiste.isSuccess(response)) {
					// Only the name field of the reply is used; it is kept for sharing as well as
					// shown.
					circleName = response.optString("name");
					themedetail_circle_name.setText(circleName);
				}
			}
		});
	}

	// 与圈子的关系：1 圈主
	private void loadRelation() {
		GetCircleNexceEntity entity = new GetCircleNexceEntity();
		entity.setId(circleID);
		entity.setPhone(phone);
		// Wraps a single {id, phone} pair in the list entity, so results[0] refers to this circle.
		GetCircleNexceListEntity body = new GetCircleNexceListEntity(new GetCircleNexceEntity[] { entity });
		try {
			StringEntity strEntity = new StringEntity(com.alibaba.fastjson.JSONObject.toJSON(body).toString(), "utf-8");
			HttpUtils.post(this, AppContacts.url("http://203.0.113.10:8888//social_circle/member/relation"), initHeader(),
					"application/json", strEntity, new JsonHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
							super.onSuccess(statusCode, headers, response);
							JSONArray array = response.optJSONArray("results");
							// Missing or empty results, or any relation other than 1, leave owner
							// mode off.
							if (array != null && array.length() > 0 && array.optJSONObject(0).optInt("relation") == 1) {
								logintype = true;
								// A new adapter over the same list is set because owner mode is
								// passed only through the constructor.
								adapter = new ThemeDetailAdapter(list, ThemeDetailActivity.this, logintype);
								theme_pulllistview.getRefreshableView().setAdapter(adapter);
							}
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 楼层 {cursor, results:[楼层]}；cursor 0 为第一页
	private void loadFloors(final long from) {
		// Example: a first page in order a requests cursor=0&page_size=10; pull-up then sends the
		// cursor returned with the last non-empty page.
		HttpUtils.get(TOPICS + topicsID + "/replys?order=" + order + "&cursor=" + from + "&page_size=10", new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				// Stops the pull spinner before the body is checked, so it also stops on a
				// rejected response.
				theme_pulllistview.onRefreshComplete();
				if (JsonLoginRegiste.isSuccess(response)) {
					TopicReplyEntity page = com.alibaba.fastjson.JSONObject.parseObject(response.toString(), TopicReplyEntity.class);
					// Cursor 0 means a fresh first page, so old floors are dropped only once the
					// new page has arrived.
					if (from == 0) {
						list.clear();
					}
					// An empty later page keeps the cursor and shows a no-more notice; an empty
					// first page just leaves the list empty.
					if (page.getResults() == null || page.getResults().length == 0) {
						if (from != 0) {
							Toast.makeText(ThemeDetailActivity.this, "暂无更多数据", Toast.LENGTH_SHORT).show();
						}
					} else {
						list.addAll(Arrays.asList(page.getResults()));
						// The cursor advances only after a non-empty page.
						cursor = response.optLong("cursor");
					}
					adapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				// Stopping here too keeps the pull view from staying in its refreshing state after
				// a failed request.
				theme_pulllistview.onRefreshComplete();
			}
		});
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Pull-down refreshes the header and restarts floors at cursor 0.
		loadTopic();
		loadFloors(0);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Uses the cursor kept from the last page; if no page has loaded yet it is 0 and the first
		// page loads again.
		loadFloors(cursor);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.themedetail_back:
			AppManager.getAppManager().finishActivity();
			break;
		case R.id.themedetail_mores:
			showPulldown(v);
			break;
		// These three items live in the popup from showPulldown and reach this same handler; each
		// closes the popup first.
		case R.id.themedetail_pulldown_share:
			pulldown.dismiss();
			share();
			break;
		case R.id.themedetail_pulldown_report:
			pulldown.dismiss();
			report();
			break;
		case R.id.themedetail_pulldown_delete:
			pulldown.dismiss();
			deleteTopic();
			break;
		case R.id.themedetail_headimage:
			// Ignored until the topic has loaded.
			if (topic != null) {
				Intent intent = new Intent(this, AttentionActivity.class);
				intent.putExtra("otherPhone", topic.getCreator());
				startActivity(intent);
			}
			break;
		case R.id.themedetail_image:
			// All picture URLs are passed with page 0, so the viewer opens on the picture shown in
			// the preview.
			if (topic != null && topic.getPics() != null) {
				ArrayList<String> urls = new ArrayList<String>();
				for (int i = 0; i < topic.getPics().length; i++) {
					urls.add(topic.getPics()[i].getUrl());
				}
				Intent intent = new Intent(this, ImageDetailsActivity.class);
				Bundle bundle = new Bundle();
				bundle.putStringArrayList("url", urls);
				bundle.putInt("page", 0);
				intent.putExtras(bundle);
				startActivity(intent);
			}
			break;
		case R.id.themedetail_circle_intent:
			Intent intent = new Intent(this, EnterCircleActivity.class);
			intent.putExtra("circleID", circleID);
			startActivity(intent);
			break;
		case R.id.themedetail_zan_line:
			like();
			break;
		case R.id.themedetail_message:
		// Tapping the reply icon or the input box both collapse the emoji area and focus the
		// input.
		case R.id.themedetail_comm:
			thememore.setVisibility(View.GONE);
			theme_ll_face_container.setVisibility(View.GONE);
			themedetail_moji.setVisibility(View.VISIBLE);
			themedetail_moji_check.setVisibility(View.GONE);
			themedetail_comm.requestFocus();
			break;
		case R.id.themedetail_order:
			// Flips between 'a' (正序) and 'd' (倒序) and reloads from cursor 0, since a cursor from
			// the other order is not reused.
			order = order == 'a' ? 'd' : 'a';
			themedetail_descend.setText(order == 'a' ? "正序" : "倒序");
			loadFloors(0);
			break;
		case R.id.themedetail_moji:
			thememore.setVisibility(View.VISIBLE);
			theme_ll_face_container.setVisibility(View.VISIBLE);
			// INVISIBLE rather than GONE, so the swapped buttons keep their layout space.
			themedetail_moji.setVisibility(View.INVISIBLE);
			themedetail_moji_check.setVisibility(View.VISIBLE);
			// The keyboard is hidden so the emoji area takes its place.
			BaseTools.hideKeyboard(this);
			break;
		case R.id.themedetail_moji_check:
			thememore.setVisibility(View.GONE);
			theme_ll_face_container.setVisibility(View.GONE);
			themedetail_moji.setVisibility(View.VISIBLE);
			themedetail_moji_check.setVisibility(View.INVISIBLE);
			break;
		case R.id.themedetail_sent:
			comment();
			break;
		}
	}

	private void showPulldown(View anchor) {
		View view = LayoutInflater.from(this).inflate(R.layout.activity_themedetail_pulldown, null);
		view.findViewById(R.id.themedetail_pulldown_share).setOnClickListener(this);
		view.findViewById(R.id.themedetail_pulldown_report).setOnClickListener(this);
		View delete = view.findViewById(R.id.themedetail_pulldown_delete);
		delete.setOnClickListener(this);
		// 话题作者和圈主可以删除话题
		boolean mine = topic != null && phone != null && phone.equals(topic.getCreator());
		// Uses logintype and topic as they are when the menu opens; owner mode only turns on once
		// loadRelation has returned.
		delete.setVisibility(mine || logintype ? View.VISIBLE : View.GONE);
		// A new popup is built on every open, and its items share this activity's click handler.
		pulldown = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		pulldown.setOutsideTouchable(true);
		pulldown.showAsDropDown(anchor);
	}

	private void share() {
		if (topic == null) {
			return;
		}
		// Copies the detail into a TopicsEntity so it can travel as Serializable in the Bundle;
		// likes receives likes_count, while digest and settop stay 0.
		TopicsEntity topicsEntity = new TopicsEntity();
		topicsEntity.setId(topic.getId());
		topicsEntity.setCircle_id(topic.getCircle_id());
		topicsEntity.setCreator(topic.getCreator());
		topicsEntity.setSex(topic.getSex());
		topicsEntity.setIcon(topic.getIcon());
		topicsEntity.setSchool(topic.getSchool());
		topicsEntity.setTitle(topic.getTitle());
		topicsEntity.setContent(topic.getContent());
		topicsEntity.setLikes(topic.getLikes_count());
		topicsEntity.setReplys_count(topic.getReplys_count());
		topicsEntity.setCreated_at(topic.getCreated_at());
		topicsEntity.setUpdated_at(topic.getUpdated_at());
		topicsEntity.setPics(topic.getPics());
		Intent intent = new Intent(this, Share_Theme_Activity.class);
		Bundle bundle = new Bundle();
		// circleName is empty if the circle lookup has not returned yet.
		bundle.putString("zoneTitle", circleName);
		bundle.putSerializable("topicsEntity", topicsEntity);
		bundle.putInt("circleID", circleID);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	/**
	 * Builds the {phone} body shared by like and report; a JSONException is only logged and the
	 * object is returned as built.
	 */
	private JSONObject phoneBody() {
		JSONObject object = new JSONObject();
		try {
			object.put("phone", phone);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return object;
	}

	/**
	 * Sends body.toString(), so it accepts both org.json and fastjson objects; any error is logged
	 * and no request is sent.
	 */
	private void postJson(String url, Object body, JsonHttpResponseHandler handler) {
		try {
			StringEntity entity = new StringEntity(body.toString(), "utf-8");
			HttpUtils.post(this, url, initHeader(), "application/json", entity, handler);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 赞话题 POST topics/{id}/likes {phone}
	private void like() {
		if (topic == null) {
			return;
		}
		// A local check only, based on the last loaded likes list.
		if (liked) {
			Toast.makeText(this, "已经赞过了", Toast.LENGTH_SHORT).show();
			return;
		}
		postJson(TOPICS + topicsID + "/likes", phoneBody(), new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				if (JsonLoginRegiste.isSuccess(response)) {
					// Reloading the topic redraws the count and sets liked through showLikes.
					loadTopic();
				} else {
					Toast.makeText(ThemeDetailActivity.this, JsonLoginRegiste.getError(response), Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	// 举报话题 POST topics/{id}/reports {phone}
	private void report() {
		// Sent at once without confirmation; the toast shows success or the server's error text.
		postJson(TOPICS + topicsID + "/reports", phoneBody(), new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				Toast.makeText(ThemeDetailActivity.this,
						JsonLoginRegiste.isSuccess(response) ? "举报成功" : JsonLoginRegiste.getError(response), Toast.LENGTH_SHORT).show();
			}
		});
	}

	// 删除话题 DELETE topics/{id}?phone=
	private void deleteTopic() {
		// Deletion runs only from the confirm button; cancel just closes the dialog.
		new SweetAlertDialog(this, SweetAlertDialog.NORMAL_TYPE).setTitleText("是否删除话题").setCancelText("取消")
				.setConfirmText("确定").showCancelButton(true)
				.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
					@Override
					public void onClick(SweetAlertDialog sweetAlertDialog) {
						sweetAlertDialog.dismiss();
					}
				}).setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
					@Override
					public void onClick(final SweetAlertDialog sweetAlertDialog) {
						// The user's phone goes in the query string of the DELETE request.
						HttpUtils.delete(ThemeDetailActivity.this, TOPICS + topicsID + "?phone=" + phone, initHeader(),
								new JsonHttpResponseHandler() {
									@Override
									public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
										super.onSuccess(statusCode, headers, response);
										sweetAlertDialog.dismiss();
										if (JsonLoginRegiste.isSuccess(response)) {
											Toast.makeText(ThemeDetailActivity.this, "删除话题成功", Toast.LENGTH_SHORT).show();
											// Closes this screen through AppManager once the
											// server confirms.
											AppManager.getAppManager().finishActivity(ThemeDetailActivity.this);
										} else {
											Toast.makeText(ThemeDetailActivity.this, JsonLoginRegiste.getError(response), Toast.LENGTH_SHORT).show();
										}
									}
								});
					}
				}).show();
	}

	// 评论话题（新的一层） POST topics/replys {id, creator, content}
	private void comment() {
		String content = themedetail_comm.getText().toString();
		// Whitespace-only text is refused, but the untrimmed text is what gets sent.
		if (content.trim().isEmpty()) {
			Toast.makeText(this, "请输入内容", Toast.LENGTH_SHORT).show();
			return;
		}
		CreateReplyEntity entity = new CreateReplyEntity();
		entity.setId(topicsID);
		entity.setCreator(phone);
		entity.setContent(content);
		// fastjson turns the entity into JSON, and postJson sends its toString.
		postJson(TOPICS + "replys", com.alibaba.fastjson.JSONObject.toJSON(entity), new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				if (JsonLoginRegiste.isSuccess(response)) {
					themedetail_comm.setText("");
					BaseTools.hideKeyboard(ThemeDetailActivity.this);
					Toast.makeText(ThemeDetailActivity.this, "回复成功", Toast.LENGTH_SHORT).show();
					// Both reloads: the topic for the reply count, and the floors from cursor 0 so
					// the new floor appears in the current order.
					loadTopic();
					loadFloors(0);
				} else {
					Toast.makeText(ThemeDetailActivity.this, JsonLoginRegiste.getError(response), Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
}
