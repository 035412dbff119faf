/*
 * Fills the hot tab of an activity's detail page from the ActivityDetailsBean passed to the
 * constructor. It shows the counts, the schedule range, the address, the rank and a row of up to
 * six ambassador avatars. initView starts two kinds of asynchronous requests. One fetches the
 * discussion topic tied to the activity and stores its id in postsId. The other runs once per
 * shown ambassador, fetches that user's record and hands its icon URL to show. onClick reads the
 * lists and postsId built in initView, and no listener is attached when the bean is null.
 */
package com.belrilor.ixuehao.activity.fragment;
import com.belrilor.ixuehao.activity.contants.AppContacts;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrilor.ixuehao.R;
import com.belrilor.ixuehao.activity.bean.ActivityDetailsBean;
import com.belrilor.ixuehao.activity.contants.Config;
import com.belrilor.ixuehao.activity.http.HttpUtils;
import com.belrilor.ixuehao.activity.ui.ActivityDetails;
import com.belrilor.ixuehao.activity.ui.ActivityRakingActivity;
import com.belrilor.ixuehao.activity.ui.AttentionActivity;
import com.belrilor.ixuehao.activity.ui.DetailsToBaiDuMap;
import com.belrilor.ixuehao.activity.ui.JoinPeopleActivity;
import com.belrilor.ixuehao.circle.ui.PostsActivity;
import com.belrilor.ixuehao.netstate.NetWorkUtil;
import com.belrilor.ixuehao.utils.ScreenUtils;
import com.belrilor.ixuehao.widget.YuanImageView;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 活动详情下Home
 */
public class ActivityDetailsHotFragment extends Fragment implements View.OnClickListener{

	private View view= null;
	private Button mInterestNumberBtn =null;
	private TextView mRankTv = null;
	private TextView mReviewTv = null;
	private TextView mAmbassadorTv = null;
	private LinearLayout mReplyLayout = null;
	private LinearLayout mRankLayout = null;
	private LinearLayout mAmbassadorLayout = null;
	private LinearLayout mAmbassadorInfoLayout = null;
	/**
	 * Source of all displayed data; only the one-argument constructor sets it, so a fragment built
	 * with the empty constructor shows the bare inflated layout.
	 */
	private ActivityDetailsBean mDetailsBean = null;
	
	private TextView mInvitioningTv = null;
	/**
	 * Phone numbers of participants, passed on to JoinPeopleActivity; stays null until initView
	 * runs with a bean.
	 */
	private List<String> participants = null;
	/**
	 * Holds the starter's phone first, then each ambassador's phone in array order.
	 */
	private List<String> ambassadors= null;
	
	private TextView mScheduleTv = null;
	private TextView mPositionTv = null;
	private LinearLayout mPositionLayout = null;
	//回复
	private int postsId;
	
	public ActivityDetailsHotFragment(){
		
	}
	public ActivityDetailsHotFragment(ActivityDetailsBean detailsBean){
		mDetailsBean = detailsBean;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated with no parent, so the root's layout attributes are not resolved against
		// container.
		view = inflater.inflate(R.layout.activity_details_hot, null);
		initView();
		return view;
	}

