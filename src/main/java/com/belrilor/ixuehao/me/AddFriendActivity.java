/*
 * Add-friend hub: a list of four fixed entries built from two parallel arrays, plus a search row
 * and a back button. The search row opens AddAttentionActivity, and list positions 0 to 3 open
 * ContactActivity, MipcaActivityCapture, OncreateGroupActivity or SameSchoolActivity. Group
 * creation needs network access and a stored phone number; without them a toast or the login
 * dialog is shown instead.
 */
package com.belrilor.ixuehao.me;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.belrilor.ixuehao.R;
import com.belrilor.ixuehao.activity.ui.MipcaActivityCapture;
import com.belrilor.ixuehao.base.BaseActivity;
import com.belrilor.ixuehao.me.adapter.AddFriendAdapter;
import com.belrilor.ixuehao.netstate.NetWorkUtil;
import com.belrilor.ixuehao.utils.AppManager;
import com.belrilor.ixuehao.utils.DialogUtils;
import com.belrilor.ixuehao.utils.UserUtils;

public class AddFriendActivity extends BaseActivity implements OnClickListener,OnItemClickListener{

	private TextView mSearchFriendBack;
	private ListView mSearchFriendListview;
	private LinearLayout mSearchFriendLayout;
    /**
     * Icons and labels are paired by index, so both arrays must keep the same length and order,
     * which the position checks in onItemClick also rely on.
     */
    private int[] imageRes = {R.drawable.add_friend_addressbook_sign,R.drawable.add_friend_sweep_sign,
    			R.drawable.add_friend_groupchat_sign,R.drawable.add_friend_sameuniversity_sign};
    private String[] textRes = {"手机通讯录","扫一扫","创建群聊","同校人"};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_friend);
		initView();
	}
	private void initView() {
		mSearchFriendLayout = (LinearLayout) findViewById(R.id.add_friend_layout);
		mSearchFriendListview = (ListView) findViewById(R.id.add_friend_listview);
		mSearchFriendBack = (TextView) findViewById(R.id.add_friend_back);
		mSearchFriendListview.setAdapter(new AddFriendAdapter(this, imageRes, textRes));
		mSearchFriendLayout.setOnClickListener(this);
		mSearchFriendListview.setOnItemClickListener(this);
		mSearchFriendBack.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if(id == mSearchFriendBack.getId()){
			AppManager appManager = AppManager.getAppManager();   
    		appManager.finishActivity();
		} else if(id == mSearchFriendLayout.getId()){
			Intent intent = new Intent(AddFriendActivity.this,AddAttentionActivity.class);
			startActivity(intent);
					
		}
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Checks the source list because this activity is the item listener; positions map
		// straight to array indices since no header is added.
		if(parent.getId()==mSearchFriendListview.getId()){ 
			if(position ==0){
				   Intent intent = new Intent(this,ContactActivity.class);
				   startActivity(intent);
			   }else if(position==1){
				   Intent openCameraIntent = new Intent();
		           openCameraIntent.setClass(AddFriendActivity.this, MipcaActivityCapture.class);
		    	   // If the capture screen is already in the task, CLEAR_TOP closes the activities
		    	   // above it rather than stacking another copy.
		    	   openCameraIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		           startActivity(openCameraIntent);
			   }else if(position==2){
				   if(NetWorkUtil.isNetworkAvailable(this)){
						// A null or empty phone from UserUtils is taken as not logged in, which
						// shows the login dialog instead of opening group creation.
						if(UserUtils.getInstance(AddFriendActivity.this).getPhone()!=null && !UserUtils.getInstance(AddFriendActivity.this).getPhone().equals("")){
							Intent intent = new Intent();
				    		intent.setClass(AddFriendActivity.this,OncreateGroupActivity.class);
				    		intent.putExtra("type", 2);
				    		startActivity(intent);
						}else{
							DialogUtils.showLoginDialog(AddFriendActivity.this);
						}
					}else{
						showToast("请检查您的网络");
					}
			   }else if(position==3){
				   Intent intent = new Intent(this,SameSchoolActivity.class);
				   startActivity(intent);
			   }
		   }
		
	}
}
