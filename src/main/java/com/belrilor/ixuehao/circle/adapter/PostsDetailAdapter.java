/*
 * Lists the replies to one post. Each row shows the author's avatar and nickname coloured by sex,
 * a relative or short date, the reply text with smileys and an optional first picture. Tapping the
 * picture opens an image viewer, tapping the avatar opens the author's page, and tapping the row
 * sends the row view and position to the caller's Handler. Binding a row also starts a request for
 * the school's admin list, which sets the shared isdele flag. A long press offers deletion when
 * that flag is set or the reply is the user's own, and a successful delete removes the reply from
 * the list and redraws.
 */
package com.belrilor.ixuehao.circle.adapter;
import com.belrilor.ixuehao.activity.contants.AppContacts;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrilor.ixuehao.R;
import com.belrilor.ixuehao.activity.contants.Config;
import com.belrilor.ixuehao.activity.http.HttpUtils;
import com.belrilor.ixuehao.activity.ui.AttentionActivity;
import com.belrilor.ixuehao.base.BaseActivity;
import com.belrilor.ixuehao.circle.entity.PostsForwardsEntity;
import com.belrilor.ixuehao.circle.entity.PostsReplysEntity;
import com.belrilor.ixuehao.circle.ui.PostsImageActivity;
import com.belrilor.ixuehao.login.json.JsonLoginRegiste;
import com.belrilor.ixuehao.message.utils.SmileUtils;
import com.belrilor.ixuehao.utils.BaseTools;
import com.belrilor.ixuehao.utils.UserUtils;
import com.belrilor.ixuehao.widget.SweetAlert.SweetAlertDialog;
import com.belrilor.ixuehao.widget.round.RoundImageView;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PostsDetailAdapter extends BaseAdapter {

	/**
	 * Replies shown by the adapter. A null list shows no rows, and a confirmed delete removes
	 * entries from this same list object, which the caller also holds.
	 */
	private List<PostsReplysEntity> list;
	private Context context;
	/**
	 * Holds only the single picture URL handed to PostsImageActivity. It is cleared and refilled
	 * on each tap.
	 */
	List<String> imageList;
	/**
	 * Admins parsed from the latest admin response, rebuilt on every successful response.
	 */
	List<PostsForwardsEntity> forwardList;
	/**
	 * Shared by all rows. It is read when a row is long-pressed, so it holds the result of
	 * whichever admin response arrived last.
	 */
	private boolean isdele = false;
	/**
	 * phone comes from the caller and is compared with userPhone to grant delete rights. userPhone
	 * and userSchool are read once from UserUtils and used in request URLs and ownership checks.
	 */
	private String phone, userPhone, userSchool;
	private Handler handler;

	public PostsDetailAdapter(List<PostsReplysEntity> list, Context context,
			String phone, Handler handler) {
		this.list = list;
		this.context = context;
		imageList = new ArrayList<String>();
		forwardList = new ArrayList<PostsForwardsEntity>();
		this.phone = phone;
		userPhone = UserUtils.getInstance(context).getPhone();
		userSchool = UserUtils.getInstance(context).getSchool();
		this.handler = handler;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.adapter_posts_detail_item, null);
			holder = new ViewHolder(convertView);
			// The holder is stored as the view tag so recycled rows skip the findViewById calls.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final PostsReplysEntity entity = list.get(position);
		holder.adapter_posts_name.setText(entity.getNickname());
		if (entity.getSex() == 1) {
			holder.adapter_posts_name.setTextColor(Color.parseColor("#4cbbff"));
		} else {
			holder.adapter_posts_name.setTextColor(Color.parseColor("#ef7ba6"));
		}
		ImageLoader.getInstance().displayImage(entity.getIcon(),
				holder.adapter_posts_heard, Config.headOptions);

		// created_at must be a numeric millisecond string, because parseLong throws on anything
		// else. The age is rounded down to whole minutes.
		long createdTime = Long.parseLong(entity.getCreated_at());
		long nowDate = System.currentTimeMillis();
		long betweenTime = nowDate - createdTime;
		int minute = (int) (betweenTime / 1000 / 60);
		// Up to one minute shows just-now text, under 60 minutes shows N minutes ago, and under
		// 1440 minutes shows whole hours ago. For example, 130 minutes gives 130 / 60 = 2 hours.
		// Older replies show a date.
		if (minute <= 1) {
			holder.adapter_posts_time.setText("刚刚");
		} else if (minute < 60) {
			holder.adapter_posts_time.setText(String.valueOf(minute) + "分钟前");
		} else if (minute < 60 * 24) {
			holder.adapter_posts_time.setText(String.valueOf(minute / 60) + "小时前");
		} else {
			Date dat = new Date(createdTime);
			GregorianCalendar gc = new GregorianCalendar();
			gc.setTime(dat);
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
			String sb = format.format(gc.getTime());
			// The start index is length - (length - 2) = 2, so the ten-character yyyy-MM-dd text
			// becomes yy-MM-dd.
			sb = sb.substring(sb.length() - (sb.length() - 2), sb.length());
			holder.adapter_posts_time.setText(sb);
		}

		// A replytoid of 0 is shown as plain content. Otherwise the text is prefixed with the
		// two-character reply marker, the target name and a colon.
		if (entity.getReplytoid() == 0) {
			Spannable span = SmileUtils.getSmiledText(context,
					entity.getContent());
			holder.adapter_reply_content.setText(span,
					TextView.BufferType.SPANNABLE);
		} else {
			SpannableStringBuilder style = new SpannableStringBuilder(
					SmileUtils.getSmiledText(context, "回复"
							+ entity.getReplytoname() + "：" + entity.getContent()));
			// Because the marker is two characters, the name starts at index 2, so a
			// three-character name is coloured from 2 to 5. The man or woman colour follows the
			// target's sex.
			if (entity.getReplytoSex() == 1) {
				style.setSpan(
						new ForegroundColorSpan(context.getResources().getColor(
								R.color.man)), 2,// 设置指定位置textview的字体颜色
						2 + entity.getReplytoname().length(),
						Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			} else {
				style.setSpan(
						new ForegroundColorSpan(context.getResources().getColor(
								R.color.woman)), 2,// 设置指定位置textview的字体颜色
						2 + entity.getReplytoname().length(),
						Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			}
			holder.adapter_reply_content.setText(style);
		}
		// Only the first picture is shown, and the view is hidden when the list is empty. getPics
		// must not return null.
		if (entity.getPics().size() != 0) {
			holder.adapter_reply_image.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(entity.getPics().get(0),
					holder.adapter_reply_image, Config.posterOptions);
		} else {
			holder.adapter_reply_image.setVisibility(View.GONE);
		}
		holder.adapter_reply_image.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// PostsImageActivity receives code 0 and a one-item list with the first picture.
				imageList.clear();
				imageList.add(entity.getPics().get(0));
				Intent intent = new Intent(context, PostsImageActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("code", 0);
				bundle.putStringArrayList("imagelist",
						(ArrayList<String>) imageList);
				intent.putExtras(bundle);
				context.startActivity(intent);
			}
		});
		holder.adapter_posts_heard.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, AttentionActivity.class);
				// The reply creator's phone goes to AttentionActivity as otherPhone.
				intent.putExtra("otherPhone", entity.getCreator());
				context.startActivity(intent);
			}
		});
		// Starts an asynchronous admin request on every bind. isdele changes only when the
		// response arrives, so a long press before then uses the previous value.
		getguanli(holder.posts_detail_items, entity);
		holder.posts_detail_items
				.setOnLongClickListener(new View.OnLongClickListener() {

					@Override
					public boolean onLongClick(View v) {
						// Deletion is offered when isdele is set (admin or matching post phone) or
						// when the user created the reply. Anyone else gets no dialog, but the
						// long press is still consumed.
						if (isdele || entity.getCreator().equals(userPhone)) {
							new SweetAlertDialog(
									context,
									SweetAlertDialog.NORMAL_TYPE)
									.setTitleText("确认删除此回复？")
									.setCancelText("取消")
									.setConfirmText("确定")
									.showCancelButton(true)
									.setCancelClickListener(
											new SweetAlertDialog.OnSweetClickListener() {
												@Override
												public void onClick(
														SweetAlertDialog sweetAlertDialog) {
													sweetAlertDialog.dismiss();
												}
											})
									.setConfirmClickListener(
											new SweetAlertDialog.OnSweetClickListener() {

												@Override
												public void onClick(
														SweetAlertDialog sweetAlertDialog) {
													sweetAlertDialog.dismiss();
													HttpUtils
															.delete(context,
																	AppContacts.url("http://203.0.113.1:8888//school/")
																			+ userSchool
																			+ "/replys/"
																			+ entity.getId()
																			+ "?phone="
																			+ userPhone,
																	BaseActivity.initHeader(),
																	new JsonHttpResponseHandler() {
																		@Override
																		public void onSuccess(
																				int statusCode,
																				Header[] headers,
																				JSONObject response) {
																			super.onSuccess(
																					statusCode,
																					headers,
																					response);
																			if (JsonLoginRegiste
																					.isSuccess(response)) {
																				// Removes this reply from the shared list and
																				// redraws all rows.
																				list.remove(entity);
																				notifyDataSetChanged();
																			} else {
																				// Three errno values map to user-not-found,
																				// post-not-found and no-permission dialogs. Any
																				// other errno shows nothing.
																				try {
																					if ((response.getString("errno"))
																							.equals("200017")) {
																						BaseTools
																								.setDialog(
																										"用户不存在",
																										context);
																					} else if ((response
																							.getString("errno"))
																							.equals("400005")) {
																						BaseTools
																								.setDialog(
																										"帖子不存在",
																										context);
																					} else if ((response
																							.getString("errno"))
																							.equals("400007")) {
																						BaseTools
																								.setDialog(
																										"无权限管理",
																										context);
																					}
																				} catch (JSONException e) {
																					e.printStackTrace();
																				}
																			}
																		}
																	});
												}
											}).show();
						}
						// Returning true consumes the long press, so no click follows it.
						return true;
					}
				});
		// Captured so the click message carries this row's view.
		final View view = convertView;
		holder.posts_detail_items.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Message message = Message.obtain();
				message.obj = view;
				message.arg1 = position;
				// what 3 marks a reply-row tap, arg1 is the row position and obj is the row view.
				// The message goes to the Handler given to the constructor.
				message.what = 3;
				handler.sendMessage(message);
			}
		});
		return convertView;
	}

	/**
	 * Requests userSchool's admin list. On a successful response it rebuilds forwardList from each
	 * result's icon and phone, then sets isdele to true if any admin phone equals userPhone, or
	 * failing that if phone equals userPhone. A JSONException stops parsing and is only printed.
	 */
	public void getguanli(final LinearLayout layout, final PostsReplysEntity entity) {
		HttpUtils.get(AppContacts.url("http://203.0.113.1:8888//school/")
				+ userSchool + "/admin",
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(
							int statusCode,
							Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode,
								headers, response);
						if (response != null) {
							if (JsonLoginRegiste
									.isSuccess(response)) {
								try {
									JSONArray array = response.getJSONArray("results");
										// Cleared before refilling so admins from an earlier
										// response do not build up.
										forwardList.clear();
										for (int i = 0; i < array
												.length(); i++) {
											JSONObject object = array
													.getJSONObject(i);
											PostsForwardsEntity entity = new PostsForwardsEntity();
											entity.setIcon(object.getString("icon"));
											entity.setPhone(object.getString("phone"));
											forwardList.add(entity);
										}
										// The loop stops at the first match, so a later non-match
										// cannot reset the flag. With an empty admin list the loop
										// sets nothing, and the ownership check below decides only
										// if the flag was already false.
										for (int i = 0; i < forwardList
												.size(); i++) {
											if (forwardList.get(i).getPhone().equals(userPhone)) {
												isdele = true;
												break;
											} else {
												isdele = false;
											}
										}
										if (!isdele) {
											if (phone.equals(userPhone)) {
												isdele = true;
											} else {
												isdele = false;
											}
										}
								}catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}
					}
				});
	}

	/**
	 * Caches a row's child views, found once when the row is inflated and reused through the view
	 * tag.
	 */
	public static class ViewHolder {
		public LinearLayout posts_detail_items;
		public RelativeLayout item_relative;
		public RoundImageView adapter_posts_heard;// 头像
		public TextView adapter_posts_name;// 昵称
		public TextView adapter_posts_time;// 时间
		public TextView adapter_reply_content;// 回复
		public ImageView adapter_reply;// 回复
		public ImageView adapter_reply_image;// 回复

		public ViewHolder(View view) {
			posts_detail_items = (LinearLayout) view
					.findViewById(R.id.posts_detail_items);
			item_relative = (RelativeLayout) view
					.findViewById(R.id.item_relative);
			adapter_posts_heard = (RoundImageView) view
					.findViewById(R.id.adapter_posts_heard);
			adapter_posts_name = (TextView) view
					.findViewById(R.id.adapter_posts_name);
			adapter_posts_time = (TextView) view
					.findViewById(R.id.adapter_posts_time);
			adapter_reply_content = (TextView) view
					.findViewById(R.id.adapter_reply_content);
			adapter_reply = (ImageView) view.findViewById(R.id.adapter_reply);
			adapter_reply_image = (ImageView) view
					.findViewById(R.id.adapter_reply_image);
		}
	}
}
