/*
 * Shows a list of chat groups, each row with the group name and a face composed from up to four
 * member avatars. Rows are matched by position across two lists: the GroupSqlEntity list supplies
 * names, group type and the row count, while the EMGroup list supplies group ids and members, so
 * it must be at least as long. getView either reuses a face stored in ACache or starts a
 * background thread that refreshes the group from the server and gathers member avatar URLs from
 * ACache or a user request. That thread composes the face under the shared lock and posts it to
 * the UI thread, where uploadGroupIcon caches it for later rows.
 */
package com.belrilor.ixuehao.me.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.exceptions.EaseMobException;
import com.belrilor.ixuehao.R;
import com.belrilor.ixuehao.activity.cmd.HttpRequestManager;
import com.belrilor.ixuehao.activity.contants.Config;
import com.belrilor.ixuehao.circle.utils.SchoolUtils;
import com.belrilor.ixuehao.me.entity.UsersResponseEntity;
import com.belrilor.ixuehao.me.model.GroupSqlEntity;
import com.belrilor.ixuehao.message.widget.ExpandGridView;
import com.belrilor.ixuehao.utils.ACache;
import com.belrilor.ixuehao.utils.GroupFaceUtil;
import com.belrilor.ixuehao.widget.SelectableRoundedImageView;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 类说明：群聊适配器
 */
public class GroupAdapter extends BaseAdapter {
	/**
	 * 数据对象
	 */
	private List<GroupSqlEntity> list = null;

	/**
	 * 环境对象
	 */
	private Activity mContext;
	/**
	 * Groups matched to rows by position; getView reads the group id and members from here for
	 * every index of list.
	 */
	private List<EMGroup> mGroupList;
	/**
	 * Target decode size passed to every loadImageSync call for member avatars, 100 by 100.
	 */
	private ImageSize mGroupIconSize;

	/**
	 * Shared by every background thread this adapter starts, so only one face is loaded and
	 * composed at a time across all rows.
	 */
	private Object lock;

	/**
	 * 构造函数
	 * 
	 * @param mContext
	 *            环境对象
	 * @param list
	 *            数据结构
	 * @param groups
	 *            群组列表
	 */
	public GroupAdapter(Activity mContext, List<GroupSqlEntity> list,
			List<EMGroup> groups) {
		super();
		this.mContext = mContext;
		this.list = list;
		this.mGroupList = groups;
		lock = new Object();
		mGroupIconSize = new ImageSize(100, 100);
	}

