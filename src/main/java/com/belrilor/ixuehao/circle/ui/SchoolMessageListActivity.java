/*
 * Lists the user's school messages (forwards, replies and likes) merged into one newest-first
 * list, and can clear them on the server. onCreate builds a cursor-paged URL from the stored
 * school and phone and reads how many messages are new. initView adds a hidden "more" footer,
 * setAdapter binds the adapter to shared lists, and initData fetches a page, merges and sorts it
 * into tempMap, then shows only the newest rows. A footer click appends the remaining rows from
 * that same tempMap, so it depends on the last load's tempMap and isNewCount. The clear button
 * deletes every message after confirmation and empties the shared lists on success.
 */
package com.belrilor.ixuehao.circle.ui;
import com.belrilor.ixuehao.activity.contants.AppContacts;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;

import com.belrilor.ixuehao.R;
import com.belrilor.ixuehao.activity.http.HttpUtils;
import com.belrilor.ixuehao.base.BaseActivity;
import com.belrilor.ixuehao.circle.adapter.SchoolMessageListAdapter;
import com.belrilor.ixuehao.circle.entity.SchoolMessageEntity;
import com.belrilor.ixuehao.circle.entity.SchoolMessageForwardsEntity;
import com.belrilor.ixuehao.circle.entity.SchoolMessageLikesEntity;
import com.belrilor.ixuehao.circle.entity.SchoolMessageReplysEntity;
import com.belrilor.ixuehao.utils.AppManager;
import com.belrilor.ixuehao.utils.T;
import com.belrilor.ixuehao.utils.UserUtils;
import com.belrilor.ixuehao.widget.ColaProgress;
import com.belrilor.ixuehao.widget.CustomDialog;
import com.belrilor.ixuehao.widget.pulltorefresh.PullToRefreshBase;
import com.belrilor.ixuehao.widget.pulltorefresh.PullToRefreshListView;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.ResponseHandlerInterface;

import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * 学校消息
 * </P>
 */
public class SchoolMessageListActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener2<ListView> {
	private PullToRefreshListView mSchoolMessageLv = null; // 消息列表
	private ListView mChildSchoolMessageLv = null; // 子列表
	private ImageButton mSchoolMessageBackBtn = null;// 返回按钮
	private Button mSchoolMessageClearBtn = null; // 设置清空按钮
	private SchoolMessageListAdapter mSchoolMessageListAdapter = null;
	
	/**
	 * Shared with the adapter: appended to on each load and cleared after a successful clear.
	 */
	private List<SchoolMessageForwardsEntity> mSchoolMessageForwardsList = null;
	private List<SchoolMessageReplysEntity> mSchoolMessageReplysList = null;
	private SchoolMessageEntity mSchoolMessageEntity = null;
	
	
	/**
	 * Results of the latest load only; each load overwrites them.
	 */
	private List<SchoolMessageForwardsEntity> tempForwardsList;
	private List<SchoolMessageReplysEntity> tempReplysList;
	private List<SchoolMessageLikesEntity> tempLikesList;
	/**
	 * Each row map holds "create" (a timestamp), "type" (0 forward, 1 reply, 2 like) and "bean"
	 * (the entity); the footer click reads the rows that were held back from here.
	 */
	private List<Map<Object, Object>> tempMap;
	
	
	private String mDataUrl = null;//  数据链接
	private String school  = null;
	private String phone  = null;
	/**
	 * Starts at 0 and is replaced by the response's "cursor" after each successful load; the next
	 * request appends it to mDataUrl.
	 */
	private long cursor = 0;
	/**
	 * The rows the adapter actually shows: a leading slice of tempMap until the footer is clicked.
	 */
	private List<Map<Object, Object>> mDataMap = null; //最终的数据集合
	
	private ColaProgress colaProgress = null;
	
