/*
 * Loads the signed-in user's chat blacklist on a background thread and shows it in a list. The
 * user can remove a member after confirming in an action sheet. MyThread and RemoveThread call the
 * EMContactManager SDK off the UI thread and report back through handler with codes 1 to 4.
 * Handler dismisses the progress dialog and updates the views for each code. The tapped row index
 * is kept in position so that RemoveThread and the success branch of handler act on the same list
 * entry.
 */
package com.belrilor.ixuehao.me;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMContactManager;
import com.easemob.exceptions.EaseMobException;
import com.belrilor.ixuehao.R;
import com.belrilor.ixuehao.base.BaseActivity;
import com.belrilor.ixuehao.me.adapter.BlacklistAdapter;
import com.belrilor.ixuehao.message.widget.ActionSheet;
import com.belrilor.ixuehao.utils.AppManager;
import com.belrilor.ixuehao.widget.ColaProgress;

import java.util.ArrayList;
import java.util.List;

public class BlacklistActivity extends BaseActivity implements ActionSheet.OnActionSheetSelected,DialogInterface.OnCancelListener {
	private TextView blacklist_back;
	private ListView blacklist_listview;
	private BlacklistAdapter adapter;
	/**自定义progressdialog*/
	private ColaProgress cp;
	/**存放从服务器返回的黑名单成员*/
	private List<String> blacklistString; 

	/**标记从黑名单中移除*/
	int position; 
	/** 空视图 ，没有时执行 */
	private LinearLayout mEmptyView;
			
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_blacklist);
		initView();


	}

	private void initView() {
		mEmptyView = (LinearLayout) findViewById(R.id.black_empty_view);
		blacklistString = new ArrayList<String>();
		// This dialog stays up until handler receives the first message from MyThread, whatever
		// its code.
		cp = ColaProgress.show(this, "正在获取黑名单成员", true, false, null);
		blacklist_back = (TextView) findViewById(R.id.blacklist_back);
		blacklist_back.setOnClickListener(new View.OnClickListener() {  //返回

			@Override
			public void onClick(View v) {
				AppManager.getAppManager().finishActivity();
			}
		});
		blacklist_listview = (ListView) findViewById(R.id.blacklist_listview);
		new MyThread().start();

		blacklist_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {
				// The remove button's listener is bound only when its row is tapped. On click, the
				// row index is recomputed from the button view and stored for RemoveThread.
				BlacklistAdapter.Viewholder holder = (BlacklistAdapter.Viewholder) view.getTag();
				holder.adapter_blacklist_remove.setOnClickListener(new View.OnClickListener() {  //移除
					@Override
					public void onClick(View v) {
						BlacklistActivity.this.position = blacklist_listview.getPositionForView(v);
						ActionSheet.showSheet(BlacklistActivity.this,BlacklistActivity.this,BlacklistActivity.this);
						ActionSheet.settitle("确定从黑名单中移除");
						ActionSheet.setcontent("确定");
					}
				});
			}
		});
	}

	@Override
	public void onCancel(DialogInterface dialog) {

	}

	@Override
	public void onClick(int whichButton) {
		// Button 0 is the sheet's confirm entry. Only then is a second progress dialog shown and
		// the removal started.
		if(whichButton==0){
			cp = ColaProgress.show(BlacklistActivity.this,
					"正在从黑名单中移除", true, false, null);
			new RemoveThread().start();
		}
	}
	

	/**
	 * 获取黑名单的线程
	 *
	 */
	class MyThread extends Thread {
		@Override
		public void run() {
			super.run();
			// This replaces the empty list created in initView with the SDK's list. A null or
			// empty result sends code 4, so the empty view is shown instead of the list.
			blacklistString = EMContactManager.getInstance().getBlackListUsernames();
			if(blacklistString !=null && blacklistString.size()>0){
				handler.sendEmptyMessage(1);
			}
			else{
				handler.sendEmptyMessage(4);
			}
		}
	}

	/**
	 * 移出处理线程
	 *
	 */
	class RemoveThread extends Thread {
		@Override
		public void run() {
			super.run();
			try {
				// This uses the index saved by the click handler. With three members and the
				// second one tapped, position 1 names the user to delete.
				EMContactManager.getInstance().deleteUserFromBlackList(blacklistString.get(position)); //移出黑名单
				handler.sendEmptyMessage(2);
			} catch (final EaseMobException e) {
				e.printStackTrace();
				handler.sendEmptyMessage(3);
			}
		}
	}

	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Every code dismisses the dialog first, so both the loading dialog and the removal
			// dialog close here.
			cp.dismiss();
			if(msg.what == 1){//获取列表
				adapter = new BlacklistAdapter(BlacklistActivity.this,blacklistString);
				blacklist_listview.setAdapter(adapter);
			}
			else if(msg.what == 2){//移出黑名单成功
				// Removing the same index locally after the server succeeded keeps the adapter's
				// list in step without reloading it.
				blacklistString.remove(position);
				adapter.notifyDataSetChanged();
			}
			else if(msg.what == 3){//移出黑名单失败
				cp.dismiss();
				showToast("从黑名单中删除失败");
			}else if (msg.what == 4) {
				cp.dismiss();
				mEmptyView.setVisibility(View.VISIBLE);
				blacklist_listview.setVisibility(View.GONE);
			}

		}
	};
}
