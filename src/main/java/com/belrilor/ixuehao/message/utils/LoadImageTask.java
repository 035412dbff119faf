/*
 * Decodes a chat image message off the UI thread and shows it in an ImageView. It uses the
 * thumbnail file if that exists, or the local full-size file for messages this user sent. A
 * decoded bitmap is cached and made clickable; a click opens PostsImageActivity with this
 * conversation's stored image lists from ChatImageUtils and this image's position. If nothing
 * decodes and the message status is FAIL, the message is fetched again on a new thread.
 */
package com.belrilor.ixuehao.message.utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.belrilor.ixuehao.circle.ui.PostsImageActivity;
import com.belrilor.ixuehao.netstate.NetWorkUtil;
import com.belrilor.ixuehao.utils.MD5Util;
import com.belrilor.ixuehao.utils.UserUtils;

import java.io.File;

public class LoadImageTask extends AsyncTask<Object, Void, Bitmap> {

	private ImageView iv = null;

	String thumbnailPath = null;
	String localFullSizePath = null;
	String remotePath = null;
	EMMessage.ChatType chatType;
	Activity activity;
	EMMessage message = null;
	EMConversation conversation;

	protected Bitmap doInBackground(Object... args) {
		// execute must receive exactly eight arguments in this order: thumbnail path, local
		// full-size path, remote path, chat type, ImageView, Activity, EMMessage, EMConversation.
		// Any other type causes a ClassCastException.
		thumbnailPath = (String) args[0];
		localFullSizePath = (String) args[1];
		remotePath = (String) args[2];
		chatType = (EMMessage.ChatType) args[3];
		iv = ((ImageView) args[4]);
		activity = ((Activity) args[5]);
		message = ((EMMessage) args[6]);
		conversation = ((EMConversation) args[7]);
		File file = new File(thumbnailPath);
		Bitmap bitmap = null;
		if (file.exists()) {
			bitmap = com.easemob.util.ImageUtils.decodeScaleImage(thumbnailPath, 360, 360);
		} else {
			// A received message with no thumbnail file returns null, so onPostExecute takes the
			// refetch branch.
			if (message.direct == EMMessage.Direct.SEND) {
				// 原图本地路径
				String path2 = localFullSizePath;
				// 直接显示原图
				bitmap = com.easemob.util.ImageUtils.decodeScaleImage(path2, 360, 360);
			}
		}
		return bitmap;
	}

	protected void onPostExecute(Bitmap image) {

		if (image != null) {
			iv.setImageBitmap(image);
			// 放入缓存
			ImageCache.getInstance().put(thumbnailPath, image);
			iv.setClickable(true);
			iv.setTag(thumbnailPath);
			iv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (thumbnailPath != null) {
						File file = new File(localFullSizePath);

						Intent intent = new Intent(activity, PostsImageActivity.class);
						Uri uri = null;
						if (file.exists()) {
							uri = Uri.fromFile(file);
						}

						message.getChatType();
						// Marks an unread received image as read locally and sends a read ack; if
						// the ack throws, the viewer still opens.
						if (message != null && message.direct == EMMessage.Direct.RECEIVE && !message.isAcked) {
							message.isAcked = true;
							try {
								EMChatManager.getInstance().ackMessageRead(message.getFrom(), message.getMsgId());
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						Bundle bundle = new Bundle();
						bundle.putBoolean("chat", true);
						// Chooses whose stored images to show. A group uses the recipient id. A
						// single chat uses the other party, found by comparing each side with the
						// MD5 of the current user's phone. If neither side matches, the bundle
						// carries only "chat". The position is looked up by the local full-size
						// path.
						if (conversation.isGroup()) {
							// 群聊
							bundle.putStringArrayList("remotelist", ChatImageUtils.getInstance().getAllRemoteImages(message.getTo()));
							bundle.putStringArrayList("locallist", ChatImageUtils.getInstance().getAllLocalImages(message.getTo()));
							bundle.putInt("code", ChatImageUtils.getInstance().getIndex(message.getTo(), localFullSizePath));

						} else {
							if (message.getTo().equals(MD5Util.getmd5(UserUtils.getInstance(activity).getPhone()))) {
								// 接收的消息
								bundle.putStringArrayList("remotelist", ChatImageUtils.getInstance().getAllRemoteImages(message.getFrom()));
								bundle.putStringArrayList("locallist", ChatImageUtils.getInstance().getAllLocalImages(message.getFrom()));
								bundle.putInt("code", ChatImageUtils.getInstance().getIndex(message.getFrom(), localFullSizePath));

							} else if (message.getFrom().equals(MD5Util.getmd5(UserUtils.getInstance(activity).getPhone()))) {
								// 发的消息
								bundle.putStringArrayList("remotelist", ChatImageUtils.getInstance().getAllRemoteImages(message.getTo()));
								bundle.putStringArrayList("locallist", ChatImageUtils.getInstance().getAllLocalImages(message.getTo()));
								bundle.putInt("code", ChatImageUtils.getInstance().getIndex(message.getTo(), localFullSizePath));

							}
						}
						intent.putExtras(bundle);
						activity.startActivity(intent);
					}

				}
			});
		} else {
			// The fetch runs on its own thread, and only when the network is connected.
			if (message.status == EMMessage.Status.FAIL) {
				if (NetWorkUtil.isNetworkConnected(activity)) {
					new Thread(new Runnable() {
						public void run() {
							EMChatManager.getInstance().asyncFetchMessage(message);
						}
					}).start();
				}

			}

		}
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

}
