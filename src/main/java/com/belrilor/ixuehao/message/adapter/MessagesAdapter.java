/*
 * Renders the conversation list, where each row shows an avatar, a display name, a time and a text
 * digest of the conversation's last EMMessage. Names and images come from hashMap rather than from
 * the conversation. The map is looked up by the last message's sender id, and its MessageSqlEntity
 * carries both the sending and the receiving side. Group rows pick their avatar from a category
 * word through setGroupPhoto and put the sender's name before the digest. Single-chat rows show
 * whichever side is not the current phone's user. getMessageDigest reduces a message to its text
 * or a bracketed type label, and SmileUtils then converts that for display.
 */
package com.belrilor.ixuehao.message.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.ImageMessageBody;
import com.easemob.chat.TextMessageBody;
import com.easemob.exceptions.EaseMobException;
import com.easemob.util.DateUtils;
import com.belrilor.ixuehao.R;
import com.belrilor.ixuehao.activity.contants.Config;
import com.belrilor.ixuehao.me.model.MessageSqlEntity;
import com.belrilor.ixuehao.message.utils.SmileUtils;
import com.belrilor.ixuehao.utils.MD5Util;
import com.belrilor.ixuehao.utils.UserUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class MessagesAdapter extends BaseAdapter {

    private Context context;
    private List<EMConversation> list;
    /**
     * Keyed by EMMessage.getFrom of each conversation's last message. getView dereferences the
     * entry directly, so every listed conversation needs one.
     */
    private HashMap<String, MessageSqlEntity> hashMap;

    /**
     * Configured with default_head as the stub, empty-URI and failure image, with memory and disk
     * caching, and with RGB_565 decoding at two bytes per pixel.
     */
    DisplayImageOptions options;

    public MessagesAdapter(Context context, List<EMConversation> list, HashMap<String, MessageSqlEntity> hashMap) {
        this.context = context;
        this.list = list;
        this.hashMap = hashMap;

        //ImageLoader操作对象
        this.options = new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.default_head)//设置图片下载期间显示的图片
                .showImageForEmptyUri(R.drawable.default_head)//设置图片uri为空或是错误的时候显示的图片
                .showImageOnFail(R.drawable.default_head)//设置图片加载/解码过程中错误时候显示的图片
                .cacheInMemory(true)//设置下载的图片是否缓存在内存中
                .cacheOnDisk(true)//设置下载的图片是否缓存在SD卡中
                .bitmapConfig(Bitmap.Config.RGB_565)//设置图片以如何的编码方式显示
                .build();
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (null == convertView) {
            // The row is inflated without a parent. ViewHolder looks up its child views once and
            // is stored in the tag for recycling.
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_message_item, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // 获取与此用户/群组的会话
        EMConversation conversation = (EMConversation) getItem(position);
        // Group and single chats differ in where the avatar comes from and in how the digest is
        // prefixed.
        boolean isGroup = conversation.getIsGroup();
        if (isGroup) {
            // For group rows, the entry's toimage holds a category word that picks a built-in
            // drawable, not an image URL.
            String grouptype=hashMap.get(conversation.getLastMessage().getFrom()).getToimage();
            // A recycled row may still have an avatar download running from an earlier position.
            // Cancelling it and clearing the drawable stops that image from covering the
            // background, because setGroupPhoto sets only the background.
            ImageLoader.getInstance().cancelDisplayTask(holder.message_head);
            holder.message_head.setImageDrawable(null);
            setGroupPhoto(holder, grouptype);

            // The group's title comes from the entry's toname.
            holder.message_item_nickname.setText(hashMap.get(conversation.getLastMessage().getFrom()).getToname());
            holder.message_item_time.setText(DateUtils.getTimestampString(new Date(conversation.getLastMessage()
                    .getMsgTime())));
            try {

                // invitetype 7 shows the digest alone. Any other value puts the sender's name and
                // a colon in front. The EaseMobException that getIntAttribute can throw is caught
                // and logged below, and the text is then shown as for any other value.
                if (conversation.getLastMessage().getIntAttribute("invitetype")==7)
                    holder.message_message.setText(SmileUtils.getSmiledText(context, getMessageDigest(conversation.getLastMessage(), context)), TextView.BufferType.SPANNABLE);
                else
                    holder.message_message.setText(new StringBuilder(String.valueOf(hashMap.get(conversation.getLastMessage().getFrom()).getFromname())).append(":")
                            .append(SmileUtils.getSmiledText(context, getMessageDigest(conversation.getLastMessage(), context))).toString(), TextView.BufferType.SPANNABLE);

            } catch (EaseMobException e) {
                e.printStackTrace();
                holder.message_message.setText(new StringBuilder(String.valueOf(hashMap.get(conversation.getLastMessage().getFrom()).getFromname())).append(":")
                        .append(SmileUtils.getSmiledText(context, getMessageDigest(conversation.getLastMessage(), context))).toString(), TextView.BufferType.SPANNABLE);
            }
        } else {
            // The entry's frommd is compared with the MD5 of the phone held by UserUtils. On a
            // match, the last message came from this phone's user, so the row shows the other
            // party's image and name (the to fields); otherwise it shows the sender's (the from
            // fields).
            if (hashMap.get(conversation.getLastMessage().getFrom()).getFrommd()
                    .equals(MD5Util.getmd5(UserUtils.getInstance(context).getPhone()))) {
                // 设置头像
                ImageLoader.getInstance().displayImage(hashMap.get(conversation.getLastMessage().getFrom()).getToimage(), holder.message_head, Config.headOptions);
                holder.message_item_nickname.setText(hashMap.get(conversation.getLastMessage().getFrom()).getToname());
            } else {
                // 设置头像
                ImageLoader.getInstance().displayImage(hashMap.get(conversation.getLastMessage().getFrom()).getFromimage(), holder.message_head, Config.headOptions);
                holder.message_item_nickname.setText(hashMap.get(conversation.getLastMessage().getFrom()).getFromname());
            }

            // Same timestamp formatting as the group branch, taken from the last message's send
            // time.
            holder.message_item_time.setText(DateUtils.getTimestampString(new Date(conversation.getLastMessage()
                    .getMsgTime())));
            // 把最后一条消息内容作为item的message内容
            holder.message_message.setText(SmileUtils.getSmiledText(context, getMessageDigest(conversation.getLastMessage(), context)), TextView.BufferType.SPANNABLE);
        }

        return convertView;
    }

    /**
     * Maps the group category text to a drawable by exact equals. Ten known words each have their
     * own image, and null or any other text falls back to the default group head. Only the
     * background is set, which is why getView clears the image drawable first.
     */
    private void setGroupPhoto(ViewHolder holder,String grouptype){
        if (grouptype == null) {
            holder.message_head.setBackgroundResource(R.drawable.common_default_group_chat_head);
        } else if (grouptype.equals("学习")) {
            holder.message_head.setBackgroundResource(R.drawable.activity_search_type_study);
        } else if (grouptype.equals("运动")) {
            holder.message_head.setBackgroundResource(R.drawable.activity_search_type_sport);
        } else if (grouptype.equals("交友")) {
            holder.message_head.setBackgroundResource(R.drawable.activity_search_type_making_friends);
        } else if (grouptype.equals("文艺")) {
            holder.message_head.setBackgroundResource(R.drawable.activity_search_type_art);
        } else if (grouptype.equals("讲座")) {
            holder.message_head.setBackgroundResource(R.drawable.activity_search_type_chair);
        } else if (grouptype.equals("游戏")) {
            holder.message_head.setBackgroundResource(R.drawable.activity_search_type_game);
        } else if (grouptype.equals("旅行")) {
            holder.message_head.setBackgroundResource(R.drawable.activity_search_type_travel);
        } else if (grouptype.equals("公益")) {
            holder.message_head.setBackgroundResource(R.drawable.activity_search_type_love);
        } else if (grouptype.equals("聚会")) {
            holder.message_head.setBackgroundResource(R.drawable.activity_search_type_meeting);
        } else if (grouptype.equals("其他")) {
            holder.message_head.setBackgroundResource(R.drawable.activity_search_type_other);
        }else {
            holder.message_head.setBackgroundResource(R.drawable.common_default_group_chat_head);
        }
    }

    /**
     * 根据消息内容和消息类型获取消息内容提示
     *
     * @param message
     * @param context
     * @return
     */
    private String getMessageDigest(EMMessage message, Context context) {
        // Starts empty. Each handled type overwrites it, and only the default branch returns
        // early.
        String digest = "";
        switch (message.getType()) {
            // Image and voice messages show only a bracketed type label, never their content.
            case IMAGE: // 图片消息
                ImageMessageBody imageBody = (ImageMessageBody) message.getBody();
                digest = "[" + "图片" + "]";
                break;
            case VOICE:// 语音消息
                digest = "[" + "语音" + "]";
                break;
            case TXT: // 文本消息
                // is_voice_call defaults to false, so a text message without that attribute shows
                // its own text. When it is set to true, the row shows the voice call label
                // instead.
                if (!message.getBooleanAttribute("is_voice_call", false)) {
                    TextMessageBody txtBody = (TextMessageBody) message.getBody();
                    digest = txtBody.getMessage();
                } else {
                    TextMessageBody txtBody = (TextMessageBody) message.getBody();
                    digest = "[" + "语音通话" + "]";
                }
                break;
            // Any other message type is logged to standard error and yields an empty digest.
            default:
                System.err.println("error, unknow type");
                return "";
        }

        return digest;
    }

    class ViewHolder {
        ImageView message_head;
        TextView message_item_nickname;
        TextView message_item_time;
        TextView message_message;
        TextView unread_msg_number;
        LinearLayout message_linear;

        /**
         * Looks up all six child views once per inflated row, so rebinding a recycled row needs no
         * findViewById.
         */
        public ViewHolder(View view) {
            message_head = (ImageView) view.findViewById(R.id.message_head);
            message_item_nickname = (TextView) view.findViewById(R.id.message_item_nickname);
            message_item_time = (TextView) view.findViewById(R.id.message_item_time);
            message_message = (TextView) view.findViewById(R.id.message_message);
            unread_msg_number = (TextView) view.findViewById(R.id.unread_msg_number);
            message_linear = (LinearLayout) view.findViewById(R.id.message_linear);
        }

    }

}
