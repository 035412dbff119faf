/*
 * Shows a paged, pull-to-refreshable list of the activities in which the phone number passed in
 * the fragment's arguments takes part. initView builds the list and starts the first request.
 * MyTask fetches one page over HTTP GET, parses its "results" array and appends the beans to
 * activityLists, the list the adapter displays. Pulling down clears everything and reloads from
 * page 1; pulling up asks for the next page. On the first non-empty page, interest IDs are loaded
 * once into mInterestList, which the adapter also reads.
 */
package com.belrilor.ixuehao.me.fragment;
import com.belrilor.ixuehao.activity.contants.AppContacts;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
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

//查看我和他人参加的活动
public class MyandOTherJoinFragment extends Fragment implements PullToRefreshBase.OnRefreshListener2<ListView>{
	public LinearLayout pull_to_load_footer_content;
	public TextView pull_to_load_footer_hint_textview;
	public ProgressBar pull_to_load_footer_progressbar;
	public View view;
	/** 上拉刷新加载 **/
	private PullToRefreshListView me_launch_listview;
	private ListView listview;
	//上拉加载的页码
	private int page_num = 1;
	private String mDataUrl = null;
	/**
	 * Holds only the most recently parsed page and is replaced on every response.
	 */
	private List<ActivityDetailsFastBean> activityList;
	/**
	 * Accumulates every loaded page. The adapter keeps this same list, so it is cleared and
	 * appended in place rather than reassigned.
	 */
	private List<ActivityDetailsFastBean> activityLists;
	private ActivityAdapter adapter;
	private ColaProgress cp;
	private String myPhone;
	/**
	 * Suppresses the "no more data" toast on the initial load; it becomes false once the first
	 * response is handled.
	 */
	private boolean first = true;
	private List<Integer> mInterestList;
	/**
	 * Ensures InterestLoader runs only once per fragment instance.
	 */
	private boolean isAddInterest = false;
	private View rootView;
	
	public MyandOTherJoinFragment() {
	}
	
	/**
	 * Stores the phone in the arguments too, so onCreate can restore it when the framework
	 * recreates the fragment through the no-argument constructor.
	 */
	public MyandOTherJoinFragment(String myPhone) {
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

		// The inflated view is cached and reused. It must first be detached from its previous
		// parent, because a view with a parent cannot be added to another container.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.activity_melaunchactivity, null);
			initView(rootView);
		} else {
			ViewGroup parent = (ViewGroup) rootView.getParent();
			if (parent != null) {
				parent.removeView(rootView);
			}
		}
		return rootView;
	}
	
