/*
 * Feeds a RecyclerView with swipeable user rows showing avatar, nickname coloured by sex, school
 * and a sign button. With type 1 the sign marks row 0 as initiator and every other row as
 * ambassador. With type 2 it fetches the follow relation between the signed-in phone and each
 * row's user, then caches the result as an Integer tag on the button. Swiping is enabled only when
 * isLauncher is true; opening a row animates its trash view, and tapping that view posts an
 * ExitActivityEvent on EventBus. Item click and long-click handling is delegated to listeners
 * registered through the setters.
 */
package com.belrilor.ixuehao.activity.adapter;
import com.belrilor.ixuehao.activity.contants.AppContacts;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.daimajia.swipe.SimpleSwipeListener;
import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.RecyclerSwipeAdapter;
import com.belrilor.ixuehao.R;
import com.belrilor.ixuehao.activity.contants.Config;
import com.belrilor.ixuehao.activity.http.HttpUtils;
import com.belrilor.ixuehao.activity.listener.ItemClickSupport;
import com.belrilor.ixuehao.event.Event;
import com.belrilor.ixuehao.me.entity.UserPhoneResponseEntity;
import com.belrilor.ixuehao.utils.UserUtils;
import com.belrilor.ixuehao.widget.RoundImageView;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.ypy.eventbus.EventBus;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class JoinsPeopleAdapter extends
		RecyclerSwipeAdapter<JoinsPeopleAdapter.ViewHolder> {

	private List<UserPhoneResponseEntity> mDataList = null;

	private Context mContext = null;
	private String phone = null;
	private ItemClickSupport.onItemClickListener onItemClickListener;
	private ItemClickSupport.onItemLongClickListener onItemLongClickListener;
	/**
	 * Values other than 1 and 2 leave userSign unchanged on bind.
	 */
	private int type;// 1:活动用户列表 2:用户关注的人列表
	/**
	 * Passed to loadImage, which decodes avatars for a 100x100 target size.
	 */
	private ImageSize imageSize;// 缩小的图 100*100
	/**
	 * Read only in the ViewHolder constructor, so a holder keeps the swipe setting that was
	 * current when it was created.
	 */
	protected boolean isLauncher = false;

	public JoinsPeopleAdapter(Context mContext,
			List<UserPhoneResponseEntity> data, int type, boolean isLauncher) {
		this.mDataList = data;
		this.mContext = mContext;
		this.type = type;
		this.isLauncher = isLauncher;
		imageSize = new ImageSize(100, 100);
		// Signed-in phone is read once here; it becomes the first path segment of every relation
		// request.
		phone = UserUtils.getInstance(mContext).getPhone();
	}

	public class ViewHolder extends RecyclerView.ViewHolder {
		public SwipeLayout swipeLayout;
		public LinearLayout itemLayout;
		public RoundImageView head;
		public TextView userName;
		public TextView schoolName;
		public ImageView sex;
		public ImageButton userSign;
		private SimpleSwipeListener swipeListener;
		/**
		 * Phone of the user this holder was last bound to; the relation tag on userSign belongs to
		 * this user.
		 */
		private String boundPhone;

		public ViewHolder(View v) {
			super(v);
			swipeLayout = (SwipeLayout) v.findViewById(R.id.swipe_layout);
			head = (RoundImageView) v
					.findViewById(R.id.activity_school_user_head);
			userName = (TextView) v.findViewById(R.id.activity_school_user_name);
			schoolName = (TextView) v
					.findViewById(R.id.activity_school_user_school_name);
			sex = (ImageView) v.findViewById(R.id.activity_school_user_sex);
			userSign = (ImageButton) v.findViewById(R.id.activity_user_sign);
			itemLayout = (LinearLayout) v.findViewById(R.id.join_item_layout);
			// Depends on the outer adapter's isLauncher, which is why ViewHolder is an inner
			// (non-static) class.
			swipeLayout.setSwipeEnabled(isLauncher);
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemCount() {
		// A null list reports zero items, so the bind methods are never called on it.
		return mDataList == null ? 0 : mDataList.size();
	}

	@Override
	public void onBindViewHolder(final ViewHolder holder, final int position) {
		holder.userName.setText(mDataList.get(position).getInfo().getNickname());
		holder.schoolName.setText(mDataList.get(position).getInfo().getSchool());
		// Sex 1 selects the boy sign and man colour; every other value, 0 included, selects the
		// girl sign and woman colour.
		if (mDataList.get(position).getInfo().getSex() == 1) {
			holder.sex.setImageResource(R.drawable.common_boy_sign);
			holder.userName.setTextColor(mContext.getResources().getColor(
					R.color.man));
		} else {
			holder.sex.setImageResource(R.drawable.common_girl_sign);
			holder.userName.setTextColor(mContext.getResources().getColor(
					R.color.woman));
		}
		if (type == 1) {
			if (position == 0) {
				holder.userSign
						.setImageResource(R.drawable.activity_detail_initiator_sign);
			} else {
				holder.userSign
						.setImageResource(R.drawable.activity_detail_ambassador_sign);
			}
		} else if (type == 2) {
			// The relation is requested only while the button has no tag. Once the callback stores
			// the Integer result, later binds of this holder to the same user reuse it without a
			// request.
			final String userPhone = String.valueOf(mDataList.get(position).getInfo().getPhone());
			// When the holder is rebound to a different user, clear the cached relation so the
			// previous user's relation is not reused. String.valueOf turns a null phone into
			// "null".
			if (!userPhone.equals(holder.boundPhone)) {
				holder.boundPhone = userPhone;
				holder.userSign.setTag(null);
			}
			if (holder.userSign.getTag() == null) {
				// The request path is the AppContacts.url base, then the signed-in phone, "/", and
				// the row user's phone; for phones "A" and "B" it ends in "A/B".
				HttpUtils.get(
						AppContacts.url("http://203.0.113.10:8888/user/") + phone + "/"
								+ userPhone,
						new JsonHttpResponseHandler("UTF-8") {

							@Override
							public void onSuccess(int statusCode, Header[] headers,
									JSONObject response) {
								super.onSuccess(statusCode, headers, response);
								if (response != null) {
									// The callback arrives later. If the holder was rebound to
									// another user in the meantime, boundPhone differs and the
									// response is dropped. Error responses also leave the tag
									// null, so the next bind asks again.
									if (!response.has("errno") && userPhone.equals(holder.boundPhone)) {
										try {
											// A missing "relation" throws here and is caught
											// below, so the tag stays null.
											int tag = response.getInt("relation");
											// Cached before the icon is chosen; a value outside
											// 0..3 is still cached but changes no icon.
											holder.userSign.setTag(tag);
											if (tag == 0) {

												// 未互相关注
												holder.userSign
														.setImageResource(R.drawable.user_list_add_friend_btn);
											} else if (tag == 1) {

												// 我关注对方
												holder.userSign
														.setImageResource(R.drawable.user_list_ok_friend_btn);
											} else if (tag == 2) {

												// 对方关注我
												holder.userSign
														.setImageResource(R.drawable.user_list_add_friend_btn);
											} else if (tag == 3) {

												// 互相关注
												holder.userSign
														.setImageResource(R.drawable.user_list_each_other_friend_btn);
											}
										} catch (JSONException e) {
											e.printStackTrace();
										}
									}
								}
							}

							@Override
							public void onFinish() {
								super.onFinish();
							}
						});
			} else {
				// Valid because the only tags ever set on userSign are null or the Integer from
				// the callback.
				int relation = (Integer) holder.userSign.getTag();
				if (relation == 0) {
					// 未互相关注
					holder.userSign
							.setImageResource(R.drawable.user_list_add_friend_btn);
				} else if (relation == 1) {

					// 我关注对方
					holder.userSign
							.setImageResource(R.drawable.user_list_ok_friend_btn);
				} else if (relation == 2) {

					// 对方关注我
					holder.userSign
							.setImageResource(R.drawable.user_list_add_friend_btn);
				} else if (relation == 3) {

					// 互相关注
					holder.userSign
							.setImageResource(R.drawable.user_list_each_other_friend_btn);
				}
			}
		}
		// Resets to the default head first, so a recycled holder does not show the previous user's
		// avatar while the new one loads.
		holder.head.setImageResource(R.drawable.default_head);
		holder.head.setTag(mDataList.get(position).getInfo().getIcon());
		// Uses loadImage instead of displayImage, so the bitmap reaches the view only through the
		// check in the callback.
		ImageLoader.getInstance().loadImage(
				mDataList.get(position).getInfo().getIcon(),
				imageSize,
				Config.headOptions,
				new SimpleImageLoadingListener() {
					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						super.onLoadingComplete(imageUri, view, loadedImage);
						// 设置图片，加这个判断，对于网络不好或者图片较大情况下，产生的问题，图片错位，设置去取的图片与正在要加载的图片不符合，则不进行setImageBitmap()
						if (mDataList.size() > position
								&& holder.head.getTag().equals(
										mDataList.get(position).getInfo()
												.getIcon())) {
							holder.head.setImageBitmap(loadedImage);
						}
					}
				});

		holder.swipeLayout.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {
				if (onItemLongClickListener != null) {
					// Returns false when no long-click listener is set, so the event is not
					// consumed.
					return onItemLongClickListener
							.onItemLongClick(holder.itemView, holder, position);
				}
				return false;
			}
		});

		// 侧滑显示模式
		holder.swipeLayout.setShowMode(SwipeLayout.ShowMode.LayDown);
		// 触发拖拽的事件
		holder.swipeLayout.removeSwipeListener(holder.swipeListener);
		holder.swipeListener = new SimpleSwipeListener() {
			@Override
			public void onOpen(SwipeLayout layout) {
				// Plays the Tada animation on the trash view for 500 ms after a 100 ms delay.
				YoYo.with(Techniques.Tada).duration(500).delay(100)
						.playOn(layout.findViewById(R.id.trash));
				layout.findViewById(R.id.trash).setOnClickListener(
						new View.OnClickListener() {
							@Override
							public void onClick(View arg0) {
								// Reads getAdapterPosition at click time, so the posted position
								// reflects inserts or removals made since this bind.
								EventBus.getDefault().post(
										new Event.ExitActivityEvent(holder.getAdapterPosition(),
												holder.swipeLayout));
							}
						});
			}
		};
		holder.swipeLayout.addSwipeListener(holder.swipeListener);

		holder.swipeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A click on an open row only closes it; the item click listener runs only for
				// closed rows.
				if (isOpen(holder.getAdapterPosition())) {
					holder.swipeLayout.close();
				} else {
					if (onItemClickListener != null)
						onItemClickListener.onItemClick(v, holder, holder.getAdapterPosition());
				}
			}
		});

		// mItemManger, inherited from RecyclerSwipeAdapter, applies the stored open or closed
		// state for this position to the reused view.
		mItemManger.bindView(holder.itemView, position);

	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int arg1) {

		View view = LayoutInflater.from(mContext).inflate(
				R.layout.activity_join_mumber_item, parent, false);

		return new ViewHolder(view);
	}

	public void setOnItemClickListener(
			ItemClickSupport.onItemClickListener itemClickListener) {
		onItemClickListener = itemClickListener;
	}

	public void setOnItemLongClickListener(
			ItemClickSupport.onItemLongClickListener itemLongClickListener) {
		onItemLongClickListener = itemLongClickListener;
	}

	/**
	 * position must be in 0..size, or add throws IndexOutOfBoundsException; only that one
	 * insertion is notified.
	 */
	public void insert(UserPhoneResponseEntity data, int position) {
		mDataList.add(position, data);
		notifyItemInserted(position);
	}

	/**
	 * position must be in 0..size-1; the removal is applied to the shared list the caller passed
	 * in.
	 */
	public void remove(int position) {
		mDataList.remove(position);
		notifyItemRemoved(position);
	}

	@Override
	public int getSwipeLayoutResourceId(int position) {
		// Every row uses the same SwipeLayout id, whatever the position.
		return R.id.swipe_layout;
	}

}
