/*
 * Logs in to the chat service in the background with the phone and hashed password that
 * LoginActivity stored under "login_service". Every start command re-reads those preferences and
 * starts a login thread; a good login sets the "login" flag and starts a thread that loads groups
 * and the blacklist, and a failed one waits five seconds and starts a new login thread.
 * sendMessage separately reads a comma-separated list of recipients from an asset and sends each
 * one a text message built by createMessage.
 */
package com.belrilor.ixuehao.login;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.util.Log;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMContactManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.easemob.exceptions.EaseMobException;
import com.belrilor.ixuehao.utils.MD5Util;
import com.belrilor.ixuehao.utils.SPUtils;
import com.belrilor.ixuehao.utils.UserUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class LoginService extends Service {
	private SharedPreferences sp;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		sp = getSharedPreferences("login_service", Context.MODE_PRIVATE);
		Mythread mythread = new Mythread();
		mythread.start();
		// START_STICKY is passed in the flags argument, and the value returned is whatever the
		// superclass gives.
		return super.onStartCommand(intent, Service.START_STICKY, startId);
	}

	class Mythread extends Thread {
		@Override
		public void run() {
			super.run();
			// Nothing happens when either stored value is empty, which is also the only point
			// where the retry loop below stops without a successful login.
			if (!sp.getString("phone", "").isEmpty()&& !sp.getString("password", "").isEmpty()) {
				EMChatManager.getInstance().login(
						MD5Util.getmd5(sp.getString("phone", "")),
						sp.getString("password", ""), new EMCallBack() {
							// 回调
							@Override
							public void onSuccess() {

								SPUtils.put(LoginService.this,
										"login", true);
								new OtherThread().start();

							}

							@Override
							public void onProgress(int progress, String status) {

							}

							@Override
							public void onError(int code, String message) {
								try {
									// The sleep runs on the thread delivering the callback, before
									// a fresh thread tries again with whatever is stored at that
									// moment.
									Thread.sleep(5000);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								Mythread mythread = new Mythread();
								mythread.start();
							}
						});
			}
		}

	}


	private EMMessage createMessage() {
		final EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
		TextMessageBody body = new TextMessageBody("那些值得一读再读的好书");
		message.addBody(body);
		message.setAttribute(
				"em_apns_ext",
				"不读书变成猪|http://cdn.example/20150805_01_169.png|2015年08月05日（星期三）|7|http://cdn.example/20150805_01.html");
		message.setAttribute(
				"ext",
				"不读书变成猪|http://cdn.example/20150805_01_169.png|2015年08月05日（星期三）|7|http://cdn.example/20150805_01.html");
		// The user icon, nickname and phone come from UserUtils so the receiver can show the
		// sender.
		message.setAttribute("usericon", UserUtils.getInstance(this).getIcon());
		message.setAttribute("username", UserUtils.getInstance(this)
				.getNickName());
		message.setAttribute("userphone", UserUtils.getInstance(this)
				.getPhone());
		return message;
	}

	public void sendMessage() {

		new Thread(new Runnable() {
			private InputStream open;
			private InputStreamReader inputStreamReader;
			private BufferedReader bufferedReader;
			private EMConversation conversation;

			@Override
			public void run() {
				try {
					open = getResources().getAssets().open("md5.txt");
					inputStreamReader = new InputStreamReader(open);
					bufferedReader = new BufferedReader(inputStreamReader);
					String str = null;
					StringBuffer stringBuffer = new StringBuffer();
					// Lines are appended with no separator, so "a,b" followed by "c" becomes
					// "a,bc" and yields the recipients "a" and "bc".
					while ((str = bufferedReader.readLine()) != null) {
						stringBuffer.append(str);
					}

					String[] substring = stringBuffer.toString().split(",");
					for (final String string : substring) {
						Log.i("====", string);
						conversation = EMChatManager.getInstance()
								.getConversation(string);
						final EMMessage message = createMessage();
						message.setReceipt(string);
						// Adding the message to the local conversation before sending keeps a copy
						// for each recipient.
						conversation.addMessage(message);
						try {
							EMChatManager.getInstance().sendMessage(message,
									new EMCallBack() {
										@Override
										public void onSuccess() {
										}

										@Override
										public void onProgress(int progress,
												String status) {

										}

										@Override
										public void onError(int code,
												String error) {

										}
									});
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					// Each stream is closed only if it was opened, and errors while closing are
					// ignored.
					try {
						if (open != null)
							open.close();
						if (inputStreamReader != null)
							inputStreamReader.close();
						if (bufferedReader != null)
							bufferedReader.close();
					} catch (Exception e) {
					}
				}
			}
		}).start();
	}

	class OtherThread extends Thread {
		public OtherThread() {
		}

		@Override
		public void run() {
			super.run();
			// The steps run in order, so an exception from fetching groups also skips loading them
			// and reading the blacklist.
			try {
				EMGroupManager.getInstance().getGroupsFromServer();
				EMGroupManager.getInstance().loadAllGroups();
				EMContactManager.getInstance().getBlackListUsernames();

			} catch (EaseMobException e) {
				e.printStackTrace();
			}
		}
	}
}
