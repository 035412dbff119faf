/*
 * Settings screen that mirrors the chat SDK's notification, sound, vibrate and speaker options in
 * four switches and writes each switch change back to both the SDK options and PreferenceUtils.
 * Clearing the cache asks for confirmation, then measures the app cache directory, wraps the size
 * in PackageStats and sends it through the handler, which empties the cache and reports the size.
 * The update check and the cache result both reach the UI as handler messages: 1 for the cache,
 * 1002 to start an update and 1003 when already current. Logging out clears the image memory
 * cache, stored user data and local group rows, logs out of the application, sets "login" to false
 * and returns to LoginActivity.
 */
package com.belrilor.ixuehao.me;

import android.content.Intent;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageStats;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMChatOptions;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.belrilor.ixuehao.R;
import com.belrilor.ixuehao.activity.MainActivity;
import com.belrilor.ixuehao.base.BaseActivity;
import com.belrilor.ixuehao.base.BaseApplication;
import com.belrilor.ixuehao.login.LoginActivity;
import com.belrilor.ixuehao.login.PhoneVerifyActivity;
import com.belrilor.ixuehao.me.dao.impl.GroupDaoImpl;
import com.belrilor.ixuehao.me.model.GroupSqlEntity;
import com.belrilor.ixuehao.message.utils.PreferenceUtils;
import com.belrilor.ixuehao.utils.AppManager;
import com.belrilor.ixuehao.utils.CommonUtil;
import com.belrilor.ixuehao.utils.DataCleanManager;
import com.belrilor.ixuehao.utils.SPUtils;
import com.belrilor.ixuehao.utils.UserUtils;
import com.belrilor.ixuehao.version.UpdateManager;
import com.belrilor.ixuehao.widget.SweetAlert.SweetAlertDialog;
import com.belrilor.ixuehao.widget.SwitchButton;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class SetActivity extends BaseActivity implements View.OnClickListener,
		SwitchButton.OnChangeListener {
	/**
	 * Bundle key under which the PackageStats travels from PkgSizeObserver to the handler.
	 */
	private static final String ATTR_PACKAGE_STATS = "MineSetUpPackageStats";
	private TextView set_back;
	private LinearLayout line1, line2, line3, line_shock, line_sound;
	private RelativeLayout set_accountsafe, set_remove, set_update,
			set_complaints;
	private SwitchButton set_message, set_speak, set_sound, set_shock;
	private Button set_out;
	private EMChatOptions chatOptions;
	private UpdateManager updateManager;
	/**
	 * Built when the activity object is constructed, with this activity as its context; deleSql
	 * uses it to remove local group rows at logout.
	 */
	private GroupDaoImpl groupDao = new GroupDaoImpl(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set);
		initView();
	}

	private void initView() {
		chatOptions = EMChatManager.getInstance().getChatOptions();
		line1 = (LinearLayout) findViewById(R.id.line1);
		line2 = (LinearLayout) findViewById(R.id.line2);
		line3 = (LinearLayout) findViewById(R.id.line3);
		line_sound = (LinearLayout) findViewById(R.id.line_sound);
		line_shock = (LinearLayout) findViewById(R.id.line_shock);
		set_message = (SwitchButton) findViewById(R.id.set_message);
		set_sound = (SwitchButton) findViewById(R.id.set_sound);
		set_shock = (SwitchButton) findViewById(R.id.set_shock);
		set_back = (TextView) findViewById(R.id.set_back);
		set_accountsafe = (RelativeLayout) findViewById(R.id.set_accountsafe);
		set_remove = (RelativeLayout) findViewById(R.id.set_remove);
		set_update = (RelativeLayout) findViewById(R.id.set_update);
		set_complaints = (RelativeLayout) findViewById(R.id.set_complaints);
		set_out = (Button) findViewById(R.id.set_out);
		set_speak = (SwitchButton) findViewById(R.id.set_speak);

		// A switch is clicked once only when its saved option is off, which moves it from its
		// layout state to off. These clicks happen before the change listeners are attached below,
		// so they write nothing back.
		if (!chatOptions.getNotificationEnable()) {
			set_message.callOnClick();
			// With notifications off, the rows for the finer settings are hidden; onChange toggles
			// the same five rows when the message switch changes.
			line1.setVisibility(View.GONE);
			line2.setVisibility(View.GONE);
			line3.setVisibility(View.GONE);
			line_sound.setVisibility(View.GONE);
			line_shock.setVisibility(View.GONE);
		} else {
			line1.setVisibility(View.VISIBLE);
			line2.setVisibility(View.VISIBLE);
			line3.setVisibility(View.VISIBLE);
			line_sound.setVisibility(View.VISIBLE);
			line_shock.setVisibility(View.VISIBLE);
		}

		if (!chatOptions.getNoticedBySound()) {
			set_sound.callOnClick();
		}
		if (!chatOptions.getNoticedByVibrate()) {
			set_shock.callOnClick();
		}
		if (!chatOptions.getUseSpeaker()) {
			set_speak.callOnClick();
		}
		set_back.setOnClickListener(this);
		set_accountsafe.setOnClickListener(this);
		set_remove.setOnClickListener(this);
		set_update.setOnClickListener(this);
		set_complaints.setOnClickListener(this);
		set_out.setOnClickListener(this);

		set_message.setOnChangeListener(this);
		set_speak.setOnChangeListener(this);
		set_sound.setOnChangeListener(this);
		set_shock.setOnChangeListener(this);
		// Used both by the update row and by the handler when message 1002 arrives.
		updateManager = new UpdateManager(this);
	}

	@Override
	public void onClick(View v) {
		// One Intent is shared by the cases that open another screen; cases that do not navigate
		// leave it unused.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.set_back:
			AppManager.getAppManager().finishActivity();
			break;
		case R.id.set_accountsafe:
			intent.setClass(this, PhoneVerifyActivity.class);
			intent.putExtra("type", 2);
			startActivity(intent);
			break;
		case R.id.set_remove:
			new SweetAlertDialog(this, SweetAlertDialog.NORMAL_TYPE)
					.setTitleText("确定清除缓存").setCancelText("取消").setConfirmText("确定")
					.showCancelButton(true)
					.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {

						@Override
						public void onClick(SweetAlertDialog sweetAlertDialog) {
							sweetAlertDialog.dismiss();
						}
					}).setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
						@Override
						public void onClick(SweetAlertDialog sDialog) {
							sDialog.dismiss();
							// Measuring and clearing happen only after the user confirms, and the
							// size report arrives later through the handler.
							getpkginfo("com.belrilor.ixuehao");
						}
					}).show();
			break;
		case R.id.set_update:
			showToast("正在检查更新");
			// The result is not acted on here but posted as message 1002 or 1003, so the update
			// flow or the toast runs on the handler's thread, the main thread where the activity
			// was created.
			updateManager.hasUpdate(new UpdateManager.UpdateListener() {
				@Override
				public void hasUpdate(boolean hasUpdate) {
					if (hasUpdate) {
						handler.sendEmptyMessage(1002);
					} else {
						handler.sendEmptyMessage(1003);

					}
				}
			});
			break;
		case R.id.set_complaints:
			intent.setClass(this, AboutMe.class);
			startActivity(intent);
			break;
		case R.id.set_out:
			new SweetAlertDialog(this, SweetAlertDialog.NORMAL_TYPE)
					.setTitleText("确定退出登录").setCancelText("取消").setConfirmText("确定")
					.showCancelButton(true)
					.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {

						@Override
						public void onClick(SweetAlertDialog sweetAlertDialog) {
							sweetAlertDialog.dismiss();
						}
					}).setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
						@Override
						public void onClick(SweetAlertDialog sDialog) {
							sDialog.dismiss();
							// 清除用户的图片缓存
							ImageLoader.getInstance().clearMemoryCache();
							// 清除用户缓存
							UserUtils.getInstance(SetActivity.this).delete();
							// 删除本地数据库中的群组记录
							List<EMGroup> groupList = EMGroupManager
									.getInstance().getAllGroups();
							// Group ids are read from the chat SDK before the logout below, and
							// each one removes at most one matching local row through deleSql.
							for (int i = 0; i < groupList.size(); i++) {
								deleSql(groupList.get(i).getGroupId());
							}
							BaseApplication.getInstance().logout();
							SPUtils.put(SetActivity.this, "login", false);
							// 启动登录页
							Intent intent = new Intent(SetActivity.this,
									LoginActivity.class);
							// The login screen is started first, then MainActivity.instance and
							// this activity are finished through AppManager.
							startActivity(intent);
							// 销毁MainActivity
							AppManager.getAppManager().finishActivity(
									MainActivity.instance);
							// 销毁SetActivity
							AppManager.getAppManager().finishActivity();
						}
					}).show();
			break;

		default:
			break;
		}
	}

	/**
	 * 从数据库中删除群组
	 * 
	 * @param groupID
	 */
	private void deleSql(String groupID) {

		String[] columns = new String[] { "id", "name", "groupid",
				"activityid", "groupimage", "grouptype" };

		String selection = " groupid = ? ";

		String[] selectionArgs = new String[] { groupID };

		// Looks up rows whose groupid equals the given id. A null or empty result returns without
		// change, and when several rows match only the first one's id is deleted, so two rows for
		// group "g1" leave one behind.
		List<GroupSqlEntity> lists = groupDao.find(columns, selection,
				selectionArgs, null, null, null, null);

		if (lists == null || lists.size() == 0) {
			return;
		}

		GroupSqlEntity entity = lists.get(0);

		groupDao.delete(entity.id);
	}

	/**
	 * 消息通知的监听器
	 */
	@Override
	public void onChange(SwitchButton sb, boolean State) {
		// Each case saves the switch state in two places: the shared chatOptions object, pushed to
		// the SDK with setChatOptions, and PreferenceUtils. The order of the two writes differs
		// per case, but both happen in every branch.
		switch (sb.getId()) {
		case R.id.set_message:
			// Turning messages on or off also shows or hides the five rows for the finer settings,
			// the same rows initView sets from the saved option.
			if (State) {
				line1.setVisibility(View.VISIBLE);
				line2.setVisibility(View.VISIBLE);
				line3.setVisibility(View.VISIBLE);
				line_sound.setVisibility(View.VISIBLE);
				line_shock.setVisibility(View.VISIBLE);
				chatOptions.setNotificationEnable(true);
				EMChatManager.getInstance().setChatOptions(chatOptions);
				PreferenceUtils.getInstance(this)
						.setSettingMsgNotification(true);

			} else {
				line1.setVisibility(View.GONE);
				line2.setVisibility(View.GONE);
				line3.setVisibility(View.GONE);
				line_sound.setVisibility(View.GONE);
				line_shock.setVisibility(View.GONE);
				chatOptions.setNotificationEnable(false);
				EMChatManager.getInstance().setChatOptions(chatOptions);
				PreferenceUtils.getInstance(this).setSettingMsgNotification(
						false);
			}
			break;
		case R.id.set_sound:
			if (State) {
				PreferenceUtils.getInstance(this).setSettingMsgSound(true);
				chatOptions.setNoticeBySound(true);
				EMChatManager.getInstance().setChatOptions(chatOptions);
			} else {
				PreferenceUtils.getInstance(this).setSettingMsgSound(false);
				chatOptions.setNoticeBySound(false);
				EMChatManager.getInstance().setChatOptions(chatOptions);
			}
			break;
		case R.id.set_shock:
			if (State) {
				chatOptions.setNoticedByVibrate(true);
				EMChatManager.getInstance().setChatOptions(chatOptions);
				PreferenceUtils.getInstance(this).setSettingMsgVibrate(true);
			} else {
				chatOptions.setNoticedByVibrate(false);
				EMChatManager.getInstance().setChatOptions(chatOptions);
				PreferenceUtils.getInstance(this).setSettingMsgVibrate(false);
			}
			break;
		case R.id.set_speak:
			if (State) {
				PreferenceUtils.getInstance(this).setSettingMsgSpeaker(true);
				chatOptions.setUseSpeaker(true);
				EMChatManager.getInstance().setChatOptions(chatOptions);
			} else {
				PreferenceUtils.getInstance(this).setSettingMsgSpeaker(false);
				chatOptions.setUseSpeaker(false);
				EMChatManager.getInstance().setChatOptions(chatOptions);
			}
			break;
		default:
			break;
		}
	}

	// 获取app的总的缓存大小
	public void getpkginfo(String pkg) {
		// The hidden getPackageSizeInfo is refused from Android O on (no stats, no toast), so the
		// cache directory that cleanInternalCache empties is measured instead.
		PackageStats stats = new PackageStats(pkg);
		// The observer is called directly on the calling thread and only posts a message, so the
		// toast appears on a later pass of the main looper, after the dialog has been dismissed.
		stats.cacheSize = DataCleanManager.getFolderSize(getCacheDir());
		new PkgSizeObserver().onGetStatsCompleted(stats, true);
	}

	/**
	 * onGetStatsCompleted hands the stats to handler, which shows the toast (getpkginfo calls it on
	 * the main thread with the measured cache size).
	 */
	class PkgSizeObserver extends IPackageStatsObserver.Stub {
		@Override
		public void onGetStatsCompleted(PackageStats pStats, boolean succeeded) {
			// what = 1 selects the cache branch of handleMessage.
			Message msg = handler.obtainMessage(1);
			Bundle data = new Bundle();
			data.putParcelable(ATTR_PACKAGE_STATS, pStats);
			msg.setData(data);
			handler.sendMessage(msg);
		}
	}

	/**
	 * Created with the no-argument constructor, so the handler is bound to the looper of the
	 * thread that constructs the activity and runs these branches there.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				PackageStats newPs = msg.getData().getParcelable(
						ATTR_PACKAGE_STATS);
				// A message without the stats entry in its bundle is skipped, with no toast.
				if (newPs != null) {
					String infoString = CommonUtil
							.formatFileSize(newPs.cacheSize);
					// The string "0B" from formatFileSize is taken to mean there is nothing to
					// clear. Any other text triggers cleanInternalCache, and the toast reports the
					// size measured before the clean.
					if (infoString.equals("0B")) {
						showToast("暂时没有缓存");
					} else {
						DataCleanManager
								.cleanInternalCache(getApplicationContext());
						showToast("清除缓存： " + infoString);
					}
				}
			} else if (msg.what == 1002) {
				updateManager.update();
			} else if (msg.what == 1003) {
				Toast.makeText(SetActivity.this, "当前已是最新版本", Toast.LENGTH_SHORT)
						.show();
			}
		}
	};
}
