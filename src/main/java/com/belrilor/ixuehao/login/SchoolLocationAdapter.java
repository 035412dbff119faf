/*
 * Shows school names in a RecyclerView from one of two lists, chosen once by the type given at
 * construction: SEARCH reads plain name strings and LOCATION reads SchoolEntity names. The lists
 * are held by reference, so their owner changes them and calls a notify method to refresh.
 */
package com.belrilor.ixuehao.login;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrilor.ixuehao.R;
import com.belrilor.ixuehao.base.BaseRecyclerAdapter;
import com.belrilor.ixuehao.circle.entity.SchoolEntity;

import java.util.List;

public class SchoolLocationAdapter extends BaseRecyclerAdapter<SchoolLocationAdapter.ViewHolder> {
	private List<SchoolEntity>  mDataList;
	private List<String> 		mNameList;
	private SCHOOL_NAME_TYPE    type;
	
	public SchoolLocationAdapter(List<SchoolEntity> data,List<String> name,SCHOOL_NAME_TYPE type){
		this.mDataList  = data;
		this.mNameList  = name;
		this.type       = type;
	}
	
	@Override
	public int getItemCount() {
		// A null list counts as empty, so no rows are shown.
		return type == SCHOOL_NAME_TYPE.SEARCH ? (mNameList != null ? mNameList.size() : 0)
				: (mDataList != null ? mDataList.size() : 0);
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		//if school search
		if(type == SCHOOL_NAME_TYPE.SEARCH){
			holder.mNameTv.setText(mNameList.get(position));
		}else{
			holder.mNameTv.setText(mDataList.get(position).getName());
		}

		// Each bind passes the row view, holder and position to the base class's onClick.
		onClick(holder.itemView,holder,position);
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_school_location_item, parent, false));
	}
	
	public static enum SCHOOL_NAME_TYPE{
		SEARCH,LOCATION;
	}
	
	protected static class ViewHolder extends RecyclerView.ViewHolder {
		protected TextView mNameTv;
		public ViewHolder(View view) {
			super(view);
			mNameTv = (TextView) view.findViewById(R.id.school_name_tv);
		}
	}
}