	private void initView() {
		
		mInterestNumberBtn = (Button) view.findViewById(R.id.activity_details_interest_people_btn);
		mRankTv = (TextView) view.findViewById(R.id.activity_details_rank_tv);
		mReviewTv = (TextView) view.findViewById(R.id.activity_details_review_tv);
		mAmbassadorTv = (TextView) view.findViewById(R.id.activity_details_ambassador_tv);
		mReplyLayout = (LinearLayout) view.findViewById(R.id.activity_details_reply_leyout);
		mRankLayout = (LinearLayout) view.findViewById(R.id.activity_details_rank_layout);
		mAmbassadorLayout = (LinearLayout) view.findViewById(R.id.activity_ambassador_head_layout);
		mInvitioningTv = (TextView) view.findViewById(R.id.activity_details_invitioning_tv);
		mAmbassadorInfoLayout = (LinearLayout) view.findViewById(R.id.activity_admassador_info_layout);
		mScheduleTv = (TextView) view.findViewById(R.id.activity_details_schedule_tv);
		mPositionTv = (TextView) view.findViewById(R.id.activity_details_position_tv);
		mPositionLayout = (LinearLayout) view.findViewById(R.id.activity_details_position_layout);
		
		
		// All filling and every click listener depend on the bean; without it the view stays as
		// inflated and taps do nothing.
		if(mDetailsBean != null){
			participants = new ArrayList<String>();
			ambassadors = new ArrayList<String>();
			
			// The starter is added first, so this list holds one more entry than the ambassador
			// array.
			ambassadors.add(mDetailsBean.getStarter());
			
			for(int i=0;i<mDetailsBean.getAmbassadors().length ;i++)
				ambassadors.add(mDetailsBean.getAmbassadors()[i].getPhone());
			
			for(int i=0;i<mDetailsBean.getParticipants().length ;i++)
				participants.add(mDetailsBean.getParticipants()[i].getPhone());
			
			// The total counts participants, ambassadors and the starter; e.g. 5 participants and
			// 2 ambassadors show 8.
			mInterestNumberBtn.setText("感兴趣人数  "+(mDetailsBean.getParticipants().length + mDetailsBean.getAmbassadors().length + 1));
			// Each schedule value is read as a yyyyMMdd string: characters 4–5 give the month and
			// 6–7 the day, joined with a dash, start first, then end.
			mScheduleTv.setText(mDetailsBean.getSchedule().getDate_start().substring(4,6)+"-"+mDetailsBean.getSchedule().getDate_start().substring(6,8)+"至"+
					mDetailsBean.getSchedule().getDate().substring(4,6)+"-"+mDetailsBean.getSchedule().getDate().substring(6,8));
			mPositionTv.setText(mDetailsBean.getAddress());
			
			// Ranks above 9999 are capped as the text 9999+, while 9999 itself is still shown in
			// full.
			if(mDetailsBean.getRank() > 9999)
				mRankTv.setText("9999+");
			else
				mRankTv.setText(String.valueOf(mDetailsBean.getRank()));
			
			// Counts only the ambassador array, not the starter who was added to the list.
			mAmbassadorTv.setText(String.valueOf(mDetailsBean.getAmbassadors().length));
			
			//回复数
			HttpUtils.get(AppContacts.url("http://203.0.113.1:8888/school/")+ mDetailsBean.getSchool()+"/topics/activity/"+mDetailsBean.getId(), new JsonHttpResponseHandler("UTF-8"){
				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
					super.onSuccess(statusCode, headers, response);
					// A response carrying errno leaves postsId and the counter unchanged.
					if(response == null || response.has("errno"))return;
					try {
						// An id of 0 means no topic, so the counter shows 0 and postsId stays 0,
						// which makes the reply tap show a toast instead of opening posts.
						if(response.getInt("id") != 0){
							postsId = response.getInt("id");
							mReviewTv.setText(String.valueOf(response.getInt("replys_count")));
						}else{
							mReviewTv.setText("0");
							postsId = 0;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFinish() {
					super.onFinish();
				}
			});
			
			// At most six ambassadors get an avatar; e.g. 8 ambassadors give total 6, and 3 give
			// 3.
			int total = 0;
			if(mDetailsBean.getAmbassadors().length > 6)
				total = 6;
			else
				total = mDetailsBean.getAmbassadors().length;
			
			// The invitation hint stays visible only when there are no ambassadors.
			if(total != 0)
				mInvitioningTv.setVisibility(View.GONE);
			
			// Once any ambassador exists, six cells are always added so the row keeps a fixed
			// grid; with total 3, cells 3 to 5 stay empty, with no image request and no click.
			for (int i = 0; i < 6; i++) {
				if(total == 0)break;
				View view1 = LayoutInflater.from(getActivity()).inflate(
						R.layout.activity_site_search_header_people_item,
						mAmbassadorLayout, false);
				// Width 0 with weight 1 splits the row evenly among the six cells.
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						0, ViewGroup.LayoutParams.WRAP_CONTENT);
				params.weight = 1;
				view1.setLayoutParams(params);
				final YuanImageView mHeadImage=(YuanImageView) view1.findViewById(R.id.activity_site_search_item_image);
				
				// The avatar side is the screen width minus 20, divided by 6, minus 10; e.g. on a
				// 1080-pixel screen, 1060/6 = 176 in integer math, less 10 = 166 pixels.
				RelativeLayout.LayoutParams headparams =new RelativeLayout.LayoutParams((ScreenUtils.getScreenWidth(getActivity())-20)/6-10, (ScreenUtils.getScreenWidth(getActivity())-20)/6-10);
				// Every cell but the last gets a 10-pixel right margin.
				if(i!= 5)
					headparams.setMargins(0, 0, 10, 0);
				
				mHeadImage.setLayoutParams(headparams);
				
				if(i<total){
					// Kept final so the click listener can open this ambassador's profile.
					final String phone =mDetailsBean.getAmbassadors()[i].getPhone();					
					getImageFromPhone(phone,mHeadImage);
					mHeadImage.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Intent intent=new Intent(getActivity(), AttentionActivity.class);
						    Bundle bundle=new Bundle();
							// The profile screen receives the phone under the otherPhone key.
							bundle.putString("otherPhone", phone);
							intent.putExtras(bundle);
							startActivity(intent);
						}
					});					
				}			
				mAmbassadorLayout.addView(view1);
			} 
			
