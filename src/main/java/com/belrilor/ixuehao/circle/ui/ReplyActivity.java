/*
 * Shows one reply (a "floor") of a circle topic in a header, lists the nested replies under it
 * page by page, and lets the user post a new nested reply. initView reads the reply and two
 * strings from the launching intent, builds the header from them, fetches the topic title with
 * MyTask, and starts the first nested-reply page with launchThread. ReplyTask parses each page
 * into the buffer list, stores the server's next cursor, and initListview copies the buffer into
 * lists, which the adapter shows. Pulling down, and a successful post through the handler, both
 * reset cursor to 0 and reload. Pulling up reuses the stored cursor to append the next page.
 */
package com.belrilor.ixuehao.circle.ui;
import com.belrilor.ixuehao.activity.contants.AppContacts;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.BufferType;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.belrilor.ixuehao.R;
import com.belrilor.ixuehao.activity.contants.Config;
import com.belrilor.ixuehao.activity.http.HttpUtils;
import com.belrilor.ixuehao.activity.ui.AttentionActivity;
import com.belrilor.ixuehao.activity.ui.ImageDetailsActivity;
import com.belrilor.ixuehao.base.BaseActivity;
import com.belrilor.ixuehao.circle.adapter.ReplyAdapters;
import com.belrilor.ixuehao.circle.entity.CreateReplyEntity;
import com.belrilor.ixuehao.circle.entity.Reply_ReplysEntity;
import com.belrilor.ixuehao.circle.entity.ReplysEntity;
import com.belrilor.ixuehao.login.json.JsonLoginRegiste;
import com.belrilor.ixuehao.message.adapter.ExpressionAdapter;
import com.belrilor.ixuehao.message.adapter.ExpressionPagerAdapter;
import com.belrilor.ixuehao.message.utils.SmileUtils;
import com.belrilor.ixuehao.utils.AppManager;
import com.belrilor.ixuehao.utils.UserUtils;
import com.belrilor.ixuehao.widget.ColaProgress;
import com.belrilor.ixuehao.widget.pulltorefresh.PullToRefreshBase;
import com.belrilor.ixuehao.widget.pulltorefresh.PullToRefreshBase.Mode;
import com.belrilor.ixuehao.widget.pulltorefresh.PullToRefreshBase.OnRefreshListener2;
import com.belrilor.ixuehao.widget.pulltorefresh.PullToRefreshListView;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.GregorianCalendar;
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

/**
 * Screen for one floor's nested replies; it handles its own clicks and both pull directions of the
 * list.
 */