	/**
	 * 更新数据
	 * 
	 * @param list
	 *            最新数据结构
	 */
	public void updateListView(List<GroupSqlEntity> list) {
		// A null argument is ignored and the current data stays on screen.
		if (list != null) {
			this.list = list;
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		// A null list counts as empty rather than failing.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the GroupSqlEntity, not the EMGroup at the same index.
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids follow the row and not the group when the data
		// changes.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A new row is inflated and its holder stored in the tag only when no view is given to
		// recycle.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.adapter_group_item, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.adapter_group_name.setText(list.get(position).getName());
		// Reset to the default head first so a recycled row does not keep showing the face of the
		// group it showed before while the new one loads.
		holder.adapter_group_image
				.setImageResource(R.drawable.common_default_group_chat_head);
		// The group id tag marks which group the image view currently belongs to; later
		// asynchronous steps compare it before setting a bitmap, so a row recycled for another
		// group in the meantime is left alone.
		holder.adapter_group_image.setTag(mGroupList.get(position).getGroupId());
		// Holds only this row's holder under its position, giving the runnables below a final way
		// to reach it.
		final Map<Integer, ViewHolder> map = new HashMap<Integer, ViewHolder>();
		map.put(position, holder);
		// A cached face is reused when one exists and one of these holds: no count was stored,
		// the group has more than four members, or its member count equals the stored count. For
		// example, a stored "3" with 3 members reuses the face, but with 2 members it is rebuilt.
		if (ACache.get(mContext).getAsString(
				mGroupList.get(position).getGroupId() + Config.GROUP_ICON) != null
				&& (ACache.get(mContext).getAsString(
						mGroupList.get(position).getGroupId()
								+ Config.GROUP_ICON_SIZE) == null
						|| mGroupList.get(position).getMembers().size() > 4
						|| mGroupList.get(position).getMembers().size() == Integer
						.parseInt(ACache.get(mContext).getAsString(
								mGroupList.get(position).getGroupId()
										+ Config.GROUP_ICON_SIZE)))) {
			// getView runs on the UI thread, so runOnUiThread runs this block at once; it sets the
			// cached face only if the tag still names this group.
			mContext.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if (map.get(position).adapter_group_image.getTag().equals(
							mGroupList.get(position).getGroupId())) {
						map.get(position).adapter_group_image.setImageBitmap(ACache.get(mContext).getAsBitmap(mGroupList.get(position).getGroupId() + Config.GROUP_ICON));
					}
				}
			});
		} else if (list.get(position).grouptype == null) {
			// A row whose GroupSqlEntity has a null grouptype keeps the default head and starts no
			// server work.
			holder.adapter_group_image
					.setImageResource(R.drawable.common_default_group_chat_head);
		} else {
			// Each getView call that reaches here starts its own thread, so scrolling can run
			// several at once; they meet only at lock.
			new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						// Blocking server call for the latest group and member list; the result is
						// also stored locally before use.
						EMGroup group = EMGroupManager.getInstance()
								.getGroupFromServer(
										mGroupList.get(position).getGroupId());
						EMGroupManager.getInstance().createOrUpdateLocalGroup(
								group);
						final List<Bitmap> bitmaps = new ArrayList<Bitmap>();
						// At most four members take part: 7 members give 4, 3 members give 3.
						int memberCount = group.getMembers().size() > 4 ? 4
								: group.getMembers().size();
						final List<String> phones = new ArrayList<String>();
						final List<String> icons = new ArrayList<String>();
						// Members whose avatar URL is cached go straight to icons; the rest are
						// collected in phones to be fetched in one request.
						for (int i = 0; i < memberCount; i++) {
							if (ACache.get(mContext).getAsString(
									group.getMembers().get(i) + Config.ICON) == null) {
								phones.add(group.getMembers().get(i));
							} else {
								icons.add(ACache.get(mContext).getAsString(
										group.getMembers().get(i) + Config.ICON));
							}
						}
						try {
							// Every chosen member had a cached URL, so the face is built on this
							// thread without a user request.
							if (phones.size() == 0) {
								synchronized (lock) {
									for (String icon : icons) {
										// Synchronous load; an avatar that fails to load is
										// skipped, so the face may hold fewer pictures than
										// members.
										Bitmap bitmap = ImageLoader
												.getInstance().loadImageSync(
														icon, mGroupIconSize,
														Config.headOptions);
										if (bitmap != null) {
											bitmaps.add(bitmap);
										}
									}
									// Composes the loaded bitmaps into one group face.
									final Bitmap bitmap = GroupFaceUtil
											.createGroupFace(2, mContext,
													bitmaps.toArray(new Bitmap[bitmaps.size()]));
									// Nothing is shown or cached if composing gave null or the row
									// now shows another group.
									if (bitmap != null && 
											map.get(position).adapter_group_image.getTag().equals(mGroupList.get(position).getGroupId())) {
										mContext.runOnUiThread(new Runnable() {

											@Override
											public void run() {
												map.get(position).adapter_group_image.setImageBitmap(bitmap);
												// The stored count is the number of bitmaps that
												// loaded, which the cached-face check compares with
												// the member count on the next bind.
												uploadGroupIcon(mGroupList.get(position).getGroupId() + Config.GROUP_ICON,
														mGroupList.get(position).getGroupId() + Config.GROUP_ICON_SIZE,
														bitmap,
														bitmaps.size());
											}
										});
									}
								}
							} else {
								// Requests the users whose avatar URLs were not cached; the face
								// is built in the response handler.
								HttpRequestManager.getUser(
										mContext,
										phones,
										new JsonHttpResponseHandler("UTF-8") {
											@Override
											public void onSuccess(int statusCode,
													Header[] headers,
													JSONObject response) {
												super.onSuccess(statusCode, headers,
														response);
												// On a failed response nothing happens and the row
												// keeps the default head.
												if (SchoolUtils.isSuccess(statusCode,
														response)) {
													try {
														List<UsersResponseEntity> temp = JSONArray
																.parseArray(
																		response.getJSONArray(
																				"results")
																				.toString(),
																		UsersResponseEntity.class);
														// Each fetched URL joins the cached ones and is
														// stored for one day under the user's phone plus
														// Config.ICON, so later rows can skip this request
														// for that member.
														for (UsersResponseEntity result : temp) {
															icons.add(result
																	.getInfo()
																	.getIcon());
															ACache.get(mContext)
																	.put(result
																			.getPhone()
																			+ Config.ICON,
																			result.getInfo()
																					.getIcon(),
																			Config.ONEDAY);
														}
														synchronized (lock) {
															// icons now lists the cached URLs first, then the
															// fetched ones in response order.
															for (String icon : icons) {
																Bitmap bitmap = ImageLoader
																		.getInstance()
																		.loadImageSync(
																				icon,
																				mGroupIconSize,
																				Config.headOptions);
																if (bitmap != null) {
																	bitmaps.add(bitmap);
																}
															}
															final Bitmap bitmap = GroupFaceUtil
																	.createGroupFace(
																			2,
																			mContext,
																			bitmaps.toArray(new Bitmap[bitmaps
																					.size()]));
															// Same guard as the cached-icons path: a null face
															// or a retagged row leaves the view untouched.
															if (bitmap != null
																	&& map.get(position).adapter_group_image
																	.getTag()
																	.equals(mGroupList
																			.get(position)
																			.getGroupId())) {
																mContext.runOnUiThread(new Runnable() {

																	@Override
																	public void run() {
																		map.get(position).adapter_group_image.setImageBitmap(bitmap);
																		uploadGroupIcon(mGroupList.get(position).getGroupId() + Config.GROUP_ICON,
																				mGroupList.get(position).getGroupId() + Config.GROUP_ICON_SIZE,
																				bitmap,
																				bitmaps.size());
																	}
																});
															}
														}
													} catch (Exception e) {
														// A parse or load failure is only logged and the row
														// keeps the default head.
														e.printStackTrace();
													}
												}
											}
										});
							}
						} catch (Exception e) {
							e.printStackTrace();
							// Any other failure while building the face switches the row to the
							// chat_group_head picture.
							mContext.runOnUiThread(new Runnable() {

								@Override
								public void run() {
									map.get(position).adapter_group_image.setImageResource(R.drawable.chat_group_head);
								}
							});
						}
					} catch (EaseMobException e) {
						// If the server lookup fails the error is only logged and the default head
						// stays.
						e.printStackTrace();
					}
				}
			}).start();
		}
		return convertView;
	}

	/**
	 * 在本地缓存群头像及其拼接的头像数量
	 * 
	 * @param name
	 *            头像缓存键
	 * @param sizeKey
	 *            头像数量缓存键
	 * @param bitmap
	 *            群头像
	 * @param size
	 *            头像数量
	 */
	protected void uploadGroupIcon(String name, String sizeKey, Bitmap bitmap,
			int size) {
		// Both keys are written only when there is a bitmap; the count is stored as a decimal
		// string with Config.ONEDAY, the face with no time argument.
		if (bitmap != null) {
			ACache.get(mContext).put(name, bitmap);
			ACache.get(mContext).put(sizeKey, size + "", Config.ONEDAY);
		}
	}

	/**
	 * Caches the row's child views so a recycled row skips findViewById.
	 */
	class ViewHolder {
		/**
		 * 群聊天主界面
		 */
		LinearLayout adapter_group_item_chat;
		/**
		 * 群名字
		 */
		TextView adapter_group_name;
		/**
		 * 群联系人
		 */
		ExpandGridView adapter_group_head;
		/**
		 * 群头像
		 */
		SelectableRoundedImageView adapter_group_image;

		public ViewHolder(View view) {
			adapter_group_item_chat = (LinearLayout) view
					.findViewById(R.id.adapter_group_item_chat);
			adapter_group_name = (TextView) view
					.findViewById(R.id.adapter_group_name);
			adapter_group_image = (SelectableRoundedImageView) view
					.findViewById(R.id.adapter_group_image);
		}
	}
}
