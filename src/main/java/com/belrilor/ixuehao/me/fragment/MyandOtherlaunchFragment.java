/*
 * Shows a pull-to-refresh list of the activities started by the given phone number, fetched from
 * the server one page at a time. initView sets up the list and starts the first load. MyTask
 * downloads a page in the background, then on the UI thread appends the parsed results to the list
 * the adapter shows and advances page_num. Pulling down clears the list and reloads from page 1,
 * and pulling up fetches the next page. The interest ids are loaded by InterestLoader once, after
 * the first page that parses.
 */
package com.belrilor.ixuehao.me.fragment;
import com.belrilor.ixuehao.activity.contants.AppContacts;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.belrilor.ixuehao.R;
import com.belrilor.ixuehao.activity.adapter.ActivityAdapter;
import com.belrilor.ixuehao.activity.bean.ActivityDetailsFastBean;
import com.belrilor.ixuehao.activity.ui.NewActivityDetails;
import com.belrilor.ixuehao.activity.utils.InterestLoader;
import com.belrilor.ixuehao.utils.UserUtils;
import com.belrilor.ixuehao.widget.ColaProgress;
import com.belrilor.ixuehao.widget.pulltorefresh.PullToRefreshBase;
import com.belrilor.ixuehao.widget.pulltorefresh.PullToRefreshListView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyandOtherlaunchFragment extends Fragment implements PullToRefreshBase.OnRefreshListener2<ListView>{
	private View rootView;
	/**
	 * activityList holds only the latest parsed page and is replaced on each result. activityLists
	 * gathers every page and backs the adapter, so it is only ever cleared or appended to, never
	 * reassigned.
	 */
	private List<ActivityDetailsFastBean> activityList,activityLists;
	private String myPhone;
	PullToRefreshListView me_launch_listview;
	private ListView listview;
	/**
	 * Next page to request: it starts at 1, is reset to 1 on pull-down, and is advanced by
	 * onPostExecute after each response that parses.
	 */
	private int page_num = 1;
	private String mDataUrl = null;
	private ColaProgress cp;
	private List<Integer> mInterestList = null; // 标志是否喜欢
	private ActivityAdapter adapter;
	/**
	 * Set to true only after InterestLoader returns a non-null result, so a failed load is tried
	 * again with the next page.
	 */
	private boolean isAddInterest = false;
	public View view;

	public MyandOtherlaunchFragment() {
		super();
	}
	
	
	/**
	 * The phone goes into the argument bundle as well, so onCreate can restore it when the system
	 * recreates the fragment through the no-argument constructor.
	 */
	public MyandOtherlaunchFragment(String myPhone) {
		super();
		this.myPhone = myPhone;
		Bundle args = new Bundle();
		args.putString("myPhone", myPhone);
		setArguments(args);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			myPhone = getArguments().getString("myPhone");
		}
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is kept for reuse. It is first detached from its old parent, because a
		// view that still has a parent cannot be added to a new container.
		if(rootView == null){
			rootView=inflater.inflate(R.layout.activity_melaunchactivity, null);
			initView(rootView);
		}else{  
            ViewGroup parent = (ViewGroup) rootView.getParent();  
            if(parent!=null){  
                parent.removeView(rootView);  
            }  
        }  
		return rootView;
	}
	
	public LinearLayout pull_to_load_footer_content;
	public ProgressBar pull_to_load_footer_progressbar;
	public TextView pull_to_load_footer_hint_textview;
	private void initView(View V) {
		me_launch_listview = (PullToRefreshListView) V.findViewById(R.id.me_launch_listview);
		listview = me_launch_listview.getRefreshableView();//获取listview
		listview.setFooterDividersEnabled(false);
		listview.setHeaderDividersEnabled(false);
		listview.setDividerHeight(0);
		registerForContextMenu(listview);
		me_launch_listview.setMode(PullToRefreshBase.Mode.BOTH);		
		me_launch_listview.setOnRefreshListener(this);// 添加了下拉监听器
		activityList = new ArrayList<ActivityDetailsFastBean>();
		activityLists = new ArrayList<ActivityDetailsFastBean>();
		//添加喜欢信息配置
		mInterestList = new ArrayList<Integer>();
		
		// The load is asynchronous and its onPostExecute runs on the UI thread after initView
		// returns, so the adapter created below exists by the time results arrive.
		getActivityList();
		adapter = new ActivityAdapter(getActivity(), activityLists, mInterestList);
		listview.setAdapter(adapter);
		//给listview添加监听事件
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {



			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position is reduced by one before indexing activityLists, so list row 1 maps to
				// the first loaded activity.
				if(UserUtils.getInstance(getActivity()).getPhone().equals(activityLists.get(position-1).getStarter())){
					Intent intent = new Intent(getActivity(),NewActivityDetails.class);
					intent.putExtra("id", activityLists.get(position-1).getId());
					startActivity(intent);
				}else{
					Intent intent = new Intent(getActivity(),NewActivityDetails.class);
					intent.putExtra("id", activityLists.get(position-1).getId());
					startActivity(intent);
				}
			}
		});
	}
	
	
	private void getActivityList(){
		// The URL ends in page_num=, so the current page number is appended when the task runs;
		// with page_num 3 the request asks for page 3.
		mDataUrl = AppContacts.url("http://203.0.113.10:8888/search_fast?starter=") + myPhone + "&page_num=";
		MyTask myTask = new MyTask();
		myTask.execute(mDataUrl + page_num);
	}
	/**
	 * 下拉显示最新
	 */
	private PullToRefreshBase.OnRefreshListener<ListView> onRefreshListener = new PullToRefreshBase.OnRefreshListener<ListView>() {

		@Override
		public void onRefresh(final PullToRefreshBase<ListView> refreshView) {
			pull_to_load_footer_content.setVisibility(View.GONE);
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
							if (!(activityList != null || activityList.size() != 0)) {
							} else {
 							
								activityList.clear();
							}
							if (!(activityLists != null || activityLists.size() != 0)) {
							} else {
 							
								activityLists.clear();
							}

						page_num = 1;
						getActivityList();
						me_launch_listview.onRefreshComplete();
				}
			}, 1000);
		}
	};
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
		}
	};
	
	
	/**
	 * 上拉加载更多
	 */
	private PullToRefreshBase.OnLastItemVisibleListener onLastItemVisibleListener = new PullToRefreshBase.OnLastItemVisibleListener() {
		
		@Override
		public void onLastItemVisible() {
			pull_to_load_footer_content.setVisibility(View.VISIBLE);
			page_num++;
			getActivityList();
			pull_to_load_footer_content.setVisibility(View.GONE);
		}
	};
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// The else branch runs whenever the list is non-null, so both lists are cleared and the
		// adapter is notified, which removes the old rows before page 1 is reloaded.
		if (!(activityList != null || activityList.size() != 0)) {
		} else {

			activityList.clear();
		}
		if (!(activityLists != null || activityLists.size() != 0)) {
		} else {

			activityLists.clear();
			adapter.notifyDataSetChanged();
		}
		page_num = 1;
		getActivityList();
	}


	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// page_num is not changed here because onPostExecute already advanced it. Once page 1 has
		// loaded, page_num is 2, so this requests page 2.
		getActivityList();
	}

	
	
	
	class MyTask extends AsyncTask<String, Void, String>{
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected String doInBackground(String... arg0) {
			HttpClient client = new DefaultHttpClient();
			HttpGet get = new HttpGet(arg0[0]);
			try {
				HttpResponse response = client.execute(get);
				// Only a 200 response yields a body, decoded as UTF-8 when the entity names no
				// charset. Any other status or an I/O error returns null.
				if(response.getStatusLine().getStatusCode()==200){
					return EntityUtils.toString(response.getEntity(), "utf-8");
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return null;
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			
			// A null result skips parsing, but the dialog and the refresh indicator below are
			// still closed, so the list does not stay in the refreshing state.
			if(result!=null){
				try {
					JSONObject json = new JSONObject(result);
					activityList.clear();
						JSONArray array = json.getJSONArray("results");
						activityList=com.alibaba.fastjson.JSONArray.parseArray(array.toString(), ActivityDetailsFastBean.class);
						// An empty page shows the toast only while the host activity is attached
						// and not finishing. page_num is still incremented below.
						if(activityList.size()==0) {
							  if (null != getActivity() && !getActivity().isFinishing()) {
				                    Toast.makeText(getActivity(), "没有更多数据", Toast.LENGTH_SHORT).show();  
				                }  
						}
						// Appending keeps the earlier pages visible and leaves the adapter's list
						// object unchanged.
						activityLists.addAll(activityList);
						page_num++;

					if (!isAddInterest) {
						InterestLoader.loadInterest(getActivity(), new InterestLoader.InterestListener() {

							@Override
							public void OnCompleted(List<ActivityDetailsFastBean> result) {
								if (result == null) {
									adapter.notifyDataSetChanged();
									return;
								}

								for (ActivityDetailsFastBean b : result) {
									mInterestList.add(b.getId());
								}
								adapter.notifyDataSetChanged();
								isAddInterest = true;
							}
						});
					} else {
						adapter.notifyDataSetChanged();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			if(cp!=null&&cp.isShowing()){
				cp.dismiss();
			}
			me_launch_listview.onRefreshComplete();
		}
	
	}
}
