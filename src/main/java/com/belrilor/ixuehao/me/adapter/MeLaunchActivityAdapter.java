/*
 * Shows the activities the user launched, each row with its poster, a status label and background,
 * its name, school and a people count. Posters load through ImageLoader with one set of display
 * options built in the constructor and shared by every row.
 */
package com.belrilor.ixuehao.me.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrilor.ixuehao.R;
import com.belrilor.ixuehao.activity.bean.ActivityDetailsBean;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 类说明：我发起的活动适配器
 */
public class MeLaunchActivityAdapter extends BaseAdapter {
	/**
	 * 存放对象的list
	 */
	private List<ActivityDetailsBean> list;
	/**
	 * 环境对象
	 */
	private Context context;
	/**
	 * Poster display settings used for every row.
	 */
	DisplayImageOptions options;

	/**
	 * 构造函数
	 * 
	 * @param context
	 *            环境对象
	 * @param list
	 *            数据源
	 */
	public MeLaunchActivityAdapter(Context context, List<ActivityDetailsBean> list) {
		super();
		this.context = context;
		this.list = list;
		// RGB_565 stores two bytes per pixel instead of ARGB_8888's four, halving poster memory at
		// the cost of transparency.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.poster_no)// 设置图片下载期间显示的图片
				.showImageForEmptyUri(R.drawable.poster_no)// 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.poster_no)// 设置图片加载/解码过程中错误时候显示的图片
				.cacheInMemory(true)// 设置下载的图片是否缓存在内存中
				.cacheOnDisc(true)// 设置下载的图片是否缓存在SD卡中
				.bitmapConfig(Bitmap.Config.RGB_565).build();// 构建完成
	}

	@Override
	public int getCount() {
		// A null list counts as empty.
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
		ViewHolder holder=null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.adapter_melaunch_item, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final ActivityDetailsBean entity = list.get(position);
		ImageLoader.getInstance().displayImage(entity.getPoster(),
				holder.adapter_melaunch_head, options);
		// Status 0, 1 and 2 map to upcoming, ongoing and finished with the frame, green and grey
		// backgrounds; any other value leaves the recycled row's previous label and background.
		if (entity.getStatus() == 0) {
			holder.adapter_melaunch_status_head
					.setBackgroundResource(R.drawable.type_frame);
			holder.adapter_melaunch_status_text.setText("即将开始");
		} else if (entity.getStatus() == 1) {
			holder.adapter_melaunch_status_text.setText("正在进行");
			holder.adapter_melaunch_status_head
					.setBackgroundResource(R.drawable.homepage_green);
		} else if (entity.getStatus() == 2) {
			holder.adapter_melaunch_status_text.setText("已经结束");
			holder.adapter_melaunch_status_head
					.setBackgroundResource(R.drawable.homepage_grey);
		}
		holder.adapter_melaunch_name.setText(entity.getName());
		holder.adapter_melaunch_school.setText(entity.getSchool());
		// The integer sum is taken before the string is appended, since + evaluates left to right:
		// 3 participants and 2 ambassadors give 3+1+2 = 6, shown as "6".
		holder.people_number.setText(entity.getParticipants().length+1+entity.getAmbassadors().length+"");
		return convertView;
	}


	/**
	 * Caches the row's views so a recycled row skips findViewById; the layout ids use
	 * activity_launcher names.
	 */
	class ViewHolder {
		/**
		 * 活动图片
		 */
		ImageView adapter_melaunch_head;
		/**
		 * 活动状态背景头
		 */
		ImageView adapter_melaunch_status_head;
		/**
		 * 活动状态
		 */
		TextView adapter_melaunch_status_text;
		/**
		 * 活动名字
		 */
		TextView adapter_melaunch_name;
		/**
		 * 活动学校
		 */
		TextView adapter_melaunch_school;
		/**
		 * 内部活动人数
		 */
		TextView people_number;

		public ViewHolder(View view) {
			adapter_melaunch_head = (ImageView)view.findViewById(R.id.activity_launcher_head);
			adapter_melaunch_status_head = (ImageView)view.findViewById(R.id.activity_launcher_status_head);
			adapter_melaunch_status_text = (TextView)view.findViewById(R.id.activity_launcher_status_text);
			adapter_melaunch_name = (TextView)view.findViewById(R.id.activity_launcher_name);
			adapter_melaunch_school = (TextView)view.findViewById(R.id.activity_launcher_school);
			people_number = (TextView)view.findViewById(R.id.activity_launcher_people_number);
		}
	}
}