	private View mBottomMoreView = null;
	/**
	 * How many of the newest rows to show before the footer; 0 means show everything.
	 */
	private int isNewCount = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_school_message_list);
		
		school = UserUtils.getInstance(this).getSchool();
		phone = UserUtils.getInstance(this).getPhone();
		
		// The URL ends with "?cursor=" so initData only has to append the number, e.g. cursor 0
		// requests "...?cursor=0".
		mDataUrl =  AppContacts.url("http://203.0.113.10:8888/school/")+ school + "/mymsgnew/" + phone + "?cursor=";
		// The "isnew" extra is a long defaulting to 0; it is turned into text and parsed as an
		// int, so a value outside int range throws NumberFormatException here.
		isNewCount = Integer.parseInt(getIntent().getLongExtra("isnew", 0) + "");
		initView();
	}

	private void initView() {
		mSchoolMessageLv = (PullToRefreshListView) findViewById(R.id.activity_school_message_list_lv); // 绑定布局文件中的ListView列表
		mSchoolMessageBackBtn = (ImageButton) findViewById(R.id.activity_school_message_list_back); // 默认返回按钮
		mSchoolMessageClearBtn = (Button) findViewById(R.id.activity_school_message_list_clear_btn); // 清空按钮
		
		mChildSchoolMessageLv = mSchoolMessageLv.getRefreshableView(); // 从ListView里面得到其内部的子ListView
		mChildSchoolMessageLv.setDividerHeight(0); // 不显示分割线
		mChildSchoolMessageLv.setFooterDividersEnabled(true);
		
		mSchoolMessageLv.setMode(PullToRefreshBase.Mode.DISABLED);// 初始不允许刷新和加载更多
		
		// The footer is added before the adapter is set and starts hidden; each load then either
		// shows it or removes it.
		mChildSchoolMessageLv.addFooterView(bottomMoreView()); // 加载尾部更多，默认隐藏
		setAdapter(); // 设置适配器
	}
	
	private void setAdapter() {
		mDataMap = new ArrayList<Map<Object,Object>>();
		
		mSchoolMessageForwardsList = new ArrayList<SchoolMessageForwardsEntity>();
		mSchoolMessageReplysList = new ArrayList<SchoolMessageReplysEntity>();
		
		mSchoolMessageListAdapter = new SchoolMessageListAdapter(this, mSchoolMessageForwardsList, mSchoolMessageReplysList, mDataMap);
		mChildSchoolMessageLv.setAdapter(mSchoolMessageListAdapter); // 设置适配器
		
		mSchoolMessageBackBtn.setOnClickListener(this); // 设置返回监听事件
		mSchoolMessageClearBtn.setOnClickListener(this); // 清空监听事件
		mSchoolMessageLv.setOnRefreshListener(this); // 刷新列表监听事件
		mChildSchoolMessageLv.setOnItemClickListener(this);
		
		initData(); // 初始化数据
	}
	
	private void initData() {
		// The progress dialog is dismissed in onFinish, which runs after both success and failure.
		colaProgress = ColaProgress.show(this, "", false, false, null);
		
		HttpUtils.get(mDataUrl + cursor, new JsonHttpResponseHandler("UTF-8") {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				if(response != null && !response.has("errno")) {
					
					try {
						// If "cursor" is missing, the previous cursor is kept and the rest of the
						// response is still processed.
						cursor = response.getLong("cursor");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					
					tempMap = new ArrayList<Map<Object,Object>>();
					// The whole response is parsed again with fastjson; its forwards, replies and
					// likes lists are iterated directly, so each must be non-null.
					mSchoolMessageEntity = com.alibaba.fastjson.JSONObject.parseObject(response.toString(), SchoolMessageEntity.class);
	
					tempForwardsList = mSchoolMessageEntity.getForwards();
					tempReplysList = mSchoolMessageEntity.getReplys();
					tempLikesList = mSchoolMessageEntity.getLikes();
					
					// Forwards and replies take their time from the inner object's updated_at, and
					// likes from getDate(), all stored under "create" so the sort below can
					// compare every kind the same way.
					for(int i = 0; i < tempForwardsList.size(); i++) {
						Map<Object, Object> map = new HashMap<Object, Object>();
						map.put("create", tempForwardsList.get(i).getForward().getUpdated_at());
						map.put("type", 0);
						map.put("bean", tempForwardsList.get(i));
						tempMap.add(map);
					}
					
					for(int i = 0; i < tempReplysList.size(); i++) {
						Map<Object, Object> map = new HashMap<Object, Object>();
						map.put("create", tempReplysList.get(i).getReply().getUpdated_at());
						map.put("type", 1);
						map.put("bean", tempReplysList.get(i));
						tempMap.add(map);
					}
					
					for(int i = 0; i < tempLikesList.size(); i++) {
						Map<Object, Object> map = new HashMap<Object, Object>();
						map.put("bean", tempLikesList.get(i));
						map.put("type", 2);
						// getDate() is turned into text, so the sort can call toString and
						// Long.parseLong on every "create"; any non-numeric value throws
						// NumberFormatException.
						map.put("create", tempLikesList.get(i).getDate()+"");
						tempMap.add(map);
					}
						
					// Bubble sort from newest to oldest: create values 5, 9, 7 end as 9, 7, 5.
					// Only a strict less-than swaps, so rows with equal times keep the order
					// forwards, replies, likes.
					for (int i = 0; i < tempMap.size() - 1; i++) {       //最多做n-1趟排序
		                for (int j = 0; j < tempMap.size() - i - 1; j++) { //对当前无序区间进行排序(j的范围逐步缩小)
		                    if (Long.parseLong(tempMap.get(j).get("create").toString()) < Long.parseLong(tempMap.get(j + 1).get("create").toString())) {   //把较小的值交换到后面，按时间从新到旧排列
		                        Map<Object, Object> map = tempMap.get(j);
		                        tempMap.set(j, tempMap.get(j+1));
		                        tempMap.set(j+1, map);
		                    }
		                }
		            }
					
					
					// Example: isNewCount 3 and 10 rows shows the newest 3 with the footer.
					// Clicking the footer appends the other 7. When isNewCount is 0 or equals the
					// row count or more, the footer is removed and everything shows at once.
					if(isNewCount < tempMap.size() && isNewCount != 0) {
						mBottomMoreView.setVisibility(View.VISIBLE);
					} else {
						mChildSchoolMessageLv.removeFooterView(mBottomMoreView);
					}
					
					// With 10 rows, isNewCount 3 adds rows 0 to 2; isNewCount 0 or 12 adds all 10;
					// isNewCount 10 takes subList(0, 10), which is also all of them.
					if(isNewCount > tempMap.size() || isNewCount == 0) {
						mDataMap.addAll(tempMap); // 把请求到的数据填充到相应集合中
					} else {
						mDataMap.addAll(tempMap.subList(0, isNewCount)); // 把请求到的数据填充到相应集合中
					}
					
					// Only forwards and replies go into the adapter's separate lists; likes reach
					// it solely through mDataMap.
					mSchoolMessageForwardsList.addAll(tempForwardsList);
					mSchoolMessageReplysList.addAll(tempReplysList);
					mSchoolMessageListAdapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onFinish() {
				super.onFinish();
				// Stops any refresh indicator that a pull-up started.
				mSchoolMessageLv.onRefreshComplete();
				if(colaProgress != null && colaProgress.isShowing()){
					colaProgress.dismiss();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				// On failure the lists stay as they were; the progress dialog is still closed in
				// onFinish.
				super.onFailure(statusCode, headers, throwable, errorResponse);
			}
			
		});
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Loads the next page with the stored cursor and appends it to what is already shown.
		initData();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(SchoolMessageListActivity.this, PostsActivity.class);
		// position - 1 maps the clicked row to mDataMap (position 1 is row 0); "type" decides
		// which entity class "bean" holds and which id is opened.
		if((Integer)mDataMap.get(position - 1).get("type") == 0) {
			SchoolMessageForwardsEntity mEntity = (SchoolMessageForwardsEntity)mDataMap.get(position - 1).get("bean");
			// A forward opens its forward_id; an id of 0 shows the "deleted" toast and returns
			// before the activity is started.
			intent.putExtra("id", Integer.parseInt(mEntity.getForward().getForward_id() + ""));
			if(Integer.parseInt(mEntity.getForward().getForward_id() + "") == 0) {
				T.showShort(SchoolMessageListActivity.this, "原帖已删除");
				return;
			}
		} else if((Integer)mDataMap.get(position - 1).get("type") == 1) {
			SchoolMessageReplysEntity mEntity = (SchoolMessageReplysEntity)mDataMap.get(position - 1).get("bean");
			// Replies, like likes below, open their topic's id, and treat 0 the same way.
			intent.putExtra("id", Integer.parseInt(mEntity.getTopic().getId() + ""));
			if(Integer.parseInt(mEntity.getTopic().getId() + "") == 0) {
				T.showShort(SchoolMessageListActivity.this, "原帖已删除");
				return;
			}
		} else if((Integer)mDataMap.get(position - 1).get("type") == 2) {
			SchoolMessageLikesEntity likes = (SchoolMessageLikesEntity)mDataMap.get(position - 1).get("bean");
			// Likes use the same deleted-post check as forwards and replies.
			intent.putExtra("id", Integer.parseInt(likes.getTopic().getId() + ""));
			if(Integer.parseInt(likes.getTopic().getId() + "") == 0) {
				T.showShort(SchoolMessageListActivity.this, "原帖已删除");
				return;
			}
		}
		
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId(); // 获取控件的ID
		if(id == mSchoolMessageBackBtn.getId()) { // 如果返回按钮被点击
			AppManager.getAppManager().finishActivity(); // 结束当前的Activity
		} else if(id == mSchoolMessageClearBtn.getId()) { // 清空
			
			CustomDialog.Builder  iBuilder = new CustomDialog.Builder(this); // 自定义对话框
			iBuilder.setMessage("确定清空消息");
			iBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() { // 确定按钮
				@Override
				public void onClick(final DialogInterface dialog, int which) { // 确定按钮被点击
					dialog.dismiss();
					// Sends a DELETE for all of this phone's messages with headers from
					// initHeader; this raw handler receives the HttpResponse in
					// sendResponseMessage, and every other callback does nothing.
					HttpUtils.delete(SchoolMessageListActivity.this,
								AppContacts.url("http://203.0.113.10:8888/school/")+ school + "/mymsg/" + phone,
								initHeader(), 
								new ResponseHandlerInterface() {
			
									@Override
									public void setUseSynchronousMode(boolean arg0) {
										
									}
			
									@Override
									public void setRequestURI(URI arg0) {
										
									}
			
									@Override
									public void setRequestHeaders(Header[] arg0) {
										
									}
			
									@Override
									public void sendSuccessMessage(int arg0, Header[] arg1,
											byte[] arg2) {
										
									}
			
									@Override
									public void sendStartMessage() {
										
									}
			
									@Override
									public void sendRetryMessage(int arg0) {
										
									}
			
									@Override
									public void sendResponseMessage(HttpResponse httpResponse) throws IOException {
										try {
											// The body is read as UTF-8 and parsed; list and toast
											// updates are posted through runOnUiThread.
											final JSONObject response = new JSONObject(EntityUtils.toString(httpResponse.getEntity(), "UTF-8"));
											runOnUiThread(new Runnable(){

												@Override
												public void run() {
													try {
														// Only a true "success" empties the shown rows and
														// the adapter's lists; a missing "success" key
														// throws JSONException, which is printed without a
														// toast.
														if(response.getBoolean("success")) {
															showToast("清空成功");
															mDataMap.clear();
															if(mSchoolMessageForwardsList != null) {
																mSchoolMessageForwardsList.clear();
															}
															
															if(mSchoolMessageReplysList != null) {
																mSchoolMessageReplysList.clear();
															}
															
															mSchoolMessageListAdapter.notifyDataSetChanged();
														} else {
															showToast("清空失败");
														}
													} catch (JSONException e) {
														e.printStackTrace();
													}
												}
												
											});
										} catch (ParseException e) {
											e.printStackTrace();
										} catch (JSONException e) {
											// A body that is not JSON shows the failure toast; a
											// ParseException is only printed.
											e.printStackTrace();
											runOnUiThread(new Runnable(){
												@Override
												public void run() {
													showToast("清空失败");
												}
											});
										}
									}
			
									@Override
									public void sendProgressMessage(int arg0, int arg1) {
										
									}
			
									@Override
									public void sendFinishMessage() {
										
									}
			
									@Override
									public void sendFailureMessage(int arg0, Header[] arg1,
											byte[] arg2, Throwable arg3) {
										
									}
			
									@Override
									public void sendCancelMessage() {
										
									}
			
									@Override
									public void onPreProcessResponse(ResponseHandlerInterface instance, HttpResponse response) {
										
									}
			
									@Override
									public void onPostProcessResponse(ResponseHandlerInterface instance, HttpResponse response) {
										
									}
			
									@Override
									public boolean getUseSynchronousMode() {
										// These getters return fixed defaults: asynchronous mode,
										// and no URI or headers.
										return false;
									}
			
									@Override
									public URI getRequestURI() {
										return null;
									}
									
									@Override
									public Header[] getRequestHeaders() {
										return null;
									}
					});
					
				}
			});
			iBuilder.setNegativeButton("取消", new DialogInterface.OnClickListener() {// 取消按钮
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			iBuilder.create().show(); // 显示对话框
		} else if(id == mBottomMoreView.getId()) {
			// The footer is removed first, so it cannot be clicked again and add the same rows
			// twice.
			mChildSchoolMessageLv.removeFooterView(mBottomMoreView);
			mDataMap.addAll(tempMap.subList(isNewCount, tempMap.size())); // 把请求到的数据填充到相应集合中
			mSchoolMessageListAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * The footer registers this activity as its click listener, so onClick recognises it by id; it
	 * stays GONE until a load shows it.
	 */
	private View bottomMoreView() {
		mBottomMoreView = LayoutInflater.from(this).inflate(R.layout.activity_school_message_bottom, null);
		mBottomMoreView.setFocusable(false);
		mBottomMoreView.setOnClickListener(this);
		mBottomMoreView.setVisibility(View.GONE);
		return mBottomMoreView;
	}
}
