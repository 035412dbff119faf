/*
 * Shows one row per topic in a circle, and a long press opens an action sheet whose choices send
 * requests about that topic to the server. getView binds each recycled row through a ViewHolder
 * and fetches the creator's nickname asynchronously. It also keeps each row's pin and digest
 * layouts in two shared lists, tagged with the position the row now shows. A long press saves the
 * row position in index and positions. onClick(int) builds its request URL from positions, and on
 * success a handler message makes setLayoutVisibility show or hide the badge tagged with index.
 */
package com.belrilor.ixuehao.circle.adapter;
import com.belrilor.ixuehao.activity.contants.AppContacts;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belrilor.ixuehao.R;
import com.belrilor.ixuehao.activity.http.HttpUtils;
import com.belrilor.ixuehao.circle.entity.TopicsEntity;
import com.belrilor.ixuehao.circle.ui.ThemeDetailActivity;
import com.belrilor.ixuehao.login.dao.SQuser;
import com.belrilor.ixuehao.login.json.JsonLoginRegiste;
import com.belrilor.ixuehao.message.utils.SmileUtils;
import com.belrilor.ixuehao.message.widget.ActionSheets;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.ParseException;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 圈子话题的Adapter
 */
public class EnterCircleAdapter extends BaseAdapter implements
		ActionSheets.OnActionSheetSelected, DialogInterface.OnCancelListener {

	/**
	 * Held by reference, not copied, so a deletion in onClick removes the topic from the caller's
	 * list too.
	 */
	ArrayList<TopicsEntity> list;
	Context context;
	private ActionSheets sheets;
	private SQuser sqUser;
	int circleID;// 圈子的ID
	/**
	 * Matched against the layout tags in setLayoutVisibility to pick which row's badge changes.
	 */
	private int index;// 当前点击的条数
	/**
	 * Replaced on every getView call; messages 1 to 4 from successful pin and digest requests go
	 * to the most recently built one.
	 */
	Handler hanlder;
	/**
	 * Chooses the topic whose id goes into the action sheet's request URLs, so it must hold the
	 * long-pressed row when onClick runs.
	 */
	private int positions;// 记录点击的位置
	/**
	 * Each inflated row's layout is added once and retagged on each bind, so a tag lookup finds
	 * whichever row currently shows a position.
	 */
	private List<LinearLayout> layoutList;// 此集合用来控制置顶的隐藏和显示
	private List<LinearLayout> layoutJingList;// 集合此集合用来控制精华的隐藏和显示
	/**
	 * Position bound on the previous getView call, used to decide whether to animate the row.
	 */
	private int lastPosition = -1;

	public EnterCircleAdapter(ArrayList<TopicsEntity> list, Context context,
			int circleID) {
		this.list = list;
		this.context = context;
		this.circleID = circleID;
		sqUser = new SQuser(context);
		sheets = new ActionSheets();
		layoutList = new ArrayList<LinearLayout>();
		layoutJingList = new ArrayList<LinearLayout>();
	}

	@Override
	public int getCount() {
		// A null list is shown as an empty list instead of failing.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the row position, not the topic id.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		final ViewHolder itemHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.adapter_entercircle_item, null);
			itemHolder = new ViewHolder(convertView);
			convertView.setTag(itemHolder);
		} else {
			itemHolder = (ViewHolder) convertView.getTag();
		}

		// The contains check keeps each recycled layout only once, so the list grows with inflated
		// rows, not with bind calls.
		if (!layoutList.contains(itemHolder.entercircle_ding)) {// 判断集合中是否包含该布局
			layoutList.add(itemHolder.entercircle_ding);// 不包含则添加该置顶线性布局
		}

		if (!layoutJingList.contains(itemHolder.entercircle_jing)) {// 判断集合中是否包含该布局
			layoutJingList.add(itemHolder.entercircle_jing);// 不包含则添加该讲精华线性布局
		}

		TopicsEntity verifyTopics = list.get(position);
		// The picture badge shows when the topic has at least one picture; a null or empty array
		// hides it.
		if (verifyTopics.getPics() != null && verifyTopics.getPics().length > 0) {
			itemHolder.entercircle_tu.setVisibility(View.VISIBLE);
		} else {
			itemHolder.entercircle_tu.setVisibility(View.GONE);
		}

		Spannable span = SmileUtils.getSmiledText(context,
				verifyTopics.getTitle());
		// 设置自定义表情文本
		itemHolder.enter_circle_name.setText(span, TextView.BufferType.SPANNABLE);

		// created_at is parsed as epoch milliseconds in a string; a non-numeric value throws
		// NumberFormatException.
		long creatTime = Long.parseLong(verifyTopics.getCreated_at());
		long date = System.currentTimeMillis();
		long mseconds = date - creatTime;
		// Despite its name this holds minutes: 90 minutes ago gives 90, shown as "1小时前" since 90 /
		// 60 = 1; 1440 or more (a day) falls through to a date.
		int seconds = (int) (mseconds / 1000 / 60);
		if (seconds <= 1) {
			itemHolder.enter_circle_time.setText("刚刚");
		} else if (seconds < 60) {
			itemHolder.enter_circle_time.setText(seconds + "分钟前");
		} else if (seconds < 1440) {
			itemHolder.enter_circle_time.setText(seconds / 60 + "小时前");
		} else {
			Date dat = new Date(creatTime);
			GregorianCalendar gc = new GregorianCalendar();
			gc.setTime(dat);
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
			String isDate = format.format(gc.getTime());
			// Dropping the first two characters of yyyy-MM-dd leaves a two-digit year, month and
			// day.
			isDate = isDate.substring(2, isDate.length());
			itemHolder.enter_circle_time.setText(isDate);
		}

		final ViewHolder holder = itemHolder;
		// Tagging the row with its position lets the async reply check that the row was not
		// rebound meanwhile.
		holder.entercircle_nick.setTag(position);
		HttpUtils.get(AppContacts.url("http://203.0.113.10:8888/user/")
				+ verifyTopics.getCreator(), new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				if (JsonLoginRegiste.isSuccess(response)) {
					try {
						// If the view was recycled for another position before the reply came, the
						// tags differ and the stale nickname is not written.
						if (Integer.valueOf(position).equals(holder.entercircle_nick.getTag()))
							holder.entercircle_nick.setText(response
									.getString("nickname"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					Toast.makeText(context, "用户不存在", Toast.LENGTH_SHORT).show();
				}
			}
		});

		// Only sex value 1 picks the male icon; any other value picks the other drawable.
		if (verifyTopics.getSex() == 1) {
			itemHolder.entercircle_sex.setBackgroundResource(R.drawable.sex_man);
		} else {
			itemHolder.entercircle_sex
					.setBackgroundResource(R.drawable.ex_women);
		}

		itemHolder.entercircle_zannume.setText(String.valueOf(verifyTopics
				.getLikes()));
		itemHolder.entercircle_messagenume.setText(String.valueOf(verifyTopics
				.getReplys_count()));

		itemHolder.entercircle_linear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(context, ThemeDetailActivity.class);
				// The topic is read at click time using the position captured for this bind.
				intent.putExtra("topicsID", list.get(position)
						.getId());
				intent.putExtra("circleID", circleID);
				context.startActivity(intent);
			}
		});

		// These tags are what setLayoutVisibility compares with index.
		itemHolder.entercircle_jing.setTag(position);
		itemHolder.entercircle_ding.setTag(position);
		// A digest value of 0 hides the digest badge; any other value shows it.
		if (verifyTopics.getDigest() == 0) {
			itemHolder.entercircle_jing.setVisibility(View.GONE);
		} else {
			itemHolder.entercircle_jing.setVisibility(View.VISIBLE);
		}

		// A settop value of 0 hides the pin badge; any other value shows it.
		if (verifyTopics.getSettop() == 0) {
			itemHolder.entercircle_ding.setVisibility(View.GONE);
		} else {
			itemHolder.entercircle_ding.setVisibility(View.VISIBLE);
		}

		itemHolder.entercircle_linear
				.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						// Saved before the sheet is used, so the chosen action and the badge
						// update target this row.
						index = position;
						sheets.showSheet(context,
								EnterCircleAdapter.this, EnterCircleAdapter.this);
						// The sheet offers setting or cancelling digest and pin according to
						// whether the badge is currently visible.
						if (itemHolder.entercircle_jing.getVisibility() == View.GONE) {
							sheets.setViewjinghua();
						} else {
							sheets.setViewjinghuas();
						}

						if (itemHolder.entercircle_ding.getVisibility() == View.GONE) {
							sheets.setViewzhiding();
						} else {
							sheets.setViewzhidings();
						}
						positions = position;
						// Returning true consumes the long press so the row's click listener does
						// not also fire.
						return true;
					}
				});

		hanlder = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Codes 1 and 2 show or hide digest badges, 3 and 4 show or hide pin badges,
				// always for the row tagged with index.
				if (msg.what == 1) {
					setLayoutVisibility(layoutJingList, View.VISIBLE);
				} else if (msg.what == 2) {
					setLayoutVisibility(layoutJingList, View.GONE);
				} else if (msg.what == 3) {
					setLayoutVisibility(layoutList, View.VISIBLE);
				} else if (msg.what == 4) {
					setLayoutVisibility(layoutList, View.GONE);
				}
			}
		};

		// 应用up_from_bottom.xml这个文件里的属性
		if (position > lastPosition) {
			// Animates only when this position is greater than the one bound just before, so rows
			// scrolling in from below slide up and rows scrolling back in from above do not.
			Animation animation = AnimationUtils.loadAnimation(context,
					R.anim.up_from_bottom);
			convertView.startAnimation(animation);
		}
		lastPosition = position;

		return convertView;
	}

	// 操作菜单的点击事件
	@Override
	public void onClick(int whichButton) {
		// Button codes: 1 pin, 2 digest, 3 delete topic, 4 open detail, 5 unpin, 6 remove digest.
		if (whichButton == 3) {
			// Deletion passes the user's phone as a query parameter along with the headers from
			// initHeader.
			HttpUtils.delete(
					context,
					AppContacts.url("http://203.0.113.20:8888//social_circle/topics/")
							+ list.get(positions).getId() + "?phone="
							+ sqUser.selectString("phone"), initHeader(),
					new JsonHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							super.onSuccess(statusCode, headers, response);
							if (response != null) {
								if (JsonLoginRegiste.isSuccess(response)) {
									// Removes the entry at positions and redraws, so every row
									// after it shifts up by one.
									list.remove(positions);
									notifyDataSetChanged();
								} else {
									try {
										// The error code is compared as a string; 300005 is the
										// not-found case, and others show the server's error text.
										if (response.getString("errno").equals(
												"300005")) {
											Toast.makeText(context, "话题不存在",
													Toast.LENGTH_SHORT).show();
										} else {
											Toast.makeText(
													context,
													JsonLoginRegiste
															.getError(response),
													Toast.LENGTH_SHORT).show();
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							}
						}
					});

		} else if (whichButton == 4) {
			Intent intent = new Intent();
			intent.setClass(context, ThemeDetailActivity.class);
			intent.putExtra("topicsID", list.get(positions).getId());
			intent.putExtra("circleID", circleID);
			context.startActivity(intent);
		} else if (whichButton == 1) {
			// The request body is a JSON object holding only the user's phone, sent as UTF-8.
			JSONObject jsonObject = new JSONObject();
			StringEntity stringEntity = null;
			try {
				jsonObject.put("phone", sqUser.selectString("phone"));
				stringEntity = new StringEntity(jsonObject.toString(), "utf-8");
			} catch (Exception e) {
				e.printStackTrace();
			}
			HttpUtils.post(
					context,
					AppContacts.url("http://203.0.113.20:8888//social_circle/topics/")
							+ list.get(positions).getId() + "/settop",
					initHeader(), "application/json", stringEntity,
					new JsonHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							super.onSuccess(statusCode, headers, response);
							Log.i("response", response + "");

							if (JsonLoginRegiste.isSuccess(response)) {
								Toast.makeText(context, "话题置顶成功",
										Toast.LENGTH_SHORT).show();
								// Message 3 shows the pin badge on the row tagged with index.
								hanlder.sendEmptyMessage(3);
							} else {
								try {
									// 300005 and 300002 get fixed messages; any other code shows
									// the text from JsonLoginRegiste.getError.
									if (response.getString("errno").equals(
											"300005")) {
										Toast.makeText(context, "话题不存在",
												Toast.LENGTH_SHORT).show();
									} else if (response.getString("errno")
											.equals("300002")) {
										Toast.makeText(context, "你没有权利对此话题置顶",
												Toast.LENGTH_SHORT).show();
									}else {
										Toast.makeText(context, JsonLoginRegiste.getError(response),
												Toast.LENGTH_SHORT)
												.show();
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}
					});
		} else if (whichButton == 2) {
			// Builds the same phone-only body as the pin request, but posts it to the digest
			// endpoint.
			JSONObject jsonObject = new JSONObject();
			StringEntity stringEntity = null;
			try {
				jsonObject.put("phone", sqUser.selectString("phone"));
				stringEntity = new StringEntity(jsonObject.toString(), "utf-8");
			} catch (Exception e) {
				e.printStackTrace();
			}
			HttpUtils.post(
					context,
					AppContacts.url("http://203.0.113.20:8888//social_circle/topics/")
							+ list.get(positions).getId() + "/digest",
					initHeader(), "application/json", stringEntity,
					new JsonHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							super.onSuccess(statusCode, headers, response);
							Log.i("精华", response + "");
							if (JsonLoginRegiste.isSuccess(response)) {
								Toast.makeText(context, "话题精华成功",
										Toast.LENGTH_SHORT).show();
								// Message 1 shows the digest badge on the row tagged with index.
								hanlder.sendEmptyMessage(1);
							} else {
								try {
									if (response.getString("errno").equals(
											"300005")) {
										Toast.makeText(context, "话题不存在",
												Toast.LENGTH_SHORT).show();
									} else if (response.getString("errno")
											.equals("300002")) {
										Toast.makeText(
												context,
												"你没有权利对此话题设置精华",
												Toast.LENGTH_SHORT).show();
									}else {
										Toast.makeText(context, JsonLoginRegiste.getError(response),
												Toast.LENGTH_SHORT)
												.show();
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}
					});
		} else if (whichButton == 5) {
			// Unpinning is a DELETE on the settop path with the phone in the query string.
			HttpUtils.delete(
					context,
					AppContacts.url("http://203.0.113.20:8888//social_circle/topics/")
							+ list.get(positions).getId() + "/settop?phone="
							+ sqUser.selectString("phone"), initHeader(),
					new JsonHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							super.onSuccess(statusCode, headers, response);
							if (JsonLoginRegiste.isSuccess(response)) {
								Toast.makeText(context, "取消置顶成功",
										Toast.LENGTH_SHORT).show();
								// Message 4 hides the pin badge on the row tagged with index.
								hanlder.sendEmptyMessage(4);
							} else {
								try {
									if (response.getString("errno").equals(
											"300005")) {
										Toast.makeText(context, "话题不存在",
												Toast.LENGTH_SHORT).show();
									} else if (response.getString("errno")
											.equals("300002")) {
										Toast.makeText(context, "您没有权利取消置顶",
												Toast.LENGTH_SHORT).show();
									} else {
										Toast.makeText(context, JsonLoginRegiste.getError(response),
												Toast.LENGTH_SHORT).show();
										}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}
					});
		} else if (whichButton == 6) {
			// Removing a digest is a DELETE on the digest path, with the phone in the query
			// string.
			HttpUtils
					.delete(context, AppContacts.url("http://203.0.113.20:8888//social_circle")
							+ "/topics/" + list.get(positions).getId()
							+ "/digest?phone=" + sqUser.selectString("phone"),
							initHeader(), new JsonHttpResponseHandler() {
								@Override
								public void onSuccess(int statusCode,
										Header[] headers, JSONObject response) {
									super.onSuccess(statusCode, headers,
											response);
									Log.i("取消精华", response + "");
									if (JsonLoginRegiste.isSuccess(response)) {
										Toast.makeText(context, "取消精华成功",
												Toast.LENGTH_SHORT).show();
										// Message 2 hides the digest badge on the row tagged with
										// index.
										hanlder.sendEmptyMessage(2);
									} else {
										try {
											if (response.getString("errno")
													.equals("300005")) {
												Toast.makeText(context, "话题不存在",
														Toast.LENGTH_SHORT)
														.show();
											} else if (response.getString(
													"errno").equals("300002")) {
												Toast.makeText(context,
														"您没有权利取消精华",
														Toast.LENGTH_SHORT)
														.show();
											}else {
												Toast.makeText(context, JsonLoginRegiste.getError(response),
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
	}

	@Override
	public void onCancel(DialogInterface dialog) {
	}

	private void setLayoutVisibility(List<LinearLayout> layouts, int visibility) {
		for (LinearLayout layout : layouts) {
			// Integer.equals is false for a null or non-Integer tag, so layouts not yet tagged are
			// left untouched.
			if (Integer.valueOf(index).equals(layout.getTag())) {
				layout.setVisibility(visibility);
			}
		}
	}

	/**
	 * Builds two headers for the server calls: a JSON content type and the stored login token.
	 */
	public Header[] initHeader() {
		Header[] headers = new Header[] {
				new Header() {
					@Override
					public String getValue() {
						return "Application/Json";
					}

					@Override
					public String getName() {
						return "Content-Type";
					}

					@Override
					public HeaderElement[] getElements() throws ParseException {
						return null;
					}
				},
				new Header() {
					@Override
					public String getValue() {
						// The token is read from SQuser each time the value is asked for, not when
						// the array is built.
						return sqUser.selectString("token");
					}

					@Override
					public String getName() {
						return "token";
					}

					@Override
					public HeaderElement[] getElements() throws ParseException {
						return null;
					}
				} };
		return headers;
	}

	/**
	 * Looks up the row's child views once per inflated row, so rebinding a recycled row skips
	 * findViewById.
	 */
	class ViewHolder {
		LinearLayout entercircle_jing;// 精花的线性布局
		LinearLayout entercircle_tu;// 含图片的标识
		LinearLayout entercircle_ding;// 置顶
		LinearLayout linear;
		LinearLayout entercircle_linear;
		TextView enter_circle_name;// 话题名字
		TextView enter_circle_time;// 发布的时间
		TextView entercircle_nick;// 个人昵称
		ImageView entercircle_sex;
		ImageView entercircle_zan;// 赞的图标
		ImageView entercircle_message;// 评论的图标
		TextView entercircle_zannume;// 赞的数量
		TextView entercircle_messagenume;// 评论的数量
		TextView tv_one;// 竖线

		public ViewHolder(View view) {
			entercircle_jing = (LinearLayout) view
					.findViewById(R.id.entercircle_jings);
			entercircle_tu = (LinearLayout) view
					.findViewById(R.id.entercircle_tu);
			entercircle_ding = (LinearLayout) view
					.findViewById(R.id.entercircle_ding);
			enter_circle_name = (TextView) view
					.findViewById(R.id.enter_circle_name);
			// The bold paint flag is set once at inflation and stays on the view through
			// recycling.
			enter_circle_name.getPaint().setFakeBoldText(true); // 加粗
			enter_circle_time = (TextView) view
					.findViewById(R.id.enter_circle_time);
			entercircle_nick = (TextView) view
					.findViewById(R.id.entercircle_nick);
			entercircle_sex = (ImageView) view
					.findViewById(R.id.entercircle_sex);
			entercircle_zan = (ImageView) view
					.findViewById(R.id.entercircle_message_zan);
			entercircle_message = (ImageView) view
					.findViewById(R.id.entercircle_message);
			entercircle_zannume = (TextView) view
					.findViewById(R.id.entercircle_zannume);
			entercircle_messagenume = (TextView) view
					.findViewById(R.id.entercircle_messagenume);
			linear = (LinearLayout) view.findViewById(R.id.linear);
			entercircle_linear = (LinearLayout) view
					.findViewById(R.id.entercircle_linear);
			tv_one = (TextView) view.findViewById(R.id.tv_one);
		}
	}
}
