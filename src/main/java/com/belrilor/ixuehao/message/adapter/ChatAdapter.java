/*
 * Binds the messages of one chat conversation to list rows. Each row's layout comes from the
 * message type, its direction, and whether the conversation is the offer or point feed. getView
 * fills a ViewHolder once per new row, sends read acks, then hands off to handleTextMessage,
 * handleImageMessage or handleVoiceMessage, which set the content, click targets and send status.
 * A sent message whose status is not SUCCESS, FAIL or INPROGRESS is sent from the bind path.
 * Tapping a sent row's status icon opens an action sheet whose first button resets the message to
 * CREATE and refreshes, so the next bind sends it again. Inner AsyncTasks fetch activity and user
 * details over HTTP before opening other screens.
 */
package com.belrilor.ixuehao.message.adapter;
import com.belrilor.ixuehao.activity.contants.AppContacts;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.BufferType;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.EMMessage.ChatType;
import com.easemob.chat.FileMessageBody;
import com.easemob.chat.ImageMessageBody;
import com.easemob.chat.TextMessageBody;
import com.easemob.chat.VoiceMessageBody;
import com.easemob.exceptions.EaseMobException;
import com.easemob.util.DateUtils;
import com.easemob.util.EMLog;
import com.belrilor.ixuehao.R;
import com.belrilor.ixuehao.activity.bean.ActivityDetailsBean;
import com.belrilor.ixuehao.activity.contants.Config;
import com.belrilor.ixuehao.activity.job.ResumeActivity;
import com.belrilor.ixuehao.activity.ui.AttentionActivity;
import com.belrilor.ixuehao.activity.ui.Html5GameActivity;
import com.belrilor.ixuehao.activity.ui.NewActivityDetails;
import com.belrilor.ixuehao.activity.ui.PlaceSearchActivity;
import com.belrilor.ixuehao.circle.ui.CampusActivity;
import com.belrilor.ixuehao.circle.ui.PostsActivity;
import com.belrilor.ixuehao.circle.ui.PostsImageActivity;
import com.belrilor.ixuehao.circle.ui.ThemeDetailActivity;
import com.belrilor.ixuehao.me.dao.impl.UserDaoImpl;
import com.belrilor.ixuehao.me.model.UserSqlEntity;
import com.belrilor.ixuehao.message.ChatActivity;
import com.belrilor.ixuehao.message.utils.ChatImageUtils;
import com.belrilor.ixuehao.message.utils.ImageCache;
import com.belrilor.ixuehao.message.utils.ImageUtils;
import com.belrilor.ixuehao.message.utils.LoadImageTask;
import com.belrilor.ixuehao.message.utils.SmileUtils;
import com.belrilor.ixuehao.message.utils.VoicePlayClickListener;
import com.belrilor.ixuehao.message.widget.ActionSheet;
import com.belrilor.ixuehao.message.widget.ContextMenu;
import com.belrilor.ixuehao.other.OfferBean;
import com.belrilor.ixuehao.utils.DensityUtil;
import com.belrilor.ixuehao.utils.ImageLoader;
import com.belrilor.ixuehao.utils.MD5Util;
import com.belrilor.ixuehao.utils.ScreenUtils;
import com.belrilor.ixuehao.utils.UserUtils;
import com.belrilor.ixuehao.widget.BubbleImageView;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;

/**
 * ListView中适配器
 * 
 */
public class ChatAdapter extends BaseAdapter implements ActionSheet.OnActionSheetSelected, DialogInterface.OnCancelListener {

	/**
	 * Log tag; only the image-send success log in sendPictureMessage uses it.
	 */
	private static final String TAG = "msg";
	private ListView listview;
	/**
	 * activity and context hold the same Activity passed to the constructor. activity is used for
	 * UI-thread posting and for starting screens for a result; context is used for plain starts,
	 * broadcasts and lookups.
	 */
	private Activity activity;
	private Activity context;
	private LayoutInflater inflater;
	private EMConversation conversation;
	private String username;
	/**
	 * Position of the row whose status icon was tapped last. The click listener in getView sets
	 * it, and onClick(int) reads it to pick the message to resend and the row to select.
	 */
	private int resons;
	/**
	 * Passed as the remote-directory argument of showImageView when a sent image's local file no
	 * longer exists.
	 */
	public static final String IMAGE_DIR = "chat/image/";
	public static final String VIDEO_DIR = "chat/video";
	public static final String VOICE_DIR = "chat/audio/";
	/**
	 * Overwritten by every getUerMd5 call with the sender id of the asked position.
	 */
	private String md5nume;
	/**
	 * Filled by MyTask from the fetched activity JSON and then handed on as a serializable extra.
	 */
	private ActivityDetailsBean mActivityDetailsBean;
	/**
	 * Set by UserTask from the looked-up user's JSON; each avatar tap lookup overwrites it.
	 */
	private String otherPhone;

	/**
	 * Read once in the constructor. Every sent text row shows this avatar, so a change of the
	 * user's icon is not seen until a new adapter is built.
	 */
	private String icon;// 自己的头像
	/**
	 * UserNickPhotoTask writes the fetched nickname and icon through this DAO.
	 */
	private UserDaoImpl userDao = new UserDaoImpl(context);
	/**
	 * Both flags are fixed at construction. They switch every text row of this adapter to the
	 * offer or point layout and pick the matching branch in getView and handleTextMessage.
	 */
	private boolean isOffer =false;
	private boolean isPoint =false;

	/**
	 * View-type ids returned by getItemViewType. ListView only hands a recycled row to a position
	 * with the same id, so each direction of each type has its own value, and every value must
	 * stay below getViewTypeCount.
	 */
	private static final int MESSAGE_TYPE_RECV_TXT = 0;
	private static final int MESSAGE_TYPE_SENT_TXT = 1;
	private static final int MESSAGE_TYPE_SENT_IMAGE = 2;
	private static final int MESSAGE_TYPE_RECV_IMAGE = 5;
	private static final int MESSAGE_TYPE_SENT_VOICE = 6;
	private static final int MESSAGE_TYPE_RECV_VOICE = 7;

	/**
	 * chatType is accepted but not stored. The conversation is looked up by username through the
	 * chat manager's singleton.
	 */
	public ChatAdapter(Activity context, String username, int chatType, ListView listview) {
		this.username = username;
		this.context = context;
		this.listview = listview;
		inflater = LayoutInflater.from(context);
		this.activity = context;
		this.conversation = EMChatManager.getInstance().getConversation(username);
		this.icon = UserUtils.getInstance(context).getIcon();
		
		// Compared against fixed user names. Only the conversation with that name gets the offer
		// or point rendering.
		this.isOffer = conversation.getUserName().equals("ixuehao_offer");
		this.isPoint = conversation.getUserName().equals("operation");
	}

	/**
	 * A null conversation reports zero rows, so the list shows empty instead of calling into a
	 * missing conversation.
	 */
	public int getCount() {
		return conversation == null ? 0 : conversation.getMsgCount();
	}

	/**
	 * Re-fetches the conversation and notifies on the UI thread, so SDK callbacks on other threads
	 * may call it. Nothing is posted once the activity is finishing. onClick(int) relies on this
	 * to rebind a row after changing its status.
	 */
	public synchronized void refresh() {
		if (!activity.isFinishing()) {
			activity.runOnUiThread(new Runnable() {
				public void run() {
					conversation = EMChatManager.getInstance().getConversation(username);
					notifyDataSetChanged();
				}
			});
		}
	}

