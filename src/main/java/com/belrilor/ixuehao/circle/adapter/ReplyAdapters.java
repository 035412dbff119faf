/*
 * Binds reply rows and also drives a reply input box and a delete action that the hosting screen
 * owns. The constructor takes the EditText, the send TextView and the parent ReplysEntity. Each
 * getView call rebinds the send button's listener, so rows and the input box are coupled through
 * the send button's tag and the EditText's hint. Tapping a row aims the next send at that reply.
 * Otherwise, send posts a reply to the parent through the "lz" endpoint. A successful send
 * messages ReplyActivity's handler, and a confirmed delete removes the row locally. Because of
 * those casts, the context passed in must be a ReplyActivity.
 */
package com.belrilor.ixuehao.circle.adapter;
import com.belrilor.ixuehao.activity.contants.AppContacts;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belrilor.ixuehao.R;
import com.belrilor.ixuehao.activity.http.HttpUtils;
import com.belrilor.ixuehao.activity.ui.AttentionActivity;
import com.belrilor.ixuehao.base.BaseActivity;
import com.belrilor.ixuehao.circle.entity.CreateReplyEntity;
import com.belrilor.ixuehao.circle.entity.Reply_ReplysEntity;
import com.belrilor.ixuehao.circle.entity.ReplysEntity;
import com.belrilor.ixuehao.circle.ui.ReplyActivity;
import com.belrilor.ixuehao.login.json.JsonLoginRegiste;
import com.belrilor.ixuehao.message.utils.SmileUtils;
import com.belrilor.ixuehao.utils.UserUtils;
import com.belrilor.ixuehao.widget.ColaProgress;
import com.belrilor.ixuehao.widget.SweetAlert.SweetAlertDialog;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.UnsupportedEncodingException;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class ReplyAdapters extends BaseAdapter {
	List<Reply_ReplysEntity> list;
	Context context;
	/**
	 * Shared input box. Its hint decides which endpoint the send button posts to.
	 */
	private EditText edittext;
	/**
	 * Shared send control. Its tag holds the reply chosen by the most recent row tap.
	 */
	private TextView sendTextview;
	/**
	 * Parent reply. Its creator may delete any row in this list.
	 */
	private ReplysEntity replysEntity;
	private InputMethodManager manager;
	/**
	 * Progress dialog for the delete request. Each delete replaces it, and both delete callbacks
	 * dismiss it.
	 */
	ColaProgress cp;

	public ReplyAdapters(List<Reply_ReplysEntity> list, Context context,
			EditText edittext, TextView sendTextview, ReplysEntity replysEntity) {
		this.list = list;
		this.context = context;
		this.edittext = edittext;
		this.sendTextview = sendTextview;
		this.replysEntity = replysEntity;
		// Cached once here for hideKeyboard.
		manager = ((InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE));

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
	public View getView(final int position, View convertView,
			final ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.adapter_reply_item, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final Reply_ReplysEntity entity = list.get(position);
		holder.linear_jiange.setVisibility(View.VISIBLE);
		// "lz" hides the target line, and "other" shows it and looks up the target's nickname. For
		// any other type neither branch runs, so the line keeps whatever visibility the recycled
		// view had.
		if (entity.getReply_type().equals("lz")) {
			holder.adapter_reply_item_linear.setVisibility(View.GONE);
		} else if (entity.getReply_type().equals("other")) {
			holder.adapter_reply_item_linear.setVisibility(View.VISIBLE);
			final ViewHolder holder1 = holder;
			// Tagged before the request so the callback can return early when this row has since
			// been bound to a different entity.
			holder.adapter_reply_item_to.setTag(entity);
			HttpUtils.get(AppContacts.url("http://203.0.113.10:8888/user/")
					+ entity.getReply_to(), new JsonHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						JSONObject response) {
					super.onSuccess(statusCode, headers, response);
					if (holder1.adapter_reply_item_to.getTag() != entity)
						return;
					if (JsonLoginRegiste.isSuccess(response)) {
						try {
							holder1.adapter_reply_item_to.setText(response
									.getString("nickname"));
						} catch (JSONException e) {
							e.printStackTrace();
						}
					} else {
						Toast.makeText(context, "用户不存在", Toast.LENGTH_SHORT).show();
					}

				}

			});
		}

		holder.adapter_reply_item_to
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						Intent intent = new Intent(context,
								AttentionActivity.class);
						intent.putExtra("otherPhone", entity.getReply_to());
						context.startActivity(intent);

					}
				});

		final ViewHolder holder1 = holder;
		holder.adapter_reply_item_speak.setTag(entity);
		HttpUtils.get(AppContacts.url("http://203.0.113.10:8888/user/")
				+ entity.getCreator(), new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				if (holder1.adapter_reply_item_speak.getTag() != entity)
					return;
				if (JsonLoginRegiste.isSuccess(response)) {
					try {
						holder1.adapter_reply_item_speak.setText(response
								.getString("nickname"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					Toast.makeText(context, "用户不存在", Toast.LENGTH_SHORT).show();
				}
			}

		});

		holder.adapter_reply_item_speak
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						Intent intent = new Intent(context,
								AttentionActivity.class);
						intent.putExtra("otherPhone", entity.getCreator());
						context.startActivity(intent);

					}
				});

		// 把文字转成表情
		Spannable span = SmileUtils.getSmiledText(context, entity.getContent());
		// 设置内容
		holder.adapter_reply_item_content.setText(span, TextView.BufferType.SPANNABLE);
		// Unlike the relative form, this adapter always shows an absolute yy-MM-dd date.
		// substring(2) removes the century digits.
		long createdTime = Long.parseLong(entity.getUpdated_at());

		Date dat = new Date(createdTime);
		GregorianCalendar gc = new GregorianCalendar();
		gc.setTime(dat);
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		String sb = format.format(gc.getTime());
		sb = sb.substring(2, sb.length());
		holder.adapter_reply_date.setText(sb);
		// A row tap clears the box and stores this reply on the send button's tag. It sets the
		// hint to "@" plus the speaker name currently shown, which stays empty if the nickname
		// lookup has not returned yet. Then it raises the keyboard.
		holder.adapter_reply_linear.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 获取焦点

				edittext.setText("");
				sendTextview.setTag(entity);
				edittext.setHint("@"
						+ holder1.adapter_reply_item_speak.getText().toString()
						+ ":");
				setKeyboard();
				edittext.requestFocus();
			}
		});
		// sendTextview is a single view shared by every row, so each getView call replaces its
		// listener along with the entity that listener captured.
		sendTextview.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Empty input makes the tap do nothing.
				if (edittext.getText().toString().equals("")
						|| edittext.getText().toString() == null) {
				} else {
					// The hint still equals the literal prompt only when no row tap has replaced
					// it with "@name:". In that case the reply goes to the parent through the "lz"
					// endpoint, using this listener's entity's reply_id.
					if (edittext.getHint().equals("说点什么吧")) {
						CreateReplyEntity createReplyEntity = new CreateReplyEntity();
						createReplyEntity.setId(entity.getReply_id());
						createReplyEntity.setCreator(UserUtils.getInstance(
								context).getPhone());
						createReplyEntity
								.setContent(edittext.getText().toString());

						try {
							// fastjson serializes CreateReplyEntity into a UTF-8 JSON body. An
							// encoding failure is only printed and nothing is sent.
							StringEntity stringEntity = new StringEntity(
									com.alibaba.fastjson.JSONObject
											.toJSON(createReplyEntity)
											.toString(), "utf-8");
							HttpUtils
									.post(context,
											AppContacts.url("http://203.0.113.20:8888//social_circle/topics/replys/replys/lz"),
											BaseActivity.initHeader(),
											"application/json", stringEntity,
											new JsonHttpResponseHandler() {

												@Override
												public void onSuccess(
														int statusCode,
														Header[] headers,
														JSONObject response) {

													super.onSuccess(
															statusCode,
															headers, response);
													// On success the box is cleared, a toast is shown,
													// message 1 goes to ReplyActivity's handler, and the
													// keyboard is hidden.
													if (JsonLoginRegiste
															.isSuccess(response)) {
														edittext.setText("");
														Toast.makeText(context,
																"回复成功 !",
																Toast.LENGTH_SHORT)
																.show();
														((ReplyActivity) context).handler
																.sendEmptyMessage(1);
														hideKeyboard();
													} else {
														try {
															// One specific errno gets its own message, and any
															// other goes through JsonLoginRegiste.getError. A
															// response without "errno" throws JSONException,
															// which is printed with no toast.
															if (response
																	.getString(
																			"errno")
																	.equals("300007")) {
																Toast.makeText(
																		context,
																		"话题不存在",
																		Toast.LENGTH_SHORT).show();
															} else {

																Toast.makeText(
																		context,
																		JsonLoginRegiste
																				.getError(response),
																		Toast.LENGTH_SHORT)
																		.show();
															}

														} catch (JSONException e) {
															e.printStackTrace();
														}
													}
												}

											});

						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}

					} else {
						CreateReplyEntity createReplyEntity = new CreateReplyEntity();
						// Uses the reply stored by the last row tap and its own id, not reply_id,
						// to target the "other" endpoint.
						createReplyEntity.setId(((Reply_ReplysEntity) sendTextview.getTag()).getId());
						createReplyEntity.setCreator(UserUtils.getInstance(
								context).getPhone());
						createReplyEntity
								.setContent(edittext.getText().toString());

						try {
							StringEntity stringEntity = new StringEntity(
									com.alibaba.fastjson.JSONObject
											.toJSON(createReplyEntity)
											.toString(), "utf-8");
							HttpUtils
									.post(context,
											AppContacts.url("http://203.0.113.20:8888//social_circle/topics/replys/replys/other"),
											BaseActivity.initHeader(),
											"application/json", stringEntity,
											new JsonHttpResponseHandler() {

												@Override
												public void onSuccess(
														int statusCode,
														Header[] headers,
														JSONObject response) {

													// Unlike the other handlers, this one does not call
													// super.onSuccess.
													if (JsonLoginRegiste
															.isSuccess(response)) {
														edittext.setText("");
														Toast.makeText(context,
																"回复成功 !",
																Toast.LENGTH_SHORT)
																.show();
														edittext.setText("");
														hideKeyboard();
														((ReplyActivity) context).handler
																.sendEmptyMessage(1);
													} else {
														try {
															if (response
																	.getString(
																			"errno")
																	.equals("300008")) {
																Toast.makeText(
																		context,
																		"您不能对此回复进行回复",
																		Toast.LENGTH_SHORT).show();
															} else {

																Toast.makeText(
																		context,
																		JsonLoginRegiste
																				.getError(response),
																		Toast.LENGTH_SHORT)
																		.show();
															}

														} catch (JSONException e) {
															e.printStackTrace();
														}
													}
												}

											});

						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}

					}

				}

			}
		});
		// Delete is shown when the logged-in phone matches the parent reply's creator or this
		// row's creator. For example, the parent's author sees delete on every row, while other
		// users see it only on their own replies.
		if (replysEntity.getCreator().equals(
				UserUtils.getInstance(context).getPhone())) {
			holder.adapter_reply_delete.setVisibility(View.VISIBLE);
		} else if (entity.getCreator().equals(
				UserUtils.getInstance(context).getPhone())) {
			holder.adapter_reply_delete.setVisibility(View.VISIBLE);
		} else {
			holder.adapter_reply_delete.setVisibility(View.GONE);
		}
		holder.adapter_reply_delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				new SweetAlertDialog(context, SweetAlertDialog.NORMAL_TYPE)
						.setTitleText("是否删除回复 ")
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
										// Overwrites the shared cp field, so the callbacks below
										// dismiss whichever dialog the latest delete opened.
										cp = ColaProgress.show(context, "",
												true, false, null);

										Log.i("entity.getId()",
												entity.getCreator());
										Log.i("phone", UserUtils.getInstance(
												context).getPhone());

										RequestParams params = new RequestParams();
										// The reply id goes in the path, and the user's phone is
										// sent as a request parameter.
										params.put("phone", UserUtils
												.getInstance(context)
												.getPhone());
										HttpUtils
												.dele(context,
														AppContacts.url("http://203.0.113.20:8888//social_circle/topics/replys/replys/")
																+ entity.getId()
																+ "?",
														BaseActivity
																.initHeader(),
														params,
														new JsonHttpResponseHandler() {
															@Override
															public void onFinish() {
																super.onFinish();
																// onFinish also runs after failures, so the progress
																// dialog closes even when onSuccess never runs.
																cp.dismiss();
															}

															@Override
															public void onSuccess(
																	int statusCode,
																	Header[] headers,
																	JSONObject response) {
																super.onSuccess(
																		statusCode,
																		headers,
																		response);
																cp.dismiss();
																if (JsonLoginRegiste
																		.isSuccess(response)) {
																	// position was captured when the row was bound.
																	// Removing it from the shared list and notifying
																	// redraws the remaining rows.
																	list.remove(position);
																	notifyDataSetChanged();
																	Toast.makeText(
																			context,
																			"删除回复成功",
																			Toast.LENGTH_SHORT)
																			.show();
																} else {

																	try {
																		if (response
																				.getString(
																						"errno")
																				.equals("300007")) {
																			Toast.makeText(
																					context,
																					"话题回复不存在",
																					Toast.LENGTH_SHORT)
																					.show();
																		} else {

																			Toast.makeText(
																					context,
																					JsonLoginRegiste
																							.getError(response),
																					Toast.LENGTH_SHORT)
																					.show();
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
		});

		return convertView;
	}

	/**
	 * Moves focus to the shared input box and asks the input method to show the keyboard for it.
	 */
	private void setKeyboard() {
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);

		edittext.requestFocus();
		imm.showSoftInput(edittext, 0);

	}

	private void hideKeyboard() {
		// Hides the keyboard only when the window's soft-input mode is not the hidden state and
		// some view has focus. The focus check avoids calling getWindowToken on null.
		if (((Activity) context).getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
			if (((Activity) context).getCurrentFocus() != null)
				manager.hideSoftInputFromWindow((((Activity) context))
						.getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * Same row views as the display adapter, plus the delete button and a separator.
	 */
	public static class ViewHolder {
		public TextView adapter_reply_item_speak;
		public TextView adapter_reply_item_to;
		public TextView adapter_reply_item_content;
		public LinearLayout adapter_reply_item_linear;
		public TextView adapter_reply_date;
		public LinearLayout adapter_reply_linear, adapter_reply_delete;
		public LinearLayout linear_jiange;

		public ViewHolder(View view) {

			adapter_reply_item_speak = (TextView) view
					.findViewById(R.id.adapter_reply_item_speak);
			adapter_reply_item_to = (TextView) view
					.findViewById(R.id.adapter_reply_item_to);
			adapter_reply_item_content = (TextView) view
					.findViewById(R.id.adapter_reply_item_content);
			adapter_reply_item_linear = (LinearLayout) view
					.findViewById(R.id.adapter_reply_item_linear);
			adapter_reply_date = (TextView) view
					.findViewById(R.id.adapter_reply_date);
			adapter_reply_linear = (LinearLayout) view
					.findViewById(R.id.adapter_reply_linear);
			adapter_reply_delete = (LinearLayout) view
					.findViewById(R.id.adapter_reply_delete);
			linear_jiange = (LinearLayout) view
					.findViewById(R.id.linear_jiange);
		}
	}
}
