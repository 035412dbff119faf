/*
 * Shows at most the first three circles of a list as rows with an icon, name, type, member count
 * and topic count. Inflated rows are reused through a ViewHolder stored as the view's tag.
 */
package com.belrilor.ixuehao.circle.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrilor.ixuehao.R;
import com.belrilor.ixuehao.activity.contants.Config;
import com.belrilor.ixuehao.circle.entity.CircleDetailsEntity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class CircleSearchCircleAdapter extends BaseAdapter {

	private Context mContext;
	private List<CircleDetailsEntity> mCircleDetailsEntityList;

	public CircleSearchCircleAdapter(Context context, List<CircleDetailsEntity> list) {
		this.mContext = context;
		this.mCircleDetailsEntityList = list;
	}

	@Override
	public int getCount() {
		// Caps the row count at three: 5 entries give 3 rows, 2 entries give 2, and an empty list
		// gives none.
		return this.mCircleDetailsEntityList.size() < 3 ? this.mCircleDetailsEntityList.size() : 3;
	}

	@Override
	public Object getItem(int position) {
		// Not capped like getCount, so it returns any position the list holds.
		return this.mCircleDetailsEntityList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.activity_circle_title_item, null);
			holder.head = (ImageView) convertView.findViewById(R.id.activity_circle_home_guess_head);
			holder.name = (TextView) convertView.findViewById(R.id.activity_circle_home_guess_name);
			holder.type = (TextView) convertView.findViewById(R.id.activity_circle_home_guess_type);
			holder.number = (TextView) convertView.findViewById(R.id.activity_circle_home_guess_number);
			holder.topicNumber = (TextView) convertView.findViewById(R.id.activity_circle_home_guess_topic_number);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.name.setText(mCircleDetailsEntityList.get(position).getName());
		holder.type.setText(mCircleDetailsEntityList.get(position).getType());
		// The counts are numbers joined with an empty string, so setText(CharSequence) is called
		// instead of the int overload, which would look the value up as a resource id.
		holder.number.setText(mCircleDetailsEntityList.get(position).getMember_count() + "");
		holder.topicNumber.setText(mCircleDetailsEntityList.get(position).getTopic_count() + "");
		// Each bind starts a load for the current row's icon, using the shared head image options.
		ImageLoader.getInstance().displayImage(mCircleDetailsEntityList.get(position).getIcon(), holder.head, Config.headOptions);
		return convertView;
	}

	class ViewHolder {
		ImageView head;
		TextView name, type, number, topicNumber;
	}
}