	/**
	 * Indexes straight into the conversation, in the same order and range as getCount.
	 */
	public EMMessage getItem(int position) {
		return conversation.getMessage(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Example: a sent image gives 2 and a received voice gives 7. Types other than TXT, IMAGE and
	 * VOICE return -1, which ListView treats as a row it never recycles.
	 */
	public int getItemViewType(int position) {
		EMMessage message = conversation.getMessage(position);
		if (message.getType() == EMMessage.Type.TXT) {
			return message.direct == EMMessage.Direct.RECEIVE ? MESSAGE_TYPE_RECV_TXT : MESSAGE_TYPE_SENT_TXT;
		} else if (message.getType() == EMMessage.Type.IMAGE) {
			return message.direct == EMMessage.Direct.RECEIVE ? MESSAGE_TYPE_RECV_IMAGE : MESSAGE_TYPE_SENT_IMAGE;

		} else if (message.getType() == EMMessage.Type.VOICE) {
			return message.direct == EMMessage.Direct.RECEIVE ? MESSAGE_TYPE_RECV_VOICE : MESSAGE_TYPE_SENT_VOICE;

		}
		return -1;
	}

	/**
	 * ListView needs every id from getItemViewType to lie in 0 to count-1; 12 is above the largest
	 * id, 7.
	 */
	public int getViewTypeCount() {
		return 12;
	}

	/**
	 * Inflates without a parent, so the root layout params of the row XML are not applied. Image
	 * and voice rows pick their layout by direction only. Every other type checks the conversation
	 * name first, which matches isOffer and isPoint. The position argument is not used.
	 */
	private View createViewByMessage(EMMessage message, int position) {
		View view = null;
		switch (message.getType()) {
		case IMAGE:

			view = message.direct == EMMessage.Direct.RECEIVE ? inflater.inflate(R.layout.row_received_picture, null)
					: inflater.inflate(R.layout.row_sent_picture, null);
			break;
		case VOICE:
			view = message.direct == EMMessage.Direct.RECEIVE ? inflater.inflate(R.layout.row_received_voice, null)
					: inflater.inflate(R.layout.row_sent_voice, null);
			break;
		default:
			view = conversation.getUserName().equals("ixuehao_offer") ? inflater.inflate(R.layout.activity_offer_item, null) :
				
				conversation.getUserName().equals("operation") ? inflater.inflate(R.layout.activity_school_point, null) :
				message.direct == EMMessage.Direct.RECEIVE ? inflater.inflate(R.layout.row_received_message, null)
					: inflater.inflate(R.layout.row_sent_message, null);
		}
		return view;
	}
	
	/**
	 * Only the fields that belong to the row's layout are looked up in getView; the rest stay
	 * null. Code that binds a row must touch only the group that matches its layout.
	 */
	public static class ViewHolder {
		BubbleImageView imageIv;
		//文本消息
		TextView tv;
		ProgressBar pb;
		ImageView staus_iv;
		ImageView head_iv;
		TextView tv_userId;
		ImageView playBtn;
		TextView timeLength;
		TextView size;
		LinearLayout container_status_btn;
		LinearLayout ll_container;
		ImageView iv_read_status;
		ImageView iv_userhead;
		TextView tv_file_name;
		TextView tv_file_size;
		TextView tv_file_download_state;
		TextView tv_ack;
		//语音
		FrameLayout sentvoice;
		ImageView voiceIv;
		/**
		 * Progress poller for a sent image that is still uploading. handleImageMessage cancels it
		 * at the start of each bind, so a recycled row stops following the message it showed
		 * before.
		 */
		Timer timer;
	    //offer
		protected TextView mTypeTv;// 兼职/全职
		protected TextView mUserTv;
		protected TextView mContentTv;
		protected TextView mOfficeTv;// 职位
		protected TextView mSalaryTv;// 工资
		protected TextView mDateTv;// 到岗日期
		protected TextView mContactTv;// 联系人
		protected TextView mPhoneTv;// 联系电话
		protected TextView mCompanyTv;
		
		//校园点
		protected LinearLayout mPointLayout;
		protected TextView mTitleTv;
		protected TextView mPointDateTv;
		protected ImageView mPointImg;
		protected TextView mPointContentTv;
		
		//文本消息布局类型
		TextView send_text_message_text;
		RelativeLayout send_text_message_relative;
		TextView rece_text_message_text;
		RelativeLayout rece_text_message_relative;
		/**发送者*/
		LinearLayout send_user_linear;
		TextView send_user_inver;
		ImageView send_user_image;
		TextView send_user_nickname;
		TextView send_user_school;
		TextView send_user_text;
		TextView send_activity_inver;
		ImageView send_image;
		LinearLayout send_linear;
		TextView send_text;
		/**接收者*/
		LinearLayout re_user_linear;
		TextView re_user_inver;
		ImageView re_user_image;
		TextView re_user_nickname;
		TextView re_user_school;
		TextView re_user_text;
		TextView re_activity_inver;
		TextView re_text;
		LinearLayout re_linear;
		ImageView re_image;
	}
	/**
	 * The holder is built only for a fresh row. A recycled row reuses the holder stored in its tag
	 * and relies on getItemViewType to supply a view with the same layout. The binding steps are:
	 * group sender label, read receipts, per-type handler, status-icon click, then the timestamp
	 * badge.
	 */
	@SuppressLint("NewApi")
	public View getView(final int position, View convertView, ViewGroup parent) {
		final EMMessage message = getItem(position);
		ChatType chatType = message.getChatType();
		ViewHolder holder ;
		if (convertView == null) {
			 holder = new ViewHolder();
			convertView = createViewByMessage(message, position);
			// A failed lookup inside the try leaves the later fields null, and the exception is
			// only printed.
			if (message.getType() == EMMessage.Type.IMAGE) {
				try {
					holder.iv_userhead = (ImageView) convertView.findViewById(R.id.iv_userhead);
					holder.imageIv = ((BubbleImageView) convertView.findViewById(R.id.iv_sendPicture));
					holder.tv = (TextView) convertView.findViewById(R.id.percentage);
					holder.pb = (ProgressBar) convertView.findViewById(R.id.progressBar);
					holder.staus_iv = (ImageView) convertView.findViewById(R.id.msg_status);
					holder.tv_userId = (TextView) convertView.findViewById(R.id.tv_userid);
				} catch (Exception e) {
					e.printStackTrace();
				}

			} else if (message.getType() == EMMessage.Type.TXT) {
				// Offer and point rows fill only their own fields, so the normal text fields stay
				// null for these conversations.
				if(isOffer){
					holder.mTypeTv = ((TextView) convertView.findViewById(R.id.offer_type_tv));
					holder.mUserTv = ((TextView) convertView.findViewById(R.id.offer_user_tv));
					holder.mContentTv = ((TextView) convertView.findViewById(R.id.offer_content_tv));
					holder.mOfficeTv = ((TextView) convertView.findViewById(R.id.offer_office_tv));
					holder.mSalaryTv = ((TextView) convertView.findViewById(R.id.offer_salary_tv));
					holder.mDateTv = ((TextView) convertView.findViewById(R.id.offer_date_tv));
					holder.mContactTv = ((TextView) convertView.findViewById(R.id.offer_contacts_tv));
					holder.mPhoneTv = ((TextView) convertView.findViewById(R.id.offer_phone_tv));
					holder.mCompanyTv = ((TextView) convertView.findViewById(R.id.offer_company_tv));
				}else if(isPoint){
					holder.mTitleTv = ((TextView) convertView.findViewById(R.id.point_title_tv));
					holder.mPointDateTv = ((TextView) convertView.findViewById(R.id.point_date_tv));
					holder.mPointImg = ((ImageView) convertView.findViewById(R.id.point_img));
					holder.mPointContentTv = ((TextView) convertView.findViewById(R.id.point_content_tv));
					holder.mPointLayout = (LinearLayout) convertView.findViewById(R.id.point_layout);
				}else{
				try {
					holder.iv_userhead = (ImageView) convertView.findViewById(R.id.iv_userhead);
					// 这里是进度值
					holder.pb = (ProgressBar) convertView.findViewById(R.id.pb_sending);
					holder.staus_iv = (ImageView) convertView.findViewById(R.id.msg_status);
					holder.head_iv = (ImageView) convertView.findViewById(R.id.iv_userhead);
					holder.tv = (TextView) convertView.findViewById(R.id.tv_chatcontent);
					holder.tv_userId = (TextView) convertView.findViewById(R.id.tv_userid);

					// 文本消息
					if (message.getFrom().equals(MD5Util.getmd5(UserUtils.getInstance(context).getPhone()))) {
						holder.send_text_message_text = (TextView) convertView.findViewById(R.id.send_text_message_text);
						holder.send_text_message_relative = (RelativeLayout) convertView.findViewById(R.id.send_text_message_relative);
						holder.send_user_linear = (LinearLayout) convertView.findViewById(R.id.send_user_linear);
						holder.send_user_inver = (TextView) convertView.findViewById(R.id.send_user_inver);
						holder.send_user_image = (ImageView) convertView.findViewById(R.id.send_user_image);
						holder.send_user_nickname = (TextView) convertView.findViewById(R.id.send_user_nickname);
						holder.send_user_school = (TextView) convertView.findViewById(R.id.send_user_school);
						holder.send_user_text = (TextView) convertView.findViewById(R.id.send_user_text);
						holder.send_activity_inver = (TextView) convertView.findViewById(R.id.send_activity_inver);
						holder.send_linear = (LinearLayout) convertView.findViewById(R.id.send_linear);
						holder.send_image = (ImageView) convertView.findViewById(R.id.send_image);
						holder.send_text = (TextView) convertView.findViewById(R.id.send_text);
					} else {
						holder.rece_text_message_text = (TextView) convertView.findViewById(R.id.rece_text_message_text);
						holder.rece_text_message_relative = (RelativeLayout) convertView.findViewById(R.id.rece_text_message_relative);
						holder.re_user_linear = (LinearLayout) convertView.findViewById(R.id.re_user_linear);
						holder.re_user_inver = (TextView) convertView.findViewById(R.id.re_user_inver);
						holder.re_user_image = (ImageView) convertView.findViewById(R.id.re_user_image);
						holder.re_user_nickname = (TextView) convertView.findViewById(R.id.re_user_nickname);
						holder.re_user_school = (TextView) convertView.findViewById(R.id.re_user_school);
						holder.re_user_text = (TextView) convertView.findViewById(R.id.re_user_text);
						holder.re_activity_inver = (TextView) convertView.findViewById(R.id.re_activity_inver);
						holder.re_text = (TextView) convertView.findViewById(R.id.re_text);
						holder.re_image = (ImageView) convertView.findViewById(R.id.re_image);
						holder.re_linear = (LinearLayout) convertView.findViewById(R.id.re_linear);
					}
				} catch (Exception e) {}

			}
			} else if (message.getType() == EMMessage.Type.VOICE) {

				// 这里是消息体
				try {
					holder.iv_userhead = (ImageView) convertView.findViewById(R.id.iv_userhead);
					holder.sentvoice = (FrameLayout) convertView.findViewById(R.id.sent_voice);
					holder.voiceIv = (ImageView) convertView.findViewById(R.id.iv_voice);
					holder.head_iv = (ImageView) convertView.findViewById(R.id.iv_userhead);
					holder.tv = (TextView) convertView.findViewById(R.id.tv_length);
					// 这里是进度值
					holder.pb = (ProgressBar) convertView.findViewById(R.id.pb_sending);
					holder.staus_iv = (ImageView) convertView.findViewById(R.id.msg_status);
					holder.tv_userId = (TextView) convertView.findViewById(R.id.tv_userid);
					holder.iv_read_status = (ImageView) convertView.findViewById(R.id.iv_unread_voice);
				} catch (Exception e) {
				}

			}

			// Stored as the tag so the recycled-view branch can pick the holder up without further
			// lookups.
			convertView.setTag(holder);
		} else
			holder = (ViewHolder) convertView.getTag();

		// A received group message shows the sender's username attribute. If the attribute is
		// missing, EaseMobException is printed and the label keeps whatever text it had.
		if (chatType == ChatType.GroupChat && message.direct == EMMessage.Direct.RECEIVE) {
			try {
				holder.tv_userId.setText(message.getStringAttribute("username"));
			} catch (EaseMobException e) {
				e.printStackTrace();
			}
		}

		// tv_ack is looked up on every bind rather than kept in the holder. Some sent layouts lack
		// it, hence the null check. It is shown only once the peer has acknowledged reading the
		// message.
		if (message.direct == EMMessage.Direct.SEND && chatType != ChatType.GroupChat) {
			holder.tv_ack = (TextView) convertView.findViewById(R.id.tv_ack);
			if (holder.tv_ack != null) {
				if (message.isAcked) {
					holder.tv_ack.setVisibility(View.VISIBLE);
				} else {
					holder.tv_ack.setVisibility(View.INVISIBLE);
				}
			}
		} else if ((message.getType() == EMMessage.Type.TXT || message.getType() == EMMessage.Type.LOCATION) && !message.isAcked
				&& chatType != ChatType.GroupChat) {
			try {
				message.isAcked = true;
				EMChatManager.getInstance().ackMessageRead(message.getFrom(), message.getMsgId());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		switch (message.getType()) {
		case TXT:
			handleTextMessage(message, holder, position);
			break;
		case IMAGE:
			handleImageMessage(message, holder, position, convertView);
			// When the image row is the last one, the list jumps to the end so a newly added
			// picture is visible.
			if (position == getCount() - 1) {
				listview.setSelection(conversation.getMsgCount());
			}
			break;
		case VOICE:
			handleVoiceMessage(message, holder, position, convertView);
			break;
		default:

		}

		
		// Every sent row gets this listener. Tapping the status icon stores the position and opens
		// the action sheet, with the adapter acting as both the selection and the cancel listener.
		// Each sent layout must contain msg_status, or setOnClickListener fails on null.
		if (message.direct == EMMessage.Direct.SEND) {
			View statusView = convertView.findViewById(R.id.msg_status);
			statusView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					resons = position;
					ActionSheet.showSheet(context, ChatAdapter.this, ChatAdapter.this);
				}
			});

		} 
		// Offer rows skip the timestamp badge. Position 0 always shows its time. A later row hides
		// the badge when isCloseEnough says its time is near the previous message's time. The
		// background alpha of 50 out of 255 makes the badge mostly transparent.
		if (!isOffer) {
			TextView timestamp = (TextView) convertView.findViewById(R.id.timestamp);
			timestamp.getBackground().setAlpha(50);
			if (position == 0) {
				timestamp.setText(DateUtils.getTimestampString(new Date(message.getMsgTime())));
				timestamp.setVisibility(View.VISIBLE);
			} else {
				if (DateUtils.isCloseEnough(message.getMsgTime(), conversation.getMessage(position - 1).getMsgTime())) {
					timestamp.setVisibility(View.GONE);
				} else {
					timestamp.setText(DateUtils.getTimestampString(new Date(message.getMsgTime())));
					timestamp.setVisibility(View.VISIBLE);
				}
			}
		}
		return convertView;
	}
	
	/**
	 * Colours the characters from start up to end. SPAN_INCLUSIVE_INCLUSIVE lets text inserted at
	 * either edge take the colour too. Example: "职位:" followed by a four-character title with
	 * start 3 and end 7 colours exactly the title.
	 */
	protected SpannableStringBuilder getSpannable(String info, int start, int end,int color) {
		SpannableStringBuilder spannable = new SpannableStringBuilder(info);
		spannable.setSpan(new ForegroundColorSpan(color), start, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		
		return spannable;
	}
	/**
	 * Parses epoch milliseconds from the string and formats them with the device's default time
	 * zone. Example: "0" gives 1970年01月01日 in a UTC zone. Text that is not numeric throws
	 * NumberFormatException, which no caller here catches.
	 */
	protected String getJobDate(String jobDate){
		Date date=new Date(Long.parseLong(jobDate));
		SimpleDateFormat format=new SimpleDateFormat("yyyy年MM月dd日");
		return format.format(date);
	}
	/**
	 * 文本消息
	 * @param message
	 * @param holder
	 * @param position
	 */
	private void handleTextMessage(final EMMessage message, final ViewHolder holder, final int position) {
		// The body with emoji codes replaced by image spans. Most branches below reuse this span
		// as the row's main text.
		TextMessageBody txtBody = (TextMessageBody) message.getBody();
		Spannable span = SmileUtils.getSmiledText(context, txtBody.getMessage());
		if(isOffer){
			// The offer body is JSON mapped onto OfferBean. A type equal to Config.PART gets the
			// 兼职 label and wording; any other value gets 全职.
			OfferBean offer =JSONObject.parseObject(txtBody.getMessage(), OfferBean.class);
			if(offer.getType().equals(Config.PART)){
				holder.mTypeTv.setText("兼职");
				holder.mContentTv.setText("恭喜您已被我公司录取。");
			}else{
				holder.mTypeTv.setText("全职");
				holder.mContentTv.setText("恭喜您已通过我公司初步筛选。");
			}
			
			holder.mUserTv.setText("亲爱的"+offer.getName()+"同学，你好！");
			// The prefix "职位:" is three characters, so the span from 3 to title length + 3 covers
			// exactly the title.
			holder.mOfficeTv.setText(getSpannable("职位:"+offer.getTitle(), 3, offer.getTitle().length()+3,Color.parseColor("#FF7300")), BufferType.SPANNABLE);
			String salary;
			// The lunch flag only appends the subsidy suffix. The span from 3 to the end then
			// colours the amount, the unit and the suffix together.
			if(!offer.isHas_lunch()){
				salary="工资:"+offer.getSalary()+"元/天";
			}else{
				salary="工资:"+offer.getSalary()+"元/天＋餐补";
			}
			holder.mSalaryTv.setText(getSpannable(salary, 3, salary.length(),Color.parseColor("#FF3333")), BufferType.SPANNABLE);
			// getJobDate is called twice, once for the text and once for the length. The span
			// starts after the three-character "请您于" and stops at the date's end, so "到岗" keeps
			// the base colour. A date of n characters colours positions 3 to n+3.
			holder.mDateTv.setText(getSpannable("请您于"+getJobDate(offer.getJob_date())+"到岗", 3, getJobDate(offer.getJob_date()).length()+3,Color.parseColor("#323232")), BufferType.SPANNABLE);
			holder.mContactTv.setText("联系人:"+offer.getContact());
			holder.mPhoneTv.setText("联系电话:"+offer.getContact_phone());
			holder.mCompanyTv.setText(offer.getCompany());
		}else if(isPoint){
			// The catch covers only EaseMobException from a missing attribute. Splitting and
			// indexing errors are not caught.
			try {
				// 扩展字段: 标题|图片|日期|跳转类型|跳转参数
				final String[] ext=message.getStringAttribute("em_apns_ext").split("\\|");
				holder.mTitleTv.setText(ext[0]);
				holder.mPointDateTv.setText(ext[2]);
				holder.mPointContentTv.setText(span, BufferType.SPANNABLE);
				// Width is the screen width minus 25dp, and height is width * 9 / 16 in integer
				// maths, a 16:9 box. Example: a width of 1005 px gives 9045 / 16 = 565 px.
				holder.mPointImg.setLayoutParams(new LinearLayout.LayoutParams(ScreenUtils.getScreenWidth(context)-DensityUtil.dip2px(context, 25),(ScreenUtils.getScreenWidth(context)-DensityUtil.dip2px(context, 25))*9/16));
				ImageLoader.load(holder.mPointImg, ext[1]);
				// Field 3 picks the target screen and field 4 carries its argument. Value "5" and
				// any unknown value leave the intent without a component, so the tap does nothing.
				// Values 1 and 2 need a numeric field 4 for parseInt.
				holder.mPointLayout.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						if (ext[3].equals("1")) {
							 intent.setClass(context, NewActivityDetails.class);
							 intent.putExtra("id", Integer.parseInt(ext[4]));

						} else if (ext[3].equals("2")) {
							 intent.setClass(context, PostsActivity.class);
							 intent.putExtra("id", Integer.parseInt(ext[4]));

						} else if (ext[3].equals("3")) {
							 intent.setClass(context, CampusActivity.class);
							 intent.putExtra("type", 3);
							 intent.putExtra("school", ext[4]);

						} else if (ext[3].equals("4")) {
							 intent.setClass(context, CampusActivity.class);
							 intent.putExtra("isother", true);
							 intent.putExtra("title", ext[4]);

						} else if (ext[3].equals("5")) {

						} else if (ext[3].equals("6")) {
							 intent.setClass(context, ResumeActivity.class);
						
						}else if (ext[3].equals("7")) {
							 intent.setClass(context, PlaceSearchActivity.class);
							 intent.putExtra("place_url", ext[4]);
						}
						if (intent.getComponent() != null) {
							context.startActivity(intent);
						}
						
					}
				});

			} catch (EaseMobException e) {
				e.printStackTrace();
			}
		
		
		}else{
		// For a received normal chat row, the activity flag selects a card layout keyed by
		// invitetype; without it the row is a plain text bubble.
		if (message.direct == EMMessage.Direct.RECEIVE) {
			//动态
			try {
				// Types 1, 2, 3, 8, 9 and 10 show the card (re_linear). Types 5, 6, 11 and 12 show
				// the user block (re_user_linear). Type 7 shows a centred notice. Any other value
				// changes no visibility, so a recycled row keeps what its previous message set.
				if (message.getBooleanAttribute("activity")) {
					if (message.getIntAttribute("invitetype") ==3) {
						holder.rece_text_message_relative.setVisibility(View.VISIBLE);
						holder.rece_text_message_text.setVisibility(View.GONE);
						holder.re_user_linear.setVisibility(View.GONE);
						holder.re_activity_inver.setText("话题分享");
						holder.re_linear.setVisibility(View.VISIBLE);
						holder.tv.setVisibility(View.GONE);
						holder.re_text.setText(span, BufferType.SPANNABLE);
						// A literal two-quote string counts as empty in the same way as "", so the
						// image is hidden.
						if (!message.getStringAttribute("topicsicon").equals("\"\"") && message.getStringAttribute("topicsicon")!= null && !message.getStringAttribute("topicsicon").equals("")) {
							holder.re_image.setVisibility(View.VISIBLE);
							com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(message.getStringAttribute("topicsicon"), holder.re_image, Config.options);
						} else {
							holder.re_image.setVisibility(View.GONE);
						}
						
					} else if (message.getIntAttribute("invitetype") ==2||message.getIntAttribute("invitetype") ==1) {
							holder.rece_text_message_relative.setVisibility(View.VISIBLE);
							holder.rece_text_message_text.setVisibility(View.GONE);
							holder.re_user_linear.setVisibility(View.GONE);
							holder.re_activity_inver.setText("活动邀请");
							holder.re_linear.setVisibility(View.VISIBLE);
							holder.tv.setVisibility(View.GONE);
							holder.re_text.setText(span, BufferType.SPANNABLE);
							// With no usable poster the placeholder poster_no is set as the
							// background.
							if (message.getStringAttribute("poster") == null || message.getStringAttribute("poster").equals("\"\"") || message.getStringAttribute("poster").equals("")) {
								holder.re_image.setBackgroundResource(R.drawable.poster_no);
								}else {
									com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(message.getStringAttribute("poster"), holder.re_image, Config.options);}
						
					} else if (message.getIntAttribute("invitetype") ==5) {
							holder.rece_text_message_relative.setVisibility(View.VISIBLE);
							holder.rece_text_message_text.setVisibility(View.GONE);
							holder.re_user_linear.setVisibility(View.VISIBLE);
							holder.re_linear.setVisibility(View.GONE);
							holder.re_user_inver.setText("活动人员");
							com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(message.getStringAttribute("usericon"),holder.re_user_image, Config.headOptions);
							holder.re_user_nickname.setText("昵称: " + message.getStringAttribute("username"));
							holder.re_user_school.setText("学校: " + message.getStringAttribute("userschool"));
							holder.re_user_text.setText(span, BufferType.SPANNABLE);
						
					} else if (message.getIntAttribute("invitetype") ==6) {
							holder.rece_text_message_relative.setVisibility(View.VISIBLE);
							holder.rece_text_message_text.setVisibility(View.GONE);
							holder.re_user_linear.setVisibility(View.VISIBLE);
							holder.re_linear.setVisibility(View.GONE);
							holder.re_user_inver.setText("关注消息");
							com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(message.getStringAttribute("ixuehaoicon"),holder.re_user_image,Config.headOptions);
							holder.re_user_nickname.setText("昵称: " + message.getStringAttribute("username"));
							holder.re_user_school.setText("学校: " + message.getStringAttribute("userschool"));
							holder.re_user_text.setText(span, BufferType.SPANNABLE);
							
							// 群聊
					} else if (message.getIntAttribute("invitetype") ==7) {
						
						// groupname 群名
						context.sendBroadcast(new Intent("update_chat_mumber"));
						holder.rece_text_message_relative.setVisibility(View.GONE);
						holder.rece_text_message_text.getBackground().setAlpha(50);
						holder.rece_text_message_text.setVisibility(View.VISIBLE);
						try {
							// When the user is the sender, a local "你修改群名为…" text is built from
							// the groupname attribute; otherwise the body text is shown. Any
							// exception falls back to the body text.
							if (message.getFrom().equals(MD5Util.getmd5(UserUtils.getInstance(context).getPhone()))) {
								holder.rece_text_message_text.setText(SmileUtils.getSmiledText(context, "你修改群名为\""+message.getStringAttribute("groupname")+"\""), BufferType.SPANNABLE);
							}else {
								holder.rece_text_message_text.setText(span, BufferType.SPANNABLE);
								context.sendBroadcast(new Intent("update_chat_mumber"));
							}
						} catch (Exception e) {
							holder.rece_text_message_text.setText(span, BufferType.SPANNABLE);
						}

					} else if (message.getIntAttribute("invitetype") ==8) {
							holder.rece_text_message_relative.setVisibility(View.VISIBLE);
							holder.rece_text_message_text.setVisibility(View.GONE);
							holder.re_user_linear.setVisibility(View.GONE);
							holder.re_activity_inver.setText("帖子分享");
							holder.re_linear.setVisibility(View.VISIBLE);
							holder.tv.setVisibility(View.GONE);
							holder.re_text.setText(span, BufferType.SPANNABLE);
							if (!message.getStringAttribute("postsicon").equals("\"\"") && message.getStringAttribute("postsicon")!= null && !message.getStringAttribute("postsicon").equals("")) {
								holder.re_image.setVisibility(View.VISIBLE);
								com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(message.getStringAttribute("postsicon"), holder.re_image, Config.options);
							} else {
								holder.re_image.setVisibility(View.GONE);
							}
					} else if (message.getIntAttribute("invitetype") ==9) {
						
							holder.rece_text_message_relative.setVisibility(View.VISIBLE);
							holder.rece_text_message_text.setVisibility(View.GONE);
							holder.re_user_linear.setVisibility(View.GONE);
							holder.re_activity_inver.setText("偶遇");
							holder.re_linear.setVisibility(View.VISIBLE);
							holder.tv.setVisibility(View.GONE);
							holder.re_text.setText(span, BufferType.SPANNABLE);
							holder.re_image.setVisibility(View.VISIBLE);
							com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(message.getStringAttribute("postsicon"), holder.re_image, Config.options);
						
					} else if (message.getIntAttribute("invitetype") ==10) {
						
							holder.rece_text_message_relative.setVisibility(View.VISIBLE);
							holder.rece_text_message_text.setVisibility(View.GONE);
							holder.re_user_linear.setVisibility(View.GONE);
							// The title label is null-checked only in this branch.
							if (holder.re_activity_inver!=null) {
								holder.re_activity_inver.setText(message.getStringAttribute("title"));
								
							}
							holder.re_linear.setVisibility(View.VISIBLE);
							holder.tv.setVisibility(View.GONE);
							holder.re_text.setText(span, BufferType.SPANNABLE);
							if (message.getStringAttribute("poster") == null || message.getStringAttribute("poster").equals("\"\"") || message.getStringAttribute("poster").equals("")) {
								holder.re_image.setBackgroundResource(R.drawable.poster_no);
								}else {
									com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(message.getStringAttribute("poster"), holder.re_image, Config.options);}
						
					} else if (message.getIntAttribute("invitetype") ==11) {
							holder.rece_text_message_relative.setVisibility(View.VISIBLE);
							holder.rece_text_message_text.setVisibility(View.GONE);
							holder.re_user_linear.setVisibility(View.VISIBLE);
							holder.re_linear.setVisibility(View.GONE);
							holder.re_user_inver.setText("抽奖活动");
							com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(message.getStringAttribute("ixuehaoicon"),holder.re_user_image,Config.headOptions);
							holder.re_user_nickname.setText(message.getStringAttribute("username"));
							holder.re_user_school.setText(message.getStringAttribute("userschool"));
							holder.re_user_text.setText(span, BufferType.SPANNABLE);
					} else if (message.getIntAttribute("invitetype") ==12) {
							holder.rece_text_message_relative.setVisibility(View.VISIBLE);
							holder.rece_text_message_text.setVisibility(View.GONE);
							holder.re_user_linear.setVisibility(View.VISIBLE);
							holder.re_linear.setVisibility(View.GONE);
							holder.re_user_inver.setText("分享话题");
							holder.re_user_image.setImageResource(R.drawable.label_share_img);
							holder.re_user_nickname.setText(message.getStringAttribute("title"));
							holder.re_user_text.setText(span, BufferType.SPANNABLE);
					}
					
				} else {
					holder.rece_text_message_relative.setVisibility(View.VISIBLE);
					holder.rece_text_message_text.setVisibility(View.GONE);
					holder.re_user_linear.setVisibility(View.GONE);
					holder.re_linear.setVisibility(View.GONE);
					holder.tv.setVisibility(View.VISIBLE);
					holder.tv.setText(span, BufferType.SPANNABLE);
				}
			} catch (Throwable e1) {
				e1.printStackTrace();
			}
			// Tapping the user block: types 5, 6 and 11 open AttentionActivity with the userphone
			// attribute, and type 12 opens CampusActivity by title. Other types do nothing.
			if (holder.re_user_linear!=null) {
				holder.re_user_linear.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							//用户
							if (message.getIntAttribute("invitetype") ==5||message.getIntAttribute("invitetype") ==6||message.getIntAttribute("invitetype") ==11) {
								Intent intent = new Intent();
								intent.setClass(context, AttentionActivity.class);
								intent.putExtra("otherPhone", message.getStringAttribute("userphone"));
								context.startActivity(intent);
								
							}else if (message.getIntAttribute("invitetype") ==12) {
								Intent campusIntent = new Intent(context,CampusActivity.class);
								campusIntent.putExtra("isother", true);
								campusIntent.putExtra("title", message.getStringAttribute("title"));
								context.startActivity(campusIntent);
							}
						} catch (EaseMobException e) {
							e.printStackTrace();
						}
					}
				});
				
			}
			// Tapping the card: type 1 opens the activity details by id. Type 2 first fetches the
			// activity JSON through MyTask, which then opens the details. Type 3 opens the topic,
			// 8 the post, and 10 Html5GameActivity with title, url, share, pic and id. Type 9 does
			// nothing.
			if (holder.re_linear!=null) {
			holder.re_linear.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
					if (message.getBooleanAttribute("activity")) {
						if (message.getIntAttribute("invitetype") ==1) {
							Intent intent = new Intent(context, NewActivityDetails.class);
							intent.putExtra("id", message.getIntAttribute("activityid"));
							context.startActivity(intent);
							
						} else if (message.getIntAttribute("invitetype") ==2) {
							String result = AppContacts.url("http://203.0.113.10:8888/activity/")+message.getIntAttribute("activityid");
							new MyTask().execute(result);
							
						} else if (message.getIntAttribute("invitetype") ==3) {
							Intent intent = new Intent(context, ThemeDetailActivity.class);
							intent.putExtra("topicsID", message.getIntAttribute("topicsID"));
							intent.putExtra("circleID", message.getIntAttribute("circleID"));
							context.startActivity(intent);
						}  else if (message.getIntAttribute("invitetype") ==8) {
							Intent intent = new Intent(context,PostsActivity.class);
							 intent.putExtra("id", message.getIntAttribute("postsid"));
							context.startActivity(intent);
						} else if (message.getIntAttribute("invitetype") ==9) {
						} else if (message.getIntAttribute("invitetype") ==10) {
							Intent intent = new Intent(context,Html5GameActivity.class);
							intent.putExtra("name", message.getStringAttribute("title"));
							intent.putExtra("url", message.getStringAttribute("url"));
							intent.putExtra("share", message.getStringAttribute("share"));
							intent.putExtra("pic", message.getStringAttribute("pic"));
							intent.putExtra("id", message.getStringAttribute("id"));
							context.startActivity(intent);
						}else if (message.getIntAttribute("invitetype") ==12) {
							Intent campusIntent = new Intent(context,CampusActivity.class);
							campusIntent.putExtra("isother", true);
							campusIntent.putExtra("title", message.getStringAttribute("title"));
							context.startActivity(campusIntent);
							
						}
					} 
					} catch (EaseMobException e) {
						e.printStackTrace();
					}
				}
			});

			}
			// 设置长按事件
			setLongClickListener(holder.iv_userhead,message);
		}
		// Long-pressing the text opens ContextMenu for a result, carrying the position and the TXT
		// ordinal. The answer comes back to ChatActivity under REQUEST_CODE_CONTEXT_MENU.
		holder.tv.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				activity.startActivityForResult(
						(new Intent(activity, ContextMenu.class)).putExtra("position", position).putExtra("type", EMMessage.Type.TXT.ordinal()), ChatActivity.REQUEST_CODE_CONTEXT_MENU);
				return true;
			}
		});

		// Mirrors the received branch for the user's own text rows, using the send_* fields. Type
		// 1 is labelled 活动分享 and type 2 活动邀请, and there is no type 6 case here.
		if (message.direct == EMMessage.Direct.SEND) {
			try {
			if (message.getBooleanAttribute("activity")) {
				// 10景区
				if (message.getIntAttribute("invitetype") == 10) {
					holder.send_activity_inver.setText(message.getStringAttribute("title"));
				}
				// 分享话题
				if (message.getIntAttribute("invitetype") == 3) {
					holder.send_text_message_text.setVisibility(View.GONE);
					holder.send_text_message_relative.setVisibility(View.VISIBLE);
					holder.send_activity_inver.setText("话题分享");
					holder.tv.setVisibility(View.GONE);
					holder.send_user_linear.setVisibility(View.GONE);
					holder.send_linear.setVisibility(View.VISIBLE);
					holder.send_text.setText(span, BufferType.SPANNABLE);
					if (!message.getStringAttribute("topicsicon").equals("\"\"") && message.getStringAttribute("topicsicon")!= null && !message.getStringAttribute("topicsicon").equals("")) {
						holder.send_image.setVisibility(View.VISIBLE);
						com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(message.getStringAttribute("topicsicon"), holder.send_image, Config.options);
					} else {
						holder.send_image.setVisibility(View.GONE);
					}
				} else if (message.getIntAttribute("invitetype") == 2||message.getIntAttribute("invitetype") ==1) {
						holder.send_text_message_text.setVisibility(View.GONE);
						holder.send_text_message_relative.setVisibility(View.VISIBLE);
						holder.send_user_linear.setVisibility(View.GONE);
						if (message.getIntAttribute("invitetype")==1) {
							holder.send_activity_inver.setText("活动分享");
						}else {
							holder.send_activity_inver.setText("活动邀请");
							}
						holder.tv.setVisibility(View.GONE);
						holder.send_linear.setVisibility(View.VISIBLE);
						holder.send_text.setText(span, BufferType.SPANNABLE);
						if (message.getStringAttribute("poster") == null || message.getStringAttribute("poster").equals("\"\"") || message.getStringAttribute("poster").equals("")) {
							holder.send_image.setBackgroundResource(R.drawable.poster_no);
						}else {
							com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(message.getStringAttribute("poster"), holder.send_image, Config.options);
							}
						
				} else if (message.getIntAttribute("invitetype") ==5) {
					holder.send_text_message_text.setVisibility(View.GONE);
					holder.send_text_message_relative.setVisibility(View.VISIBLE);
					holder.send_user_linear.setVisibility(View.VISIBLE);
					holder.tv.setVisibility(View.GONE);
					holder.send_linear.setVisibility(View.GONE);
					holder.send_user_inver.setText("活动邀请");
					com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(message.getStringAttribute("usericon"), holder.send_user_image, Config.headOptions);
					holder.send_user_nickname.setText("昵称: " + message.getStringAttribute("username"));
					holder.send_user_school.setText("学校: " + message.getStringAttribute("userschool"));
					holder.send_user_text.setText(span, BufferType.SPANNABLE);
					
				} else if (message.getIntAttribute("invitetype") ==7) {
					context.sendBroadcast(new Intent("update_chat_mumber"));
					holder.send_text_message_text.getBackground().setAlpha(50);
					holder.send_text_message_text.setVisibility(View.VISIBLE);
					holder.send_text_message_relative.setVisibility(View.GONE);
					try {
						if (message.getFrom().equals(MD5Util.getmd5(UserUtils.getInstance(context).getPhone()))) {
							holder.send_text_message_text.setText(SmileUtils.getSmiledText(context, "你修改群名为\"" + message.getStringAttribute("groupname") + "\""), BufferType.SPANNABLE);
						}else {
							holder.send_text_message_text.setText(span, BufferType.SPANNABLE);
							context.sendBroadcast(new Intent("update_chat_mumber"));
						}
					} catch (Exception e) {
						holder.send_text_message_text.setText(span, BufferType.SPANNABLE);
					}
				} else if (message.getIntAttribute("invitetype") ==8) {
					holder.send_text_message_text.setVisibility(View.GONE);
					holder.send_text_message_relative.setVisibility(View.VISIBLE);
					holder.send_activity_inver.setText("帖子分享");
					holder.tv.setVisibility(View.GONE);
					holder.send_user_linear.setVisibility(View.GONE);
					holder.send_linear.setVisibility(View.VISIBLE);
					holder.send_text.setText(span, BufferType.SPANNABLE);
					if (!message.getStringAttribute("postsicon").equals("\"\"") && message.getStringAttribute("postsicon")!= null && !message.getStringAttribute("postsicon").equals("")) {
						holder.send_image.setVisibility(View.VISIBLE);
						com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(message.getStringAttribute("postsicon"), holder.send_image, Config.options);
					} else {
						holder.send_image.setVisibility(View.GONE);
					}
				} else if (message.getIntAttribute("invitetype") ==9) {
					holder.send_text_message_text.setVisibility(View.GONE);
					holder.send_text_message_relative.setVisibility(View.VISIBLE);
					holder.send_activity_inver.setText("偶遇");
					holder.tv.setVisibility(View.GONE);
					holder.send_user_linear.setVisibility(View.GONE);
					holder.send_linear.setVisibility(View.VISIBLE);
					holder.send_text.setText(span, BufferType.SPANNABLE);
						holder.send_image.setVisibility(View.VISIBLE);
						com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(message.getStringAttribute("postsicon"), holder.send_image, Config.options);
				} else if (message.getIntAttribute("invitetype") ==10) {
					holder.send_text_message_text.setVisibility(View.GONE);
					holder.send_text_message_relative.setVisibility(View.VISIBLE);
					holder.send_user_linear.setVisibility(View.GONE);
					holder.send_activity_inver.setText(message.getStringAttribute("title"));
					holder.tv.setVisibility(View.GONE);
					holder.send_linear.setVisibility(View.VISIBLE);
					holder.send_text.setText(span, BufferType.SPANNABLE);
					if (message.getStringAttribute("poster") == null || message.getStringAttribute("poster").equals("\"\"") || message.getStringAttribute("poster").equals("")) {
						holder.send_image.setBackgroundResource(R.drawable.poster_no);
					}else {
						com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(message.getStringAttribute("poster"), holder.send_image, Config.options);
						}
				} else if (message.getIntAttribute("invitetype") ==11) {
					holder.send_text_message_relative.setVisibility(View.VISIBLE);
					holder.send_text_message_text.setVisibility(View.GONE);
					holder.send_user_linear.setVisibility(View.VISIBLE);
					holder.send_linear.setVisibility(View.GONE);
					holder.send_user_inver.setText("抽奖活动");
					com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(message.getStringAttribute("ixuehaoicon"),holder.send_user_image,Config.headOptions);
					holder.send_user_nickname.setText(message.getStringAttribute("username"));
					holder.send_user_school.setText(message.getStringAttribute("userschool"));
					holder.send_user_text.setText(span, BufferType.SPANNABLE);
				} else if (message.getIntAttribute("invitetype") ==12) {
					holder.send_text_message_text.setVisibility(View.GONE);
					holder.send_text_message_relative.setVisibility(View.VISIBLE);
					holder.send_user_linear.setVisibility(View.VISIBLE);
					holder.tv.setVisibility(View.GONE);
					holder.send_linear.setVisibility(View.GONE);
					holder.send_user_inver.setText("分享话题");
					holder.send_user_image.setImageResource(R.drawable.label_share_img);
					holder.send_user_nickname.setText(message.getStringAttribute("title"));
					holder.send_user_text.setText(span, BufferType.SPANNABLE);
				}
			} else {
				// 隐藏连接
					holder.send_text_message_text.setVisibility(View.GONE);
					holder.send_text_message_relative.setVisibility(View.VISIBLE);
					holder.send_user_linear.setVisibility(View.GONE);
					holder.send_linear.setVisibility(View.GONE);
					holder.tv.setVisibility(View.VISIBLE);
					holder.send_linear.setVisibility(View.GONE);
					holder.tv.setText(span, BufferType.SPANNABLE);
			}
			} catch (EaseMobException e1) {
				e1.printStackTrace();
			}
			// Sent rows always show the user's own avatar from the icon field, not an attribute of
			// the message.
			ImageLoader.load(holder.iv_userhead, icon);
			holder.send_user_linear.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
					//用户
					if (message.getIntAttribute("invitetype") ==5||message.getIntAttribute("invitetype") ==11) {
						Intent intent = new Intent();
						intent.setClass(context, AttentionActivity.class);
						intent.putExtra("otherPhone", message.getStringAttribute("userphone"));
						context.startActivity(intent);
						
					}else if (message.getIntAttribute("invitetype") ==12) {
						Intent campusIntent = new Intent(context,CampusActivity.class);
						campusIntent.putExtra("isother", true);
						campusIntent.putExtra("title", message.getStringAttribute("title"));
						context.startActivity(campusIntent);
					}
					} catch (EaseMobException e) {
						e.printStackTrace();
					}
				}
			});
			holder.send_linear.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
					// Unlike the received card, type 2 here opens the details directly by activity
					// id without fetching through MyTask.
					if (message.getBooleanAttribute("activity")) {
						if (message.getIntAttribute("invitetype") ==1) {
							Intent intent = new Intent(context, NewActivityDetails.class);
							intent.putExtra("id", message.getIntAttribute("activityid"));
							context.startActivity(intent);
							
						} else if (message.getIntAttribute("invitetype") ==2) {
							Intent intent = new Intent(context, NewActivityDetails.class);
							intent.putExtra("id", message.getIntAttribute("activityid"));
							context.startActivity(intent);
							
						} else if (message.getIntAttribute("invitetype") ==3) {
							Intent intent = new Intent(context, ThemeDetailActivity.class);
							intent.putExtra("topicsID", message.getIntAttribute("topicsID"));
							intent.putExtra("circleID", message.getIntAttribute("circleID"));
							context.startActivity(intent);
						}  else if (message.getIntAttribute("invitetype") ==8) {
							Intent intent = new Intent(context,PostsActivity.class);
							 intent.putExtra("id", message.getIntAttribute("postsid"));
							context.startActivity(intent);
						} else if (message.getIntAttribute("invitetype") ==9) {
						} else if (message.getIntAttribute("invitetype") ==10) {
							Intent intent = new Intent(context,Html5GameActivity.class);
							intent.putExtra("name", message.getStringAttribute("title"));
							intent.putExtra("url", message.getStringAttribute("url"));
							intent.putExtra("share", message.getStringAttribute("share"));
							intent.putExtra("pic", message.getStringAttribute("pic"));
							intent.putExtra("id", message.getStringAttribute("id"));
							context.startActivity(intent);
						}else if (message.getIntAttribute("invitetype") ==12) {
							Intent campusIntent = new Intent(context,CampusActivity.class);
							campusIntent.putExtra("isother", true);
							campusIntent.putExtra("title", message.getStringAttribute("title"));
							context.startActivity(campusIntent);
							
						}
					} 
					} catch (EaseMobException e) {
						e.printStackTrace();
					}
				}
			});
			// INPROGRESS only shows the spinner. Any other status outside SUCCESS and FAIL, such
			// as CREATE after onClick(int), starts sending from inside the bind.
			switch (message.status) {
			case SUCCESS:
				holder.pb.setVisibility(View.GONE);
				holder.staus_iv.setVisibility(View.GONE);
				break;
			case FAIL:
				holder.pb.setVisibility(View.GONE);
				holder.staus_iv.setVisibility(View.VISIBLE);
				break;
			case INPROGRESS:
				holder.pb.setVisibility(View.VISIBLE);
				break;
			default:
				sendMsgInBackground(message, holder);
			}
		} else {
			try {
				// A received row's avatar URL comes from the message's usericon attribute; if it
				// is missing the exception is printed and no image is loaded.
				ImageLoader.load(holder.iv_userhead, message.getStringAttribute("usericon"));
			} catch (EaseMobException e) {
				e.printStackTrace();
			}
		}

		// 设置点击事件
		holder.iv_userhead.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (message.getFrom() == null) {
					Toast.makeText(context, "没有此人的信息", Toast.LENGTH_SHORT).show();
				} else {
					new UserTask(message.getFrom()).execute(AppContacts.url("http://203.0.113.10:8888/user/") + message.getFrom());
				}
			}
		});
		}

	}

	/**
	 * 图片消息
	 * 
	 * @param message
	 * @param holder
	 * @param position
	 * @param convertView
	 */
	private void handleImageMessage(final EMMessage message, final ViewHolder holder, final int position, View convertView) {
		// FIT_XY stretches the thumbnail to the bubble's size whatever its aspect ratio.
		holder.imageIv.setScaleType(ScaleType.FIT_XY);
		holder.pb.setTag(position);
		// Cancels the poller left by this row's previous message before a new one may be started
		// below.
		if (holder.timer != null) {
			holder.timer.cancel();
			holder.timer = null;
		}
		// Long-pressing the picture opens ContextMenu with the IMAGE ordinal, handled like the
		// text case.
		holder.imageIv.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				activity.startActivityForResult(
						(new Intent(activity, ContextMenu.class)).putExtra("position", position).putExtra("type", EMMessage.Type.IMAGE.ordinal()), ChatActivity.REQUEST_CODE_CONTEXT_MENU);
				return true;
			}
		});

		// 头像
		try {
			ImageLoader.load(holder.iv_userhead, message.getStringAttribute("usericon"));
		} catch (EaseMobException e) {
			e.printStackTrace();
		}
		// 接收消息
		if (message.direct == EMMessage.Direct.RECEIVE) {
			// A received image still downloading shows the placeholder, and
			// showDownloadImageProgress hooks the download callback to update this row.
			if (message.status == EMMessage.Status.INPROGRESS) {
				holder.imageIv.setImageResource(R.drawable.default_image);
				showDownloadImageProgress(message, holder);
			} else {
				// 消息体
				holder.pb.setVisibility(View.GONE);
				holder.tv.setVisibility(View.GONE);
				holder.imageIv.setImageResource(R.drawable.default_image);
				ImageMessageBody imgBody = (ImageMessageBody) message.getBody();
				// The thumbnail and full paths are derived by ImageUtils from the remote URLs, not
				// from the local URL. With no local URL the placeholder stays.
				if (imgBody.getLocalUrl() != null) {
					String remotePath = imgBody.getRemoteUrl();
					String filePath = ImageUtils.getImagePath(remotePath);
					String thumbRemoteUrl = imgBody.getThumbnailUrl();
					String thumbnailPath = ImageUtils.getThumbnailImagePath(thumbRemoteUrl);
					showImageView(thumbnailPath, holder.imageIv, filePath, imgBody.getRemoteUrl(), message);
				}
			}
			// Received one-to-one images are acked here on bind. The flag is set only after the
			// call succeeds, so a failed ack is tried again on a later bind.
			if (message != null && message.direct == EMMessage.Direct.RECEIVE && !message.isAcked && message.getChatType() != ChatType.GroupChat) {
				try {
					EMChatManager.getInstance().ackMessageRead(message.getFrom(), message.getMsgId());
					message.isAcked = true;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			setLongClickListener(holder.iv_userhead, message);
			// Received image rows stop here, so they get neither send-status handling nor the
			// avatar click below.
			return;
		}

		// 发送消息
		ImageMessageBody imgBody = (ImageMessageBody) message.getBody();

		String filePath = imgBody.getLocalUrl();
		// If the local file exists, no remote directory is passed; otherwise IMAGE_DIR is passed
		// as the fallback location.
		if (filePath != null && new File(filePath).exists()) {
			showImageView(ImageUtils.getThumbnailImagePath(filePath), holder.imageIv, filePath, null, message);
		} else {
			showImageView(ImageUtils.getThumbnailImagePath(filePath), holder.imageIv, filePath, IMAGE_DIR, message);
		}

		switch (message.status) {
		case SUCCESS:
			holder.pb.setVisibility(View.GONE);
			holder.tv.setVisibility(View.GONE);
			holder.staus_iv.setVisibility(View.GONE);
			break;
		case FAIL:
			holder.pb.setVisibility(View.GONE);
			holder.tv.setVisibility(View.GONE);
			holder.staus_iv.setVisibility(View.VISIBLE);
			break;
		case INPROGRESS:
			// Polls every 500 ms from the start, on the UI thread, showing message.progress, for
			// example "40%". It stops on SUCCESS or FAIL; FAIL also shows the status icon and a
			// network toast.
			final Timer timer = new Timer();
			holder.timer = timer;
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							holder.pb.setVisibility(View.VISIBLE);
							holder.tv.setVisibility(View.VISIBLE);
							holder.tv.setText(message.progress + "%");
							if (message.status == EMMessage.Status.SUCCESS) {
								holder.pb.setVisibility(View.GONE);
								holder.tv.setVisibility(View.GONE);
								timer.cancel();
							} else if (message.status == EMMessage.Status.FAIL) {
								holder.pb.setVisibility(View.GONE);
								holder.tv.setVisibility(View.GONE);
								holder.staus_iv.setVisibility(View.VISIBLE);
								Toast.makeText(activity, "请检查您的网络", Toast.LENGTH_SHORT).show();
								timer.cancel();
							}
						}
					});
				}
			}, 0, 500);
			break;
		default:
			// Any status other than SUCCESS, FAIL and INPROGRESS sends the picture from the bind.
			sendPictureMessage(message, holder);
		}

		// 设置点击事件
		holder.iv_userhead.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (message.getFrom() == null) {
					Toast.makeText(context, "没有此人的信息", Toast.LENGTH_SHORT).show();
				} else {
					new UserTask(message.getFrom()).execute(AppContacts.url("http://203.0.113.10:8888/user/") + message.getFrom());
				}
			}
		});
	}

	/**
	 * 按语音时长计算语音气泡的布局参数
	 * 
	 * @param lenght
	 * @param message
	 */
	private RelativeLayout.LayoutParams getParams(int lenght, EMMessage message) {
		RelativeLayout.LayoutParams lp = null;
		if (lenght == 1) {
			int width = 33 * 2;
			int height = LayoutParams.WRAP_CONTENT;
			lp = new RelativeLayout.LayoutParams(DensityUtil.dip2px(activity, width), height);
			if (message.direct == EMMessage.Direct.SEND) {
				lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			}
		} else if (lenght < 20) {
			int width = 132 + (lenght - 1) * 9;
			int widthDP = width / 2;
			int height = LayoutParams.WRAP_CONTENT;
			lp = new RelativeLayout.LayoutParams(DensityUtil.dip2px(activity, widthDP), height);
			if (message.direct == EMMessage.Direct.SEND) {
				lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			}
		} else if (lenght == 20) {
			int width = 151;
			int height = LayoutParams.WRAP_CONTENT;
			lp = new RelativeLayout.LayoutParams(DensityUtil.dip2px(activity, width), height);
			if (message.direct == EMMessage.Direct.SEND) {
				lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			}
		} else if (lenght < 60) {
			int width = 303 + (int) ((lenght - 20) * 2.3);
			int widthDP = width / 2;
			int height = LayoutParams.WRAP_CONTENT;
			lp = new RelativeLayout.LayoutParams(DensityUtil.dip2px(activity, widthDP), height);
			if (message.direct == EMMessage.Direct.SEND) {
				lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			}
		} else if (lenght >= 60) {
			int width = 392 / 2;
			int height = LayoutParams.WRAP_CONTENT;
			lp = new RelativeLayout.LayoutParams(DensityUtil.dip2px(activity, width), height);
			if (message.direct == EMMessage.Direct.SEND) {
				lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			}
		}
		return lp;
	}

	private void handleVoiceMessage(final EMMessage message, final ViewHolder holder, final int position, View convertView) {

		VoiceMessageBody voiceBody = (VoiceMessageBody) message.getBody();
		// The length is followed by a double quote as a seconds mark; for example 7 shows 7".
		holder.tv.setText(voiceBody.getLength() + "\"");
		holder.voiceIv.setLayoutParams(getParams(voiceBody.getLength(), message));
		holder.voiceIv.setMinimumHeight(DensityUtil.dip2px(activity, 40));
		// Playback, the read marker and the playing animation are left to VoicePlayClickListener,
		// which gets this adapter so it can refresh rows.
		holder.voiceIv.setOnClickListener(new VoicePlayClickListener(message, holder.sentvoice, holder.iv_read_status, this, activity, username));
		holder.voiceIv.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				activity.startActivityForResult(
						(new Intent(activity, ContextMenu.class)).putExtra("position", position).putExtra("type", EMMessage.Type.VOICE.ordinal()), ChatActivity.REQUEST_CODE_CONTEXT_MENU);
				return true;
			}

		});
		// If ChatActivity is playing this very message, its animation is restarted after a rebind.
		// The cast requires the activity to be a ChatActivity, and the voice drawable must be an
		// AnimationDrawable.
		if (((ChatActivity) activity).playMsgId != null && ((ChatActivity) activity).playMsgId.equals(message.getMsgId())
				&& VoicePlayClickListener.isPlaying) {
			if (message.direct == EMMessage.Direct.RECEIVE) {
				setLongClickListener(holder.iv_userhead,message);
				holder.sentvoice.setBackgroundResource(R.anim.voice_from_icon);
			} else {
				holder.sentvoice.setBackgroundResource(R.anim.voice_to_icon);
			}
			AnimationDrawable voiceAnimation = (AnimationDrawable) holder.voiceIv.getDrawable();
			voiceAnimation.start();
		}
		if (message.direct == EMMessage.Direct.RECEIVE) {
			// 更改用户头像
			try {
				ImageLoader.load(holder.iv_userhead, message.getStringAttribute("usericon"));
			} catch (EaseMobException e) {
				e.printStackTrace();
			}
			// The unread dot stays visible until the message is marked acked.
			if (message.isAcked) {
				holder.iv_read_status.setVisibility(View.INVISIBLE);
			} else {
				holder.iv_read_status.setVisibility(View.VISIBLE);
			}
			System.err.println("it is receive msg");
			// For a voice download in progress, success hides the spinner and rebinds every row
			// through notifyDataSetChanged; an error only hides the spinner.
			if (message.status == EMMessage.Status.INPROGRESS) {
				holder.pb.setVisibility(View.VISIBLE);
				System.err.println("!!!! back receive");
				((FileMessageBody) message.getBody()).setDownloadCallback(new EMCallBack() {

					@Override
					public void onSuccess() {

						activity.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								holder.pb.setVisibility(View.INVISIBLE);
								ChatAdapter.this.notifyDataSetChanged();
							}
						});
					}

					@Override
					public void onProgress(int progress, String status) {
					}

					@Override
					public void onError(int code, String message) {

						activity.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								holder.pb.setVisibility(View.INVISIBLE);

							}
						});

					}
				});
			} else {

				holder.pb.setVisibility(View.INVISIBLE);

			}
			// Received voice rows stop here and skip send status and the avatar click.
			return;
		}

		// 更改用户头像
		try {
			ImageLoader.load(holder.iv_userhead, message.getStringAttribute("usericon"));
		} catch (EaseMobException e) {
			e.printStackTrace();
		}
		switch (message.status) {
		case SUCCESS:
			holder.pb.setVisibility(View.GONE);
			holder.staus_iv.setVisibility(View.GONE);

			break;
		case FAIL:
			holder.pb.setVisibility(View.GONE);
			holder.staus_iv.setVisibility(View.VISIBLE);
			break;
		// A sent voice still uploading leaves the spinner as the previous bind set it.
		case INPROGRESS:
			break;
		default:
			sendMsgInBackground(message, holder);
		}

		// 设置点击事件
		holder.iv_userhead.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (message.getFrom() == null) {
					Toast.makeText(context, "没有此人的信息", Toast.LENGTH_SHORT).show();
				} else {
					new UserTask(message.getFrom()).execute(AppContacts.url("http://203.0.113.10:8888/user/") + message.getFrom());
				}
			}
		});
	}

	/**
	 * 发送消息
	 * 
	 * @param message
	 * @param holder
	 */
	public void sendMsgInBackground(final EMMessage message, final ViewHolder holder) {
		holder.staus_iv.setVisibility(View.GONE);
		holder.pb.setVisibility(View.VISIBLE);

		EMChatManager.getInstance().sendMessage(message, new EMCallBack() {

			@Override
			public void onSuccess() {
				updateSendedView(message, holder);
			}

			@Override
			public void onError(int code, String error) {
				updateSendedView(message, holder);
			}

			@Override
			public void onProgress(int progress, String status) {

			}

		});

	}

	/**
	 * Sets the body's download callback. Success hides image progress, rebinds every row and
	 * scrolls to the end. An error hides progress and shows a network toast. Progress updates the
	 * percentage text for image messages only.
	 */
	private void showDownloadImageProgress(final EMMessage message, final ViewHolder holder) {
		System.err.println("!!! show download image progress");
		FileMessageBody msgbody = (FileMessageBody) message.getBody();
		msgbody.setDownloadCallback(new EMCallBack() {

			@Override
			public void onSuccess() {

				activity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if (message.getType() == EMMessage.Type.IMAGE) {
							holder.pb.setVisibility(View.GONE);
							holder.tv.setVisibility(View.GONE);
						}
						notifyDataSetChanged();
						listview.setSelection(listview.getCount());
					}
				});
			}

			@Override
			public void onError(int code, String message) {
				activity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						holder.pb.setVisibility(View.GONE);
						holder.tv.setVisibility(View.GONE);
						Toast.makeText(activity, "请检查您的网络", Toast.LENGTH_SHORT).show();
					}
				});
			}

			@Override
			public void onProgress(final int progress, String status) {
				if (message.getType() == EMMessage.Type.IMAGE) {
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							holder.tv.setText(progress + "%");
						}
					});
				}

			}
		});
	}

	/**
	 * 发送图片方法
	 * 
	 * @param message
	 * @param holder
	 */
	private void sendPictureMessage(final EMMessage message, final ViewHolder holder) {
		try {
			message.getTo();
			holder.staus_iv.setVisibility(View.GONE);
			holder.pb.setVisibility(View.VISIBLE);
			holder.tv.setVisibility(View.VISIBLE);
			holder.tv.setText("0%");
			EMChatManager.getInstance().sendMessage(message, new EMCallBack() {

				@Override
				public void onSuccess() {
					Log.d(TAG, "send image message successfully");
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// send success
							holder.pb.setVisibility(View.GONE);
							holder.tv.setVisibility(View.GONE);
						}
					});
				}

				@Override
				public void onError(int code, String error) {
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							holder.pb.setVisibility(View.GONE);
							holder.tv.setVisibility(View.GONE);
							holder.staus_iv.setVisibility(View.VISIBLE);
							Toast.makeText(activity, "请检查您的网络", Toast.LENGTH_SHORT).show();
						}
					});

				}

				@Override
				public void onProgress(final int progress, String status) {
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							holder.tv.setText(progress + "%");
						}
					});

				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs on the UI thread. VIDEO rows hide the text view first. FILE rows use INVISIBLE so their
	 * layout keeps its space, where other types use GONE. FAIL also shows the status icon and a
	 * network toast, and any other status changes nothing.
	 */
	private void updateSendedView(final EMMessage message, final ViewHolder holder) {
			activity.runOnUiThread(new Runnable() {
				public void run() {
					// send message
					if (message.getType() == EMMessage.Type.VIDEO) {
						holder.tv.setVisibility(View.GONE);
					}
					if (message.status == EMMessage.Status.SUCCESS) {
						if (message.getType() == EMMessage.Type.FILE) {
							holder.pb.setVisibility(View.INVISIBLE);
							holder.staus_iv.setVisibility(View.INVISIBLE);
						} else {
							holder.pb.setVisibility(View.GONE);
							holder.staus_iv.setVisibility(View.GONE);
						}
					} else if (message.status == EMMessage.Status.FAIL) {
						if (message.getType() == EMMessage.Type.FILE) {
							holder.pb.setVisibility(View.INVISIBLE);
						} else {
							holder.pb.setVisibility(View.GONE);
						}
						holder.staus_iv.setVisibility(View.VISIBLE);
						Toast.makeText(activity, "请检查您的网络", Toast.LENGTH_SHORT).show();

					}
					
				}
			});

	}

	/**
	 * Records the image in ChatImageUtils under the chat partner, then either shows a cached
	 * thumbnail with a viewer click or hands the work to LoadImageTask. It returns true in both
	 * cases.
	 */
	private boolean showImageView(String thumbernailPath, final ImageView iv, final String localFullSizePath, String remoteDir, final EMMessage message) {

		final String remote = remoteDir;
		
		// In a group the key is the message's recipient. In a one-to-one chat the key is whichever
		// side is not the user, found by comparing with the MD5 of the own phone.
		if (conversation.isGroup()) {
			ChatImageUtils.getInstance().putChatImage(message.getTo(),remoteDir, localFullSizePath);
		} else {
			if (message.getTo().equals(MD5Util.getmd5(UserUtils.getInstance(context).getPhone()))) {
				ChatImageUtils.getInstance().putChatImage(message.getFrom(),remoteDir, localFullSizePath);
			} else if (message.getFrom().equals(MD5Util.getmd5(UserUtils.getInstance(context).getPhone()))) {
				ChatImageUtils.getInstance().putChatImage(message.getTo(),remoteDir, localFullSizePath);
			}
		}
		EMLog.d("###", "==============local = " + localFullSizePath + " remote: " + remote);
		// On a cache hit, the thumbnail goes straight into the view and a tap opens
		// PostsImageActivity over every image recorded for this chat.
		Bitmap bitmap = ImageCache.getInstance().get(thumbernailPath);
		if (bitmap != null) {
			// thumbnail image is already loaded, reuse the drawable
			iv.setImageBitmap(bitmap);
			iv.setClickable(true);
			iv.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					System.err.println("image view on click");
					Intent intent = new Intent(activity, PostsImageActivity.class);
					File file = new File(localFullSizePath);
					if (file.exists()) {
						System.err.println("here need to check why download everytime");
					} else {
						ImageMessageBody body = (ImageMessageBody) message.getBody();
					}
					// Opening a received one-to-one picture also sends its read ack, at most once
					// per message object.
					if (message != null && message.direct == EMMessage.Direct.RECEIVE && !message.isAcked  && message.getChatType() != ChatType.GroupChat) {
						try {
							EMChatManager.getInstance().ackMessageRead(message.getFrom(), message.getMsgId());
							message.isAcked = true;
						} catch (Exception e) {
							e.printStackTrace();
						}										
					}
					// The viewer gets a chat flag, the remote and local image lists and the start
					// index under "code".
					Bundle bundle=new Bundle();
					bundle.putBoolean("chat", true);
					if (conversation.isGroup()) {
						 bundle.putStringArrayList("remotelist", ChatImageUtils.getInstance().getAllRemoteImages(message.getTo()));
						 bundle.putStringArrayList("locallist", ChatImageUtils.getInstance().getAllLocalImages(message.getTo()));
						 bundle.putInt("code",ChatImageUtils.getInstance().getIndex(message.getTo(), localFullSizePath));
					} else {
						if (message.getTo().equals(MD5Util.getmd5(UserUtils.getInstance(context).getPhone()))) {
							 bundle.putStringArrayList("remotelist", ChatImageUtils.getInstance().getAllRemoteImages(message.getFrom()));
							 bundle.putStringArrayList("locallist", ChatImageUtils.getInstance().getAllLocalImages(message.getFrom()));
							 // A received one-to-one image looks up its index by the remote
							 // argument; the other cases look it up by the local path.
							 bundle.putInt("code",ChatImageUtils.getInstance().getIndex(message.getFrom(), remote));
						} else if (message.getFrom().equals(MD5Util.getmd5(UserUtils.getInstance(context).getPhone()))) {
							 bundle.putStringArrayList("remotelist", ChatImageUtils.getInstance().getAllRemoteImages(message.getTo()));
							 bundle.putStringArrayList("locallist", ChatImageUtils.getInstance().getAllLocalImages(message.getTo()));
							 bundle.putInt("code",ChatImageUtils.getInstance().getIndex(message.getTo(), localFullSizePath));
						}
					}
					intent.putExtras(bundle);
					activity.startActivity(intent);

				}
			});
			return true;
		} else {
			// On a cache miss every argument is passed on, including the conversation and the
			// activity.
			new LoadImageTask().execute(thumbernailPath, localFullSizePath, remote, message.getChatType(), iv, activity, message, conversation);
			return true;
		}

	}

	/**
	 * Cancelling the sheet leaves the message as it is.
	 */
	@Override
	public void onCancel(DialogInterface dialog) {

	}

	@Override
	public void onClick(int whichButton) {
		if (whichButton == 0) {
			EMMessage msg = conversation.getMessage(resons);
			msg.status = EMMessage.Status.CREATE;
			refresh();
			if (resons != -1) {
				listview.setSelection(resons);
			}
		}
	}

	/**
	 * Returns the sender id of the message at the position and also keeps it in md5nume.
	 */
	private String getUerMd5(int position) {
		
		md5nume = getItem(position).getFrom();
		return md5nume;

	}
	/**
	 * Fetches one activity's JSON and, if it exists, opens the details screen with the parsed bean
	 * marked as an invite.
	 */
	class MyTask extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected String doInBackground(String... params) {
			// Only an HTTP 200 returns the UTF-8 body; another status or an I/O error returns
			// null.
			HttpClient client = new DefaultHttpClient();
			HttpGet get = new HttpGet(params[0]);
			try {
				HttpResponse response = client.execute(get);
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
			// A null result shows the fetch-failure toast. A JSON or parse error is only printed.
			if (result != null) {
				Log.i("TEST",result);
				try {
					org.json.JSONObject jsonObject = new org.json.JSONObject(result);
					//有errno说明活动不存在，否则正常解析
					if (!jsonObject.has("errno")) {
					
					mActivityDetailsBean = JSON.parseObject(result, ActivityDetailsBean.class); 
					Intent intent = new Intent(context, NewActivityDetails.class);
					Bundle bundle = new Bundle();
					// The invite flag and an invite_code of 0 go to NewActivityDetails together
					// with the parsed bean.
					bundle.putBoolean("invite", true);
					bundle.putInt("invite_code", 0);
					bundle.putSerializable("ActivityDetailsBean", mActivityDetailsBean);
					intent.putExtras(bundle);
					context.startActivity(intent);
					}else {
						Toast.makeText(context, "活动ID不存在", Toast.LENGTH_SHORT).show();
					}
					
				} catch (Exception e) {
					e.printStackTrace();
					 
				}
			} else {
				Toast.makeText(context, "获取活动详情失败！", Toast.LENGTH_SHORT).show();
			}
		}

	}
	/**
	 * Fetches a user's nickname and icon, saves them with the given id, and fills the holder's
	 * name and/or avatar as the two flags ask.
	 */
	class UserNickPhotoTask extends AsyncTask<String, Void, String> {
		String md5;
		Boolean isNick;
		Boolean isPhoto;
		ViewHolder holder;
		public UserNickPhotoTask(String md5,ViewHolder holder,Boolean isNick,Boolean isPhoto) {
			this.md5 = md5;
			this.holder = holder;
			this.isNick = isNick;
			this.isPhoto = isPhoto;
		}

		@Override
		protected String doInBackground(String... params) {
			HttpClient client = new DefaultHttpClient();
			HttpGet get = new HttpGet(params[0]);
			get.addHeader("Content-Type", "application/json");
			try {
				HttpResponse response = client.execute(get);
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
			try {
				org.json.JSONObject jsonObject = new org.json.JSONObject(result);
				UserSqlEntity entity = new UserSqlEntity();
				entity.setUsermd(md5);
				try {
					entity.setNickname(jsonObject.getString("nickname"));
					entity.setUserimage(jsonObject.getString("icon"));
					
					// The entity is inserted before the views are updated; the flags then decide
					// which of tv_userId and iv_userhead change.
					userDao.insert(entity);
					if (isNick) {
						holder.tv_userId.setText(entity.getNickname());
					}
					if (isPhoto) {
						com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(entity.getUserimage(), holder.iv_userhead, Config.headOptions);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}
	/**
	 * ChatAdapter 中的 用户任务
	 * 
	 * 
	 */
	class UserTask extends AsyncTask<String, Void, String> {
		/**
		 * Carries the sender id so the lookup can be tied to the user whose avatar was tapped.
		 */
		String md5;
		public UserTask(String md5) {
			this.md5 = md5;
		}

		@Override
		protected String doInBackground(String... params) {
			HttpClient client = new DefaultHttpClient();
			HttpGet get = new HttpGet(params[0]);
			get.addHeader("Content-Type", "application/json");
			try {
				HttpResponse response = client.execute(get);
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
			if (result != null) {
				try {
					org.json.JSONObject jsonObject = new org.json.JSONObject(result);
					// A missing phone field throws JSONException, which is printed, and nothing
					// opens.
					otherPhone = jsonObject.getString("phone");
					Intent intent = new Intent(context, AttentionActivity.class);
					intent.putExtra("otherPhone", otherPhone);
					context.startActivity(intent);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

	}
	
	/**
	 * 设置头像的长按事件：把用户名和手机号的md5交给ChatActivity处理；
	 * @param view
	 * @param message
	 */
	public void setLongClickListener(View view ,final EMMessage message) {
		view.setOnLongClickListener(new OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				try {
					String name = message.getStringAttribute("username");
					String phone = MD5Util.getmd5(message.getStringAttribute("userphone"));
					
				// Message.obtain takes a message from the shared pool instead of allocating a new
				// one.
				Message msg =Message.obtain();
				msg.what=2;
				Bundle bundle=new Bundle();
				bundle.putString("name", name);
				bundle.putString("phone", phone);
				msg.obj=bundle;
				((ChatActivity)context).handler.sendMessage(msg);
					return true;
				} catch (Exception e) {
					e.printStackTrace();
				}
				return false;
			}
		});
	}
	
	
}
