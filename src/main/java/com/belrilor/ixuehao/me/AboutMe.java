/*
 * Settings-style screen with a three-entry list under an inflated header, plus three text buttons.
 * List taps open the RegisteInvite page viewer with a page address and title, open the feedback
 * screen, or send a plain-text share intent ending with the value of getIxuehao(). The buttons
 * open two more pages in the same viewer or close the screen.
 */
package com.belrilor.ixuehao.me;
import com.belrilor.ixuehao.activity.contants.AppContacts;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.belrilor.ixuehao.R;
import com.belrilor.ixuehao.base.BaseActivity;
import com.belrilor.ixuehao.me.adapter.AboutMeAdapter;
import com.belrilor.ixuehao.utils.AppManager;
import com.belrilor.ixuehao.utils.UserUtils;

import java.util.ArrayList;
import java.util.List;

public class AboutMe extends BaseActivity implements OnClickListener{
	private ListView aboutme_listview;
	private TextView mRegisteInvite,mAboutWe,mAboutMeBack;
	/**
	 * Labels shown by the adapter; their order must match the position checks in the item
	 * listener.
	 */
	private List<String> list = new ArrayList<String>();
	AboutMeAdapter adapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_aboutme);
		initView();
	}
	private void initView() {
		list.add("产品介绍");
		list.add("意见反馈");
		list.add("邀请同学");
		aboutme_listview=(ListView)findViewById(R.id.aboutme_listview);
		mRegisteInvite = (TextView)findViewById(R.id.registe_invite);
		mAboutWe = (TextView)findViewById(R.id.about_we);
		mAboutMeBack = (TextView)findViewById(R.id.aboutme_back);
		mAboutMeBack.setOnClickListener(this);
		mRegisteInvite.setOnClickListener(this);
		mAboutWe.setOnClickListener(this);
		adapter=new AboutMeAdapter(this,list);
		// The header is added before setAdapter, which older ListView versions require; it also
		// takes position 0, so list entries start at position 1.
		addheard();
		aboutme_listview.setAdapter(adapter);
		aboutme_listview.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				
				// Positions count the header: 1 is the first label, 2 the second and 3 the third,
				// while tapping the header at position 0 does nothing.
				if(arg2==1){
					Intent intent=new Intent(AboutMe.this,RegisteInvite.class);
					intent.putExtra("name", AppContacts.url("http://static.example/production_introduce.html"));
					intent.putExtra("title", "产品介绍");
					startActivity(intent);
				}else if(arg2==2){
					Intent intent=new Intent(AboutMe.this,OpinionActivity.class);
					startActivity(intent);
				}else if(arg2==3){
					// A plain ACTION_SEND with type text/plain lets any app that accepts text
					// receive the invitation message.
					Intent sameSchoolInviteIntent = new Intent(Intent.ACTION_SEND);
					sameSchoolInviteIntent.setType("text/plain");
					sameSchoolInviteIntent.putExtra(Intent.EXTRA_SUBJECT, "爱学号");
					sameSchoolInviteIntent.putExtra(Intent.EXTRA_TEXT, "爱学号上可以办活动、拿赞助、玩圈子。一起来玩吧。下载地址:"+
							"http://a.app.qq.com/o/simple.jsp?pkgname=com.belrilor.ixuehao"+"。记得安装完加我，我的学号:"+UserUtils.getInstance(AboutMe.this).getIxuehao());
					startActivity(sameSchoolInviteIntent);
				}
			}
		});
	}
	private void addheard(){
		View aboutme_header = LayoutInflater.from(AboutMe.this).inflate(R.layout.activity_head_aboutme, null);
		aboutme_listview.addHeaderView(aboutme_header);
	}
	@Override
	public void onClick(View v) {
		// Dispatch compares the clicked view's ID with the IDs of the three text views found in
		// initView.
		int id = v.getId();
		if(id == mRegisteInvite.getId()){
			Intent intent = new Intent(AboutMe.this,RegisteInvite.class);
			intent.putExtra("name", AppContacts.url("http://static.example/serviceProtocol.html"));
			intent.putExtra("title", "服务条款");
			startActivity(intent);
		} else if(id == mAboutWe.getId()){
			Intent intent = new Intent(AboutMe.this,RegisteInvite.class);
			intent.putExtra("name",AppContacts.url("http://static.example/aboutUS.html") );
			intent.putExtra("title","联系我们" );
			startActivity(intent);
		}else if(id == mAboutMeBack.getId()){
			AppManager appManager = AppManager.getAppManager();   
			appManager.finishActivity();
		}
	}

}
