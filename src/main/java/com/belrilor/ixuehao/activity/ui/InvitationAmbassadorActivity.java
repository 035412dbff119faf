/*
 * Screen for sending an activity's ambassador invite code. onCreate reads every value from the
 * launching intent, shows name, code and poster, and fills a two-item grid. onItemClick then
 * either opens the in-app invite list, passing the details bean on, or starts a plain-text share
 * carrying the activity name and code. No request is made here; all data comes from the extras.
 */
package com.belrilor.ixuehao.activity.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrilor.ixuehao.R;
import com.belrilor.ixuehao.activity.adapter.InvitationAmbassadorAdapter;
import com.belrilor.ixuehao.activity.bean.ActivityDetailsBean;
import com.belrilor.ixuehao.activity.contants.Config;
import com.belrilor.ixuehao.base.BaseActivity;
import com.belrilor.ixuehao.me.InviteUserActivity;
import com.belrilor.ixuehao.utils.AppManager;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 邀请形象大使：发起人把活动的形象大使邀请码（invite_code）发给爱学号好友（InviteUserActivity type 3）或用短信发出。
 * extras：invite_code、name、activitystart、poster、activityid、activityname、ActivityDetailsBean
 */
public class InvitationAmbassadorActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener {
	private String inviteCode;
	private String activityName;
	private ActivityDetailsBean mActivityDetailsBean;
	private ImageButton mBack;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invitation_ambassador);
		Intent intent = getIntent();
		inviteCode = intent.getStringExtra("invite_code");
		activityName = intent.getStringExtra("activityname");
		// Null when the extra is missing; the bean is only passed on, so a null bean reaches
		// InviteUserActivity unchanged.
		mActivityDetailsBean = (ActivityDetailsBean) intent.getSerializableExtra("ActivityDetailsBean");
		mBack = (ImageButton) findViewById(R.id.invitation_ambassador_back);
		mBack.setOnClickListener(this);
		((TextView) findViewById(R.id.invitation_ambassador_name)).setText(intent.getStringExtra("name"));
		((TextView) findViewById(R.id.invitation_ambassador_code)).setText("形象大使邀请码：" + inviteCode);
		// The poster URL comes straight from the intent; when it is null or empty, the
		// posterOptions placeholder is shown instead.
		ImageLoader.getInstance().displayImage(intent.getStringExtra("poster"),
				(ImageView) findViewById(R.id.invitation_ambassador_poster), Config.posterOptions);
		GridView gridView = (GridView) findViewById(R.id.invitation_ambassador_gridview);
		// Icons and labels pair by index, and onItemClick treats position 0 as the in-app invite
		// and any other position as the text share, so reordering these arrays also means changing
		// that method.
		gridView.setAdapter(new InvitationAmbassadorAdapter(this,
				new int[] { R.drawable.ixuehao_invite, R.drawable.message_invite },
				new String[] { "爱学号", "短信" }));
		gridView.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (position == 0) {
			Intent intent = new Intent(this, InviteUserActivity.class);
			// activitystart is copied from this screen's own extras at click time, not kept in a
			// field.
			intent.putExtra("activitystart", getIntent().getStringExtra("activitystart"));
			intent.putExtra("type", 3);
			// Sent under the key mActivityDetailsBean, not the ActivityDetailsBean key this screen
			// reads.
			intent.putExtra("mActivityDetailsBean", mActivityDetailsBean);
			startActivity(intent);
		} else {
			// ACTION_SEND with text/plain lets the user pick any app that accepts shared text, not
			// only SMS; if no such app is installed, startActivity throws
			// ActivityNotFoundException.
			Intent sms = new Intent(Intent.ACTION_SEND);
			sms.setType("text/plain");
			sms.putExtra(Intent.EXTRA_SUBJECT, "爱学号分享");
			// Built from activityName and inviteCode as read in onCreate; a missing extra shows up
			// as the word null in the message.
			sms.putExtra(Intent.EXTRA_TEXT, "我发布了个活动:" + activityName + ",快来做我的形象大使吧，形象大使邀请码：" + inviteCode
					+ "，下载爱学号：下载链接 http://a.app.qq.com/o/simple.jsp?pkgname=com.belrilor.ixuehao");
			startActivity(sms);
		}
	}

	@Override
	public void onClick(View v) {
		// Compares view ids, so only the back button closes the screen, and it closes through
		// AppManager rather than a direct finish().
		if (v.getId() == mBack.getId()) {
			AppManager.getAppManager().finishActivity();
		}
	}
}