			mInterestNumberBtn.setOnClickListener(this);
			mRankLayout.setOnClickListener(this);
			mReplyLayout.setOnClickListener(this);
			mAmbassadorInfoLayout.setOnClickListener(this);
			mPositionLayout.setOnClickListener(this);
		}

	}

	@Override
	public void onClick(View v) {
		// Branches compare view ids, so each listened view needs a distinct id.
		if(v.getId() == mRankLayout.getId()){
			Intent intent = new Intent(getActivity(), ActivityRakingActivity.class);
			intent.putExtra("schedule_id", mDetailsBean.getSchedule_id());
			startActivity(intent);
		}else if(v.getId() == mReplyLayout.getId()){
			// postsId is 0 until the topic request returns a non-zero id, so a tap before the
			// response arrives also shows the toast.
			if(postsId != 0){
				Intent intent = new Intent(getActivity(),
						PostsActivity.class);
				intent.putExtra("id", postsId);
				startActivity(intent);
			}else{
				((ActivityDetails)getActivity()).showToast("无法找到对应帖子");
			}
		}else if(v.getId() == mAmbassadorInfoLayout.getId() || v.getId() == mInterestNumberBtn.getId()){
			// Both the interest button and the ambassador info row open the member list, passing
			// both phone lists, the chat id and the activity id.
			Intent intent = new Intent(getActivity(), JoinPeopleActivity.class);
			// The cast relies on initView having built both lists as ArrayList.
			intent.putStringArrayListExtra("ambassadors", (ArrayList<String>) ambassadors);
			intent.putStringArrayListExtra("participants", (ArrayList<String>) participants);
			intent.putExtra("id", mDetailsBean.getChat_id());
			intent.putExtra("activity", mDetailsBean.getId());
			startActivity(intent);
		}else if(v.getId() == mPositionLayout.getId()){
			// Map lookup needs the network; the city and the trimmed address text shown on screen
			// go to the map helper.
			if(NetWorkUtil.isNetworkAvailable(getActivity())){
				DetailsToBaiDuMap.getInstance().getAddressToMap(getActivity(), mDetailsBean.getCity(), mPositionTv.getText().toString().trim());
			}else{
				((ActivityDetails)getActivity()).showToast("请检查您的网络");
			}
		}
	}
	
	//获取手机号头像
	private void getImageFromPhone(String phone,final ImageView imageView){
			
		
		// Fetches one user's profile by phone; the icon URL is set as the view's tag before
		// display, so show can check that the view still belongs to that URL.
		HttpUtils.get(AppContacts.url("http://203.0.113.2:8888/user/")+phone, new JsonHttpResponseHandler("UTF-8"){
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				// A response carrying errno leaves the avatar as inflated.
				if(response == null || response.has("errno"))return;
			    try {
					imageView.setTag(response.getString("icon"));
					show(response.getString("icon"), imageView);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			    
			}
		});
	}
	
	
	/**
	 * An empty URL gives the default head; otherwise the image loads only while the URL still
	 * matches the view's tag, so a response for a view now tagged with another URL is ignored.
	 */
	private void show(String headUrl,ImageView mHeadImage){
		if(headUrl.isEmpty()){
			mHeadImage.setImageResource(R.drawable.default_head);
		}else if(headUrl.equals(mHeadImage.getTag().toString())){
			
			// When neither the memory cache nor the disk cache holds the URL, the default head is
			// shown first as a placeholder while the loader fetches; cached images skip that step.
			if(ImageLoader.getInstance().getMemoryCache().get(headUrl)==null&&
					ImageLoader.getInstance().getDiskCache().get(headUrl)==null){
				mHeadImage.setImageResource(R.drawable.default_head);
				ImageLoader.getInstance().displayImage(headUrl, mHeadImage, Config.headOptions);
		    }else{
		    	ImageLoader.getInstance().displayImage(headUrl, mHeadImage, Config.headOptions);
		    }	
			
	    }

	}

}
