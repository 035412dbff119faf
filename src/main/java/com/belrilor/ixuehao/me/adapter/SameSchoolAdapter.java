/*
 * Fills a list of user rows with avatar, nickname and school, then asks the server for each row
 * how the current user relates to that person and picks a follow icon from the reply. getView
 * recycles rows through a ViewHolder kept in the view's tag. It also tags the relation icon with
 * the row's entity, so a late reply can tell whether its row still shows the same person. Avatars
 * load through the shared ImageLoader with options built once in the constructor.
 */
package com.belrilor.ixuehao.me.adapter;
import com.belrilor.ixuehao.activity.contants.AppContacts;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.belrilor.ixuehao.R;
import com.belrilor.ixuehao.activity.http.HttpUtils;
import com.belrilor.ixuehao.login.json.JsonLoginRegiste;
import com.belrilor.ixuehao.me.entity.SearchFriendEntity;
import com.belrilor.ixuehao.me.entity.SearchUserEntity;
import com.belrilor.ixuehao.utils.UserUtils;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 传入数据实体，多个用户的联系方式及头像
 */
public class SameSchoolAdapter extends BaseAdapter {
	private Context context;
	private List<SearchUserEntity> list;
	/**
	 * Holds the relation code from the most recent successful reply, whichever row it came for; 0
	 * and 2 show the add icon, 1 the reduce icon, 3 the mutual icon.
	 */
	private int eachOther;

	DisplayImageOptions options;

	public SameSchoolAdapter(List<SearchUserEntity> list, Context context) {
		super();
		this.list = list;
		this.context = context;

		// One option set serves every row: the default head image covers loading, empty URIs and
		// failures, and RGB_565 uses two bytes per pixel instead of four.
		options = new DisplayImageOptions.Builder().showStubImage(R.drawable.default_head) // 设置图片在下载期间显示的图片
				.showImageForEmptyUri(R.drawable.default_head)// 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.default_head) // 设置图片加载/解码过程中错误时候显示的图片
				.cacheInMemory(true)// 设置下载的图片是否缓存在内存中
				.cacheOnDisk(true)// 设置下载的图片是否缓存在SD卡中
				.bitmapConfig(Bitmap.Config.RGB_565).build();// 构建完成
	}

	@Override
	public int getCount() {
		// A null list reports zero rows rather than throwing.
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
		ViewHolder holder;
		// Inflate and look up views only for a new row; a recycled row already carries its
		// ViewHolder in its tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_contacts_item, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final SearchFriendEntity entity = list.get(position);

		ImageLoader.getInstance().displayImage(entity.icon, holder.adapter_contacts_head, options);
		holder.adapter_contacts_name.setText(entity.nickname);
		holder.adapter_contacts_school.setText(entity.getSchool());
		/** 进行异步查询当前联系人与当前用户的关系 */
		final ViewHolder holder1 = holder;
		// Tagging the relation icon with this entity lets the reply check, by identity, that the
		// recycled row has not since been bound to another person.
		holder.contacts_nexus.setTag(entity);
		// A request is sent on every bind, including rebinds while scrolling; the path ends with
		// the current user's phone and then the row's phone.
		HttpUtils.get(AppContacts.url("http://203.0.113.10:8888//user/") + UserUtils.getInstance(context).getPhone() + "/" + entity.phone,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						// Replies with a null body, or for a row that now shows someone else, are
						// dropped.
						if (null != response && holder1.contacts_nexus.getTag() == entity) {
							// The relation is read only when isSuccess reports true. Otherwise the
							// server's error text is shown as a toast.
							if (JsonLoginRegiste.isSuccess(response)) {
								try {
									// The current user's own row hides the relation icon; this
									// reads the list entry at the captured position when the reply
									// arrives.
									if (list.get(position).getPhone()
											.equals(UserUtils.getInstance(context).getPhone())) {
										holder1.contacts_nexus.setVisibility(View.GONE);
									} else {
										holder1.contacts_nexus.setVisibility(View.VISIBLE);
										eachOther = response.getInt("relation");
										if (eachOther == 0) { // 未关注
											holder1.contacts_nexus.setBackgroundResource(R.drawable.me_attention_add);
										} else if (eachOther == 1) { // 关注
											holder1.contacts_nexus.setBackgroundResource(R.drawable.me_attention_reduce);
										} else if (eachOther == 3) { // 互相关注与对方
											holder1.contacts_nexus
													.setBackgroundResource(R.drawable.me_attention_each_other);
										} else if (eachOther == 2) {// '被关注'被自己关注
											holder1.contacts_nexus.setBackgroundResource(R.drawable.me_attention_add);
										}
									}

								} catch (JSONException e) {
									// A missing or non-integer relation field lands here and
									// leaves the icon as it was.
									e.printStackTrace();
								}
							} else {
								Toast.makeText(context, JsonLoginRegiste.getError(response), Toast.LENGTH_SHORT).show();
							}
						}
					}
				});

		return convertView;
	}

	/**
	 * ViewHolder控件，加快
	 */
	class ViewHolder {
		/* 存放个人图标控件 */
		ImageView adapter_contacts_head;
		/* 存放用户名称 */
		TextView adapter_contacts_name;
		/* 存放学校名称 */
		TextView adapter_contacts_school;
		/* 存放关系 */
		ImageView contacts_nexus;

		/**
		 * Looks up the four child views once per inflated row, so rebinding skips findViewById.
		 */
		public ViewHolder(View convertView) {
			adapter_contacts_head = (ImageView) convertView.findViewById(R.id.adapter_contacts_head);
			adapter_contacts_name = (TextView) convertView.findViewById(R.id.adapter_contacts_name);
			adapter_contacts_school = (TextView) convertView.findViewById(R.id.adapter_contacts_school);
			contacts_nexus = (ImageView) convertView.findViewById(R.id.contacts_nexus);
		}
	}

}