public class ReplyActivity extends BaseActivity implements OnClickListener,
		OnRefreshListener2<ListView> {

	private TextView mReplyBack;
	private ImageView reply_moji,reply_moji_check;
	private RelativeLayout mReplyTheme;
	private ImageView reply_head_image, reply_head_headimage, reply_head_usermark, reply_head_usersex, reply_head_reply;
	private TextView reply_head_username, reply_head_floor, reply_head_school,
			reply_head_date, reply_head_text;
	private TextView reply_title;
	private PullToRefreshListView pull_reply_listview;
	private View view;
	private ListView listview;
	private ReplyAdapters adapter;
	/**
	 * list is a per-request buffer that ReplyTask fills and initListview drains into lists; lists
	 * is the row set handed to the adapter at construction, so it is cleared and refilled in place
	 * and never reassigned.
	 */
	private ArrayList<Reply_ReplysEntity> list, lists;
	/**
	 * The reply shown in the header; its id keys the nested-reply query and its topic_id keys the
	 * title query.
	 */
	private ReplysEntity entity;
	DisplayImageOptions options;
	private List<String> reslist;
	private LinearLayout reply_theme_ll_face_container;
	public LinearLayout pull_to_load_footer_content;
	private ViewPager reply_vPager;
	private EditText reply_theme_comm;
	ColaProgress cp;
	private TextView reply_name,reply_sent;
	public TextView pull_to_load_footer_hint_textview;
	public ProgressBar pull_to_load_footer_progressbar;
	private InputMethodManager manager;
	private View reply_more;
	private ReplyTask replyTask;
	/**
	 * Both come from intent extras; creator is compared with the reply's creator to decide whether
	 * the header mark shows.
	 */
	private String nickName,creator;
	/**
	 * Paging position sent to the server; 0 requests the first page, and each ReplyTask response
	 * replaces it with the value the server returns.
	 */
	private long cursor=0l;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reply);
		initView();
	}

	private void initView() {
		cp=ColaProgress.show(this, "正在加载", true, false, null);
		list=new ArrayList<Reply_ReplysEntity>();
		lists=new ArrayList<Reply_ReplysEntity>();
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.default_head)
				.showImageForEmptyUri(R.drawable.default_head)
				.showImageOnFail(R.drawable.default_head).cacheInMemory(true)
				.cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565).build();
		// getExtras() returns null when the intent carries no extras, so the activity must be
		// started with the "reply", "nickename" and "creator" extras or these lines throw.
		entity= (ReplysEntity) getIntent().getExtras().getSerializable("reply");
		nickName=getIntent().getExtras().getString("nickename");
		creator=getIntent().getExtras().getString("creator");
		reply_name=(TextView) findViewById(R.id.reply_name);
		reply_sent=(TextView) findViewById(R.id.reply_sent);
		manager = (InputMethodManager) ReplyActivity.this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		reply_title= (TextView) findViewById(R.id.reply_title);
		// Title is the floor number with a suffix, for example floor 3 gives "3楼".
		reply_title.setText(String.valueOf(entity.getFloor())+"楼");
		reply_moji= (ImageView) findViewById(R.id.reply_moji);
		reply_moji_check= (ImageView) findViewById(R.id.reply_moji_check);
		reply_more=findViewById(R.id.reply_more);
		reply_theme_ll_face_container = (LinearLayout) findViewById(R.id.reply_theme_ll_face_container);
		reply_vPager = (ViewPager) findViewById(R.id.reply_vPager);
		reply_theme_comm = (EditText) findViewById(R.id.reply_theme_comm);
		pull_reply_listview= (PullToRefreshListView) findViewById(R.id.pull_reply_listview);
		// The inner ListView is where the header and adapter attach; the wrapper only adds the
		// pull gestures.
		listview=pull_reply_listview.getRefreshableView();
		registerForContextMenu(listview);
		// BOTH enables pull-down and pull-up, routing to onPullDownToRefresh and onPullUpToRefresh
		// respectively.
		pull_reply_listview.setMode(Mode.BOTH);
		pull_reply_listview.setOnRefreshListener(this);
	    // The header is added before setAdapter at 172, which older ListView versions require;
	    // addHead also reads entity, nickName and creator, so those must already be set above.
	    listview.addHeaderView(addHead());
	    mReplyBack= (TextView) findViewById(R.id.reply_back);
		mReplyTheme= (RelativeLayout) findViewById(R.id.reply_theme);
		mReplyBack.setOnClickListener(this);
		mReplyTheme.setOnClickListener(this);
		// Fetches the topic by its topic_id; only its title is used, and it is written into
		// reply_name.
		new MyTask().execute(AppContacts.url("http://203.0.113.10:8888//social_circle/topics/")+entity.getTopic_id());
		// 表情list
		reslist = getExpressionRes(35);
		// 初始化表情viewpager
		List<View> views = new ArrayList<View>();
		
		// reslist must already hold the 35 names, because getGridChildView slices that field: page
		// 1 gets ee_1 to ee_20, page 2 gets ee_21 to ee_35.
		View gv1 = getGridChildView(1);
		View gv2 = getGridChildView(2);
		views.add(gv1);
		views.add(gv2);
		reply_vPager.setAdapter(new ExpressionPagerAdapter(views));
		reply_moji.setOnClickListener(this);
		reply_moji_check.setOnClickListener(this);
		reply_theme_comm.setOnClickListener(this); 
		mReplyBack.setOnClickListener(this);
		reply_sent.setOnClickListener(this);
		reply_name.setOnClickListener(this); 
		// The first page is requested before the adapter exists, but AsyncTask delivers
		// onPostExecute on the main thread after initView returns, so adapter is set by then.
		launchThread(cursor, entity.getId());
		// The adapter also receives the comment box and send button, so its rows can act on the
		// same input.
		adapter=new ReplyAdapters(lists,ReplyActivity.this,reply_theme_comm,reply_sent,entity);
		listview.setAdapter(adapter); 
		cp.dismiss();
	}
	/**
	 * 获取表情
	 */
	public List<String> getExpressionRes(int getSum) {
		// Builds names ee_1 through ee_getSum in order; for 35 that is 35 names, and 0 gives an
		// empty list.
		List<String> reslist = new ArrayList<String>();
		for (int x = 1; x <= getSum; x++) {
			String filename = "ee_" + x;
			reslist.add(filename);
		}
		return reslist;

	}

	/**
	 * 获取表情
	 */
	private View getGridChildView(int i) {

		View view = LayoutInflater.from(this).inflate(
				R.layout.expression_gridview, null);
		GridView gv = (GridView) view.findViewById(R.id.gridview);
		List<String> list = new ArrayList<String>();
		// Page 1 takes indexes 0 to 19 (20 names), and page 2 takes 20 to the end (15 of 35). Any
		// other i gets only the delete key, and every page ends with "delete_expression", so the
		// pages hold 21 and 16 cells.
		if (i == 1) {
			List<String> list1 = reslist.subList(0, 20);
			list.addAll(list1);

		} else if (i == 2) {
			list.addAll(reslist.subList(20, reslist.size()));
		}
		list.add("delete_expression");
		final ExpressionAdapter expressionAdapter = new ExpressionAdapter(this,1, list);
		gv.setAdapter(expressionAdapter);
		gv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The tapped cell's name, either an expression name or the delete key.
				String filename = expressionAdapter.getItem(position);
				try {
					
				
				if (filename != "delete_expression") { // 不是删除键，显示表情
					// 这里用的反射，所以混淆的时候不要混淆SmileUtils这个类
					Class clz = Class
							.forName("com.belrilor.ixuehao.message.utils.SmileUtils");
					// Reads the public static String field of SmileUtils named after the cell. Its
					// value is converted to a spannable with the smiley image and appended at the
					// end of the text, not at the cursor. Any reflection failure falls into the
					// empty catch and the tap does nothing.
					Field field = clz.getField(filename);
					reply_theme_comm.append(SmileUtils.getSmiledText(ReplyActivity.this,
							(String) field.get(null)));
				} else { // 删除文字或者表情
					if (!TextUtils.isEmpty(reply_theme_comm.getText())) {

						int selectionStart = reply_theme_comm.getSelectionStart();// 获取光标的位置
						// With the cursor at position 0 there is nothing before it to delete.
						if (selectionStart > 0) {
							String body = reply_theme_comm.getText().toString();
							// Only the text before the cursor is inspected, so a smiley after the
							// cursor is never removed.
							String tempStr = body.substring(0, selectionStart);
							int i = tempStr.lastIndexOf("[");// 获取最后一个表情的位置
							if (i != -1) {
								// If the text from the last "[" up to the cursor is a known smiley
								// key, the whole token is deleted in one step. For example, in
								// "ab[k]" with the cursor at 5, indexes 2 to 5 are removed if
								// "[k]" is a key; otherwise only the character before the cursor
								// goes.
								CharSequence cs = tempStr.substring(i,
										selectionStart);
								if (SmileUtils.containsKey(cs.toString()))
									reply_theme_comm.getEditableText().delete(i,
											selectionStart);
								else
									reply_theme_comm.getEditableText().delete(
											selectionStart - 1, selectionStart);
							} else {
								// No "[" before the cursor means plain text, so one character is
								// removed.
								reply_theme_comm.getEditableText().delete(
										selectionStart - 1, selectionStart);
							}
						}
					}
				}
			}catch (Exception e) {
				 
			}
			}
		});
		return view;
	}
	@Override
	public void onClick(View v) {
		// All clickable views in this screen, including the header's reply button, share this
		// listener and are told apart by id.
		switch (v.getId()) {
		case R.id.reply_back:
			// Both the back text and the theme bar just close this screen through AppManager.
			AppManager.getAppManager().finishActivity();
			break;

		case R.id.reply_theme:
			AppManager.getAppManager().finishActivity();
			break;
		case R.id.reply_name:
			// Opens the topic detail for this reply's circle and topic, then closes this screen.
			Intent intent=new Intent(ReplyActivity.this, ThemeDetailActivity.class);
			intent.putExtra("circleID", entity.getCircle_id());
			intent.putExtra("topicsID", entity.getTopic_id());
			startActivity(intent);
			AppManager.getAppManager().finishActivity();
			break;
		case R.id.reply_moji:
			// Opens the emoji panel and swaps the toggle icons; the keyboard is hidden so it does
			// not cover the panel.
			reply_more.setVisibility(View.VISIBLE);
			reply_moji.setVisibility(View.INVISIBLE);
			reply_moji_check.setVisibility(View.VISIBLE);
			reply_theme_ll_face_container.setVisibility(View.VISIBLE);
			hideKeyboard();
			break;
		case R.id.reply_moji_check:
			// Closes the emoji panel and restores the plain icon.
			reply_moji.setVisibility(View.VISIBLE);
			reply_moji_check.setVisibility(View.INVISIBLE);
			reply_theme_ll_face_container.setVisibility(View.GONE);
			reply_more.setVisibility(View.GONE);
			
			break;
		case R.id.reply_sent:
			if( (lists.size()>0&&lists!=null)||(reply_theme_comm.getText().toString()==null||"".equals(reply_theme_comm.getText().toString()))||!reply_theme_comm.getHint().equals("说点什么吧")){

			}else{
				createFloot();
			}
			break;
		case R.id.reply_theme_comm:
			// Tapping the input box closes the emoji panel so the keyboard can take its place.
			reply_more.setVisibility(View.GONE);
			reply_theme_ll_face_container.setVisibility(View.GONE);
			reply_moji.setVisibility(View.VISIBLE);
			reply_moji_check.setVisibility(View.GONE);
			break;
		case R.id.reply_head_reply:
			// Empties the box, restores the default hint, and shows the keyboard on it for a new
			// nested reply.
			reply_theme_comm.setText("");
			reply_theme_comm.setHint("说点什么吧");
			setKeyboard();
			reply_theme_comm.requestFocus();
			break;
		}

	}
   /**
    * 添加头布局
    */
	private View addHead(){
		// Stores the header in the shared field view, which addFooterBaseView also overwrites.
		view=LayoutInflater.from(this).inflate(R.layout.activity_reply_head, null);
		reply_head_image= (ImageView) view.findViewById(R.id.reply_head_image);
		reply_head_headimage= (ImageView) view.findViewById(R.id.reply_head_headimage);
		reply_head_username= (TextView) view.findViewById(R.id.reply_head_username);
		reply_head_usersex= (ImageView) view.findViewById(R.id.reply_head_usersex);
		reply_head_usermark=(ImageView)view.findViewById(R.id.reply_head_usermark);
		reply_head_floor= (TextView) view.findViewById(R.id.reply_head_floor);
		reply_head_school= (TextView) view.findViewById(R.id.reply_head_school);
		reply_head_date= (TextView) view.findViewById(R.id.reply_head_date);
		reply_head_text= (TextView) view.findViewById(R.id.reply_head_text);
		reply_head_reply= (ImageView) view.findViewById(R.id.reply_head_reply);
		ImageLoader.getInstance().displayImage(entity.getIcon(), reply_head_headimage, Config.headOptions);
		// A null picture array hides the image; otherwise only the first picture is loaded.
		if(entity.getPics()==null){
			reply_head_image.setVisibility(View.GONE);	
		}else {
			reply_head_image.setVisibility(View.VISIBLE);
			if(entity.getPics().length ==0 || entity.getPics()==null){
				
			}else {
				ImageLoader.getInstance().displayImage(entity.getPics()[0].getUrl(), reply_head_image, Config.headOptions);
			}
		}

		reply_head_username.setText(nickName);
		// 1 selects the male icon and 0 the female icon; any other value leaves the background
		// unset.
		if(entity.getSex()==1){
			reply_head_usersex.setBackgroundResource(R.drawable.sex_man);
		}else if(entity.getSex()==0){
			reply_head_usersex.setBackgroundResource(R.drawable.ex_women);
		}
		// creator comes from the intent extra; if that extra is missing this equals call throws.
		if(creator.equals(entity.getCreator())){
			reply_head_usermark.setVisibility(View.VISIBLE);
		}else {
			reply_head_usermark.setVisibility(View.GONE);
		}
		reply_head_floor.setText(entity.getFloor()+"楼");
		reply_head_school.setText(entity.getSchool());
		// updated_at is parsed as epoch milliseconds; a non-numeric value throws
		// NumberFormatException here.
		long createdTime = Long.parseLong(entity.getUpdated_at());
		java.sql.Date dat = new java.sql.Date(createdTime);
		GregorianCalendar gc = new GregorianCalendar();
		gc.setTime(dat);
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		String sb = format.format(gc.getTime());
		// Drops the first two characters of the yyyy-MM-dd string, leaving a two-digit year in
		// yy-MM-dd form.
		sb=sb.substring(2, sb.length());
		reply_head_date.setText(sb);
		// Content is rendered with smiley codes turned into images.
		Spannable span=SmileUtils.getSmiledText(ReplyActivity.this, entity.getContent());
		reply_head_text.setText(span, BufferType.SPANNABLE);
		reply_head_reply.setOnClickListener(this);
		reply_head_image.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {

				// Without pictures the tap is ignored, so the detail screen is never opened with
				// an empty list.
				if(entity.getPics()==null || entity.getPics().length==0){
					return;
				}
				// The image viewer gets a one-item URL list and starts at page 0.
				Intent intent=new Intent(ReplyActivity.this, ImageDetailsActivity.class);
				List<String> pics=new ArrayList<String>();
				pics.add(entity.getPics()[0].getUrl());
				Bundle bundle=new Bundle();
				bundle.putStringArrayList("url", (ArrayList<String>) pics);
				bundle.putInt("page", 0);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		reply_head_headimage.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {

				// Opens the profile of the reply's creator, passed as "otherPhone"; the username
				// tap below does the same.
				Intent intent=new Intent(ReplyActivity.this, AttentionActivity.class);
				intent.putExtra("otherPhone", entity.getCreator());
				startActivity(intent);
				
			}
		});
		reply_head_username.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {

				Intent intent=new Intent(ReplyActivity.this, AttentionActivity.class);
				intent.putExtra("otherPhone", entity.getCreator());
				startActivity(intent);
				
			}
		});
		return view;
	}
	/**
	 * list加载更多布局
	 */
	protected View addFooterBaseView() {
		// Inflates the load-more footer, keeps its parts in public fields, and overwrites the
		// shared view field.
		view = getLayoutInflater().inflate(R.layout.pull_to_load_footer, null);
		pull_to_load_footer_content = (LinearLayout) view
				.findViewById(R.id.pull_to_load_footer_content);
		pull_to_load_footer_progressbar = (ProgressBar) view
				.findViewById(R.id.pull_to_load_footer_progressbar);
		pull_to_load_footer_hint_textview = (TextView) view
				.findViewById(R.id.pull_to_load_footer_hint_textview);
		return view;
	}
	/**
	 * 初始化listview
	 */
	private void initListview(){
			
		// Appends the freshly parsed page to the displayed rows. Both pull directions end here,
		// which also stops the refresh spinner.
		if(list != null && list.size()>0){
			lists.addAll(list);
		}
	adapter.notifyDataSetChanged();
	pull_reply_listview.onRefreshComplete();
	}
   /**
    * 获取回贴数据
    */
	private void launchThread(long cursor, int id) {
		// A new task is made on every call because an AsyncTask instance can run only once.
		replyTask = new ReplyTask();
		StringBuilder builder = new StringBuilder(
				AppContacts.url("http://203.0.113.10:8888//social_circle/topics/replys/"));
		// For example, id 42 with cursor 0 appends "42/replys?order=a&cursor=0&page_size=10",
		// asking for 10 replies per page.
		builder.append(id + "/replys?order=a&cursor=");
		builder.append(cursor + "&page_size=10");
		replyTask.execute(new String[] { builder.toString() });
	}
	/**
	 * 创建楼中楼 
	 */
	private void createFloot(){
		CreateReplyEntity createReplyEntity=new CreateReplyEntity();
        // The body carries the reply id, the logged-in user's phone, and the box text; fastjson
        // serializes it and it is sent as UTF-8 JSON.
        createReplyEntity.setId(entity.getId());
        createReplyEntity.setCreator(UserUtils.getInstance(ReplyActivity.this).getPhone());
        createReplyEntity.setContent(reply_theme_comm.getText().toString());
        StringEntity stringEntity;
		try {
			stringEntity = new StringEntity(JSON.toJSON(createReplyEntity).toString(), "utf-8");
			HttpUtils.post(this, AppContacts.url("http://203.0.113.10:8888//social_circle/topics/replys/replys/lz"),  initHeader(),
					"application/json", stringEntity,
					new JsonHttpResponseHandler(){
				
					public void onSuccess(int statusCode, Header[] headers,
						 JSONObject response) {
				 super.onSuccess(statusCode, headers, response);
				 // On success the box is cleared and message 1 is sent to the handler, which
				 // reloads the list from the first page.
				 if (JsonLoginRegiste.isSuccess(response)) {
					 reply_theme_comm.setText("");
						 showToast("回复成功!");
						 handler.sendEmptyMessage(1);
						 hideKeyboard();
						
				  }else {
					 try {
						// errno 300007 gets its own toast and other errors use the server message;
						// a missing errno throws JSONException, which is caught with no toast.
						if(response.getString("errno").equals("300007")){
							 showToast("话题不存在");
						 }else {
							 showToast(JsonLoginRegiste.getError(response));
						 }	
					} catch (JSONException e) {

						e.printStackTrace();
					}		

				}
					 
				}
			});
		} catch (UnsupportedEncodingException e1) {

			e1.printStackTrace();
		}
	
	
	}
	/**
	 * 显示软键盘
	 */
	private void setKeyboard() {
	InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	reply_theme_comm.requestFocus();
	imm.showSoftInput(reply_theme_comm, 0);
	}
	/**
	 * 隐藏软键盘
	 */
	private void hideKeyboard() {
		// Hides the keyboard only when the window's input mode is not already hidden and some view
		// has focus, since the focused view's window token is needed.
		if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
			if (getCurrentFocus() != null)
				manager.hideSoftInputFromWindow(getCurrentFocus()
						.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) { 
        // Back while the emoji panel is open only closes the panel and returns false, so the
        // activity stays; otherwise the default back handling runs.
        if ((keyCode == KeyEvent.KEYCODE_BACK )&&(reply_moji_check.getVisibility() == View.VISIBLE)) { 
            	reply_more.setVisibility(View.GONE); 
            	reply_theme_ll_face_container.setVisibility(View.GONE);
        		reply_moji.setVisibility(View.VISIBLE); 
        		reply_moji_check.setVisibility(View.GONE);
                return false; 
        } else return super.onKeyDown(keyCode, event); 
	}
	/**
	 * 下拉
	 */
	@Override
	public void onPullDownToRefresh(
			PullToRefreshBase<ListView> refreshView) {
	// Pull-down clears the buffer and the shown rows at once, so old rows disappear before the
	// request, then reloads from cursor 0.
	if(list != null || list.size()!=0){
		list.clear();
	}	
	if(lists != null || lists.size()!=0){
			lists.clear();
			adapter.notifyDataSetChanged();
		}
	cursor=0l;
	launchThread(cursor, entity.getId());
		
	}
	/**
	 * 上拉
	 */
	@Override
	public void onPullUpToRefresh(
			PullToRefreshBase<ListView> refreshView) {
	// Pull-up keeps the shown rows and requests the page after the stored cursor, so new rows are
	// appended.
	if(list != null || list.size()!=0){
			list.clear();
		}	
	launchThread(cursor, entity.getId());
	}
	/**
	 * Message 1, sent after a successful post, repeats the pull-down reset: cursor 0, empty lists,
	 * reload.
	 */
	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if(msg.what==1){
			Log.i("", "开始刷新界面。。。");
				cursor=0l;
				if(list != null || list.size()!=0){
					list.clear();
				}	
				if(lists != null || lists.size()!=0){
					lists.clear();
				}
				adapter.notifyDataSetChanged();
				
				launchThread(cursor, entity.getId());
			}
		};
	};
    /**
     * Fetches the topic JSON on a background thread and returns the body only for status 200; null
     * otherwise.
     */
    class MyTask extends AsyncTask<String, Void, String>{

		@Override
		protected String doInBackground(String... params) {
			HttpClient client=new DefaultHttpClient();
			HttpGet get=new HttpGet(params[0]);
			get.addHeader("Content-Type", "application/json");
			
			try {
				HttpResponse response=client.execute(get);
				if(response.getStatusLine().getStatusCode()==200){
					return EntityUtils.toString(response.getEntity(),"utf-8");
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				// The connection manager is shut down in finally, on both the success and the
				// error paths.
				client.getConnectionManager().shutdown();
			}
			return null;
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if(result!=null){
				try {
					JSONObject object=new JSONObject(result);

				// Only the title is used; a parse error is logged and the field keeps its old
				// text.
				reply_name.setText(object.getString("title"));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
		}

	}
	/**
	 * Fetches one page of nested replies in the background; on the main thread it parses the page
	 * into list and shows it.
	 */
	class ReplyTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... uri) {
			HttpClient httpClient = new DefaultHttpClient();
			HttpGet getRequest = new HttpGet(uri[0]);
			getRequest.addHeader("Content-Type", "application/json");
			HttpResponse r;
			try {
				r = httpClient.execute(getRequest);
				if (r.getStatusLine().getStatusCode() == 200) {
					String strResult = EntityUtils.toString(r.getEntity(),
							"utf-8");
					return strResult;
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				httpClient.getConnectionManager().shutdown();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// A null body (non-200 or an I/O error) only stops the spinner; rows and cursor stay
			// unchanged.
			if(result==null){
				pull_reply_listview.onRefreshComplete();
			}else {
			JSONObject jsonObject;
			try {
				Log.i("result", "reply"+result);
				jsonObject = new JSONObject(result);
				// The server's cursor replaces the stored one, and the next pull-up sends it back.
				cursor = jsonObject.getLong("cursor");
				JSONArray array = jsonObject.getJSONArray("results");
				// Each field is read with getInt/getString, which throw on a missing key. That
				// jumps to the catch, where the entries already added are still shown by
				// initListview.
				for (int i = 0; i < array.length(); i++) {
					// This local entity shadows the header reply field within the loop.
					Reply_ReplysEntity entity=new Reply_ReplysEntity();
					JSONObject topic = array.getJSONObject(i);
					entity.setId(topic.getInt("id"));
					entity.setCircle_id(topic.getInt("circle_id"));
					entity.setTopic_id(topic.getInt("topic_id"));
					entity.setReply_id(topic.getInt("reply_id"));
					entity.setReply_to_id(topic.getInt("reply_to_id"));
					entity.setCreator(topic.getString("creator"));
					entity.setSex(topic.getInt("sex"));
					entity.setIcon(topic.getString("icon"));
					entity.setSchool(topic.getString("school"));
					entity.setContent(topic.getString("content"));
					entity.setReply_to(topic.getString("replys_to"));
					entity.setReply_to_sex(topic.getInt("replys_to_sex"));
					entity.setReply_to_school(topic.getString("replys_to_school"));
					entity.setReply_to_icon(topic.getString("replys_to_icon"));
					entity.setReply_type(topic.getString("replys_type"));
					entity.setCreated_at(topic.getString("created_at"));
					entity.setUpdated_at(topic.getString("updated_at"));

				    list.add(entity);
					  
				}
				// An empty page leaves the rows as they were and shows a no-more-data toast.
				if(list.size()==0){
			    	Toast.makeText(ReplyActivity.this, "没有更多数据", Toast.LENGTH_SHORT).show();
			    }
				initListview();
			} catch (JSONException e) {
				initListview();
				
				e.printStackTrace();
			}
			}
			
		}

	}
}