private void initView(View view) {

		me_launch_listview = (PullToRefreshListView)view.findViewById(R.id.me_launch_listview);
		listview = me_launch_listview.getRefreshableView();
		listview.setHeaderDividersEnabled(false);
		listview.setFooterDividersEnabled(false);
		listview.setDividerHeight(0);
		registerForContextMenu(listview);
		// With BOTH, pulling down calls onPullDownToRefresh and pulling up calls
		// onPullUpToRefresh.
		me_launch_listview.setMode(PullToRefreshBase.Mode.BOTH);
		//设置上下拉刷新的事件监听
		me_launch_listview.setOnRefreshListener(this);

		activityList = new ArrayList<ActivityDetailsFastBean>();
		activityLists = new ArrayList<ActivityDetailsFastBean>();
		mInterestList = new ArrayList<Integer>();
		// The request is started before the adapter exists. onPostExecute runs later on the main
		// thread, after initView has returned and the adapter has been set.
		getActivityList();		
		 adapter = new ActivityAdapter(getActivity(), activityLists,mInterestList);
		 listview.setAdapter(adapter);
		 
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				
				String starter = UserUtils.getInstance(getActivity()).getPhone();
				// The click position counts header rows: with one header, position 1 maps to index
				// 0 of activityLists. Both branches open the same details screen with the activity
				// id.
				if(starter.equals(activityLists.get(arg2-1).getStarter())){
					//当前用户为活动发起者，跳转到活动详情界面
					Intent starterIntent = new Intent(getActivity(),NewActivityDetails.class);
					starterIntent.putExtra("id", activityLists.get(arg2-listview.getHeaderViewsCount()).getId());
					startActivity(starterIntent);
				}else{
					//正常跳转到活动详情界面
					Intent intent = new Intent(getActivity(),NewActivityDetails.class);
					intent.putExtra("id", activityLists.get(arg2-listview.getHeaderViewsCount()).getId());
					startActivity(intent);
				}
			}
		});	
	}
	

	private void getActivityList() {
		
		// The page number is appended at execute time, so with page_num 3 the request ends in
		// "&page_num=3".
		mDataUrl = AppContacts.url("http://203.0.113.10:8888/search_fast?participant=")+myPhone+"&page_num=";
		
		MyTask task = new MyTask();
		task.execute(mDataUrl+page_num);			
	}
	
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
	
		// Both lists are emptied and the adapter notified, so the list shows empty until page 1
		// reloads.
		if(activityList!=null || activityList.size()!=0){
			activityList.clear();
		}
		if(activityLists!=null || activityLists.size()!=0 ){
			activityLists.clear();
			adapter.notifyDataSetChanged();
		}
		page_num=1;
		getActivityList();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		
		// page_num already points at the first page not yet loaded.
		getActivityList();
	}

	
class MyTask extends AsyncTask<String, Void, String> {
		
		@Override
		protected void onPreExecute() {
			
			super.onPreExecute();

		}

		@Override
		protected String doInBackground(String... params) {
			
			HttpClient client = new DefaultHttpClient();
			HttpGet get = new HttpGet(params[0]);
			try {
				HttpResponse response = client.execute(get);
				// A non-200 status or an I/O error yields null, and onPostExecute then only ends
				// the refresh animation.
				if (response.getStatusLine().getStatusCode() == 200) {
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
			// If the fragment is detached, there is no context for toasts or the loader, so the
			// result is dropped.
			if (getActivity() == null) {
				return;
			}
			if (result != null) {
				// 解析json格式的数据
				JSONObject obj;
				try {
					obj = new JSONObject(result);

					//将列表的数据解析出来
					activityList.clear();
					JSONArray listJsonArr = obj.getJSONArray("results");
					activityList = com.alibaba.fastjson.JSONArray.parseArray(listJsonArr.toString(), ActivityDetailsFastBean.class);
					
					//若数据为空，提示没有更多数据并结束刷新
					if(activityList.size()==0){
						if(!first){
							Toast.makeText(getActivity(), "没有更多数据", Toast.LENGTH_SHORT).show();
						}
						me_launch_listview.onRefreshComplete();
						
					}else{
						activityLists.addAll(activityList);
						// For example, after page 1 is appended page_num becomes 2.
						page_num++;
						if(!isAddInterest){
							// On the first page, the adapter refresh waits for this callback,
							// which adds the interest IDs before notifying.
							InterestLoader.loadInterest(getActivity(), new InterestLoader.InterestListener() {
	    						
	    						@Override
	    						public void OnCompleted(List<ActivityDetailsFastBean> mInterestDatas) {
	    							if(mInterestDatas!=null){
	    								for (ActivityDetailsFastBean temp : mInterestDatas) {
	    	    							mInterestList.add(temp.getId());
	    	    						}
	    							}						
	    							adapter.notifyDataSetChanged();
	    						}
	    					});
	    					isAddInterest = true;	
						}else{
							adapter.notifyDataSetChanged();
						}
						me_launch_listview.onRefreshComplete();
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
			//若进度条弹出，则进度条消失
			if(cp!=null && cp.isShowing()){
				cp.dismiss();
			}

			// Called on every path, including null results and JSON errors, so the pull indicator
			// always stops.
			me_launch_listview.onRefreshComplete();	
			first = false;
		}
	}
	
}
