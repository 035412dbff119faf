/*
 * Handles a click on a voice bubble: stops any voice already playing, then plays this message's
 * local file or reports or restarts its download. The static isPlaying flag and
 * currentPlayListener link all instances, so a click on any bubble can stop a player another
 * instance started; playVoice sets them and stopPlayVoice clears them.
 */
package com.belrilor.ixuehao.message.utils;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.Toast;

import com.belrilor.ixuehao.message.ChatActivity;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.VoiceMessageBody;

import java.io.File;

/**
 * 点击语音气泡：播放（再点或点别的语音则停止）语音消息，播放时图标动画；收到的语音播放后标为已听。
 */
public class VoicePlayClickListener implements View.OnClickListener {

	/** 是否正在播放语音 */
	public static boolean isPlaying = false;
	private static VoicePlayClickListener currentPlayListener = null;

	private EMMessage message;
	private VoiceMessageBody voiceBody;
	private ImageView iv_read_status;
	private BaseAdapter adapter;
	private Activity activity;
	private ImageView voiceIconView;
	private MediaPlayer mediaPlayer = null;

	public VoicePlayClickListener(EMMessage message, View voiceBubble, ImageView iv_read_status, BaseAdapter adapter,
			Activity activity, String username) {
		this.message = message;
		this.voiceBody = (VoiceMessageBody) message.getBody();
		this.iv_read_status = iv_read_status;
		this.adapter = adapter;
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		if (isPlaying) {
			// A click on the message already playing only stops it.
			boolean same = currentPlayListener != null && currentPlayListener.message.getMsgId().equals(message.getMsgId());
			currentPlayListener.stopPlayVoice();
			if (same) {
				return;
			}
		}
		// Only an ImageView gets the frame animation; for other views showAnimation does nothing.
		voiceIconView = v instanceof ImageView ? (ImageView) v : null;
		String path = voiceBody.getLocalUrl();
		// Plays only when the local file exists; while the message is still INPROGRESS the user is
		// asked to wait, otherwise asyncFetchMessage starts a new download and this click plays
		// nothing.
		if (path != null && new File(path).exists()) {
			playVoice(path);
		} else if (message.status == EMMessage.Status.INPROGRESS) {
			Toast.makeText(activity, "语音正在下载，请稍后再点", Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(activity, "语音文件不存在，正在重新下载", Toast.LENGTH_SHORT).show();
			EMChatManager.getInstance().asyncFetchMessage(message);
		}
	}

	public void playVoice(String filePath) {
		AudioManager audioManager = (AudioManager) activity.getSystemService(Activity.AUDIO_SERVICE);
		// Speaker on gives MODE_NORMAL, loudspeaker and STREAM_RING; off gives MODE_IN_CALL and
		// STREAM_VOICE_CALL. The stream type is set before prepare, as MediaPlayer requires.
		boolean speaker = EMChatManager.getInstance().getChatOptions().getUseSpeaker();
		audioManager.setMode(speaker ? AudioManager.MODE_NORMAL : AudioManager.MODE_IN_CALL);
		audioManager.setSpeakerphoneOn(speaker);
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setAudioStreamType(speaker ? AudioManager.STREAM_RING : AudioManager.STREAM_VOICE_CALL);
		try {
			mediaPlayer.setDataSource(filePath);
			mediaPlayer.prepare();
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					stopPlayVoice();
				}
			});
			// Set before start so the next click anywhere finds this listener to stop; the
			// activity must be a ChatActivity or the cast below fails.
			isPlaying = true;
			currentPlayListener = this;
			((ChatActivity) activity).playMsgId = message.getMsgId();
			mediaPlayer.start();
			showAnimation(true);
			// 收到的语音：标为已听，并回执已读
			if (message.direct == EMMessage.Direct.RECEIVE) {
				if (!message.isListened()) {
					EMChatManager.getInstance().setMessageListened(message);
				}
				// isAcked is set before sending so replays send no second read receipt; group
				// messages get none.
				if (!message.isAcked && message.getChatType() != EMMessage.ChatType.GroupChat) {
					message.isAcked = true;
					EMChatManager.getInstance().ackMessageRead(message.getFrom(), message.getMsgId());
				}
				if (iv_read_status != null) {
					iv_read_status.setVisibility(View.INVISIBLE);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(activity, "语音播放失败", Toast.LENGTH_SHORT).show();
			// A setup failure still releases the player and resets the shared state.
			stopPlayVoice();
		}
	}

	public void stopPlayVoice() {
		showAnimation(false);
		if (mediaPlayer != null) {
			try {
				mediaPlayer.stop();
			} catch (IllegalStateException e) {
				// 尚未开始播放
			}
			mediaPlayer.release();
			mediaPlayer = null;
		}
		isPlaying = false;
		// Cleared only when it points here, so stopping a listener that is not current keeps the
		// current one's reference.
		if (currentPlayListener == this) {
			currentPlayListener = null;
		}
		((ChatActivity) activity).playMsgId = null;
		adapter.notifyDataSetChanged();
	}

	/** 语音图标（一帧帧的动画）开始/停在第一帧 */
	private void showAnimation(boolean start) {
		if (voiceIconView == null) {
			return;
		}
		Drawable drawable = voiceIconView.getDrawable();
		if (drawable instanceof AnimationDrawable) {
			AnimationDrawable animation = (AnimationDrawable) drawable;
			if (start) {
				animation.start();
			} else {
				animation.stop();
				animation.selectDrawable(0);
			}
		}
	}
}
