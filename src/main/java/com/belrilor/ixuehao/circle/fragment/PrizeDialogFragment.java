/*
 * Runs a prize-reveal dialog. It shows the user's icon with an animator from
 * R.animator.prize_dialog_img_animator, then walks the gifts list one small picture at a time,
 * taking each from BitmapCache or loading it through ImageLoader, and caches it; count tracks
 * progress. Once count reaches gifts.size(), it loads the prize icon. On the animator's next
 * repeat it cancels that animator, shrinks the image over 500 ms, enlarges the layout, swaps in
 * the prize bitmap and grows it over 1000 ms. Finally it shows the button and calls
 * mListener.isSelected(true). The host activity must implement OnPrizeSelectedListener.
 */
package com.belrilor.ixuehao.circle.fragment;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.DialogFragment;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.belrilor.ixuehao.R;
import com.belrilor.ixuehao.activity.contants.Config;
import com.belrilor.ixuehao.activity.utils.BitmapCache;
import com.belrilor.ixuehao.activity.utils.RoundedImageView;
import com.belrilor.ixuehao.circle.entity.PrizeGiftsEntity;
import com.belrilor.ixuehao.circle.listener.OnPrizeSelectedListener;
import com.belrilor.ixuehao.utils.DensityUtil;
import com.belrilor.ixuehao.utils.SPUtils;
import com.belrilor.ixuehao.utils.ScreenUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.List;

public class PrizeDialogFragment extends DialogFragment implements View.OnClickListener{
	
	private RoundedImageView mPrizeImg = null;       //中奖目标人物的头像
	private Button mPrizeBtn = null;
	private ImageView mTripImg;
	private View view = null;
	/**
	 * Created in initData's loader callback; showPrize later adds its repeat listener to it, so it
	 * must be non-null by then.
	 */
	private Animator animator;                    //属性动画
	/**
	 * Reassigned for each of the two scale phases; each phase's end listener starts the next step.
	 */
	private AnimatorSet set;                      
	private OnPrizeSelectedListener mListener;
	
	private int count = 0;                       //用于记录当前加载到第几个图片
	private ImageSize mImageSize = null;              //定义图片大小，传入loadImage()方法中
	private final int SIZE = 1024;                    //定义图片的长宽
	
	private List<PrizeGiftsEntity> gifts;             //不同类型的奖品集合
	private String mUserIcon;                        //用户头像地址
	private String mPrizeIcon;                       //中奖目标头像地址
	private PrizeGiftsEntity mGift;
	
	public PrizeDialogFragment(){}
	
	/**
	 * Values are kept in fields. gifts needs at least one entry, because gifts.get(0) is read once
	 * the user icon is done. mGift must be non-null, because onCreateView calls getType_code() on
	 * it.
	 */
	public PrizeDialogFragment(String mUserIcon, String mPrizeIcon, List<PrizeGiftsEntity> gitfs, PrizeGiftsEntity gift){
		this.mUserIcon = mUserIcon;
		this.mPrizeIcon = mPrizeIcon;
		this.gifts = gitfs;
		this.mGift = gift;
	}

	/** 绑定奖品点击回调监听 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// A host that does not implement the interface fails here with a ClassCastException
			// naming the activity.
			mListener = (OnPrizeSelectedListener)activity;
		}catch (Exception e) {
			throw new ClassCastException(activity.toString() + "must implement OnPrizeSelectedListener");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);  //关闭标题栏添加这条语句
		// The transparent window background lets only the layout's own views show around the
		// animated image.
		getDialog().getWindow().setBackgroundDrawableResource(R.color.transparent);
		view = inflater.inflate(R.layout.prize_dialog, null);
		mPrizeImg = (RoundedImageView)view.findViewById(R.id.prize_dialog_img);
		mPrizeBtn = (Button)view.findViewById(R.id.prize_dialog_btn);
		mTripImg = (ImageView)view.findViewById(R.id.prize_trip_img);
		mPrizeBtn.setOnClickListener(this);
		
		// Type code "thanks" labels the button "确定" (OK). Any other type gets "点击领取" (tap to
		// claim).
		if(mGift.getType_code().equals("thanks")){
			mPrizeBtn.setText("确定");
		}else{
			mPrizeBtn.setText("点击领取");
		}
		
		// The avatar side is 8/11 of a third of the screen width less 40 dp. For example, a 1080
		// px screen with a 120 px margin gives (1080-120)/3 = 320, then 320*8/11 = 232 px by
		// integer division.
		int prizeImgWidth = (ScreenUtils.getScreenWidth(this.getActivity()) - DensityUtil.dip2px(this.getActivity(), 40)) / 3;
		RelativeLayout.LayoutParams headLp = new RelativeLayout.LayoutParams(prizeImgWidth * 8 / 11,prizeImgWidth * 8 / 11);
		headLp.addRule(RelativeLayout.CENTER_IN_PARENT);
		mPrizeImg.setLayoutParams(headLp);
		mImageSize = new ImageSize(SIZE,SIZE);       //初始化Size
		
		initData();                                  //加载初始图片
		return view;
	}
	
	/** 初始化第一个图片, 加载完成后，启动属性动画，加载后续图片*/
	private void initData(){
		// Both callbacks do the same work, so a failed user-icon load still starts the animation
		// and the picture walk.
		ImageLoader.getInstance().displayImage(mUserIcon, mPrizeImg,Config.headOptions, new SimpleImageLoadingListener(){
			@Override
			public void onLoadingComplete(String imageUri, View view,
					Bitmap loadedImage) {
				super.onLoadingComplete(imageUri, view, loadedImage);
				// Skips everything once the activity is gone, because loadAnimator and later
				// layout code need a live context.
				if(getActivity() != null && !getActivity().isFinishing()){
					animator = AnimatorInflater.loadAnimator(PrizeDialogFragment.this.getActivity(), R.animator.prize_dialog_img_animator);
					animator.setTarget(mPrizeImg);
					animator.start();
					
					// count is 0 here, so the walk starts at the first gift.
					getSmallPic(gifts.get(count).getPic_small());
				}
			}

			@Override
			public void onLoadingFailed(String imageUri, View view,
					FailReason failReason) {
				super.onLoadingFailed(imageUri, view, failReason);
				if(getActivity() != null && !getActivity().isFinishing()){
					animator = AnimatorInflater.loadAnimator(PrizeDialogFragment.this.getActivity(), R.animator.prize_dialog_img_animator);
					animator.setTarget(mPrizeImg);
					animator.start();
					
					getSmallPic(gifts.get(count).getPic_small());
				}
			}
			
		});
	}
	
	/** 获得小图 */
	private void getSmallPic(final String url){
		// A cached bitmap is reused without a new load. Otherwise ImageLoader fetches it at
		// mImageSize.
		if (BitmapCache.getInstance().getBitmap(url) == null) {     //如果缓存中无此图片，就加载
			ImageLoader.getInstance().loadImage(url, mImageSize, new SimpleImageLoadingListener(){
				@Override
				public void onLoadingComplete(String imageUri, View view,
						Bitmap loadedImage) {
					super.onLoadingComplete(imageUri, view, loadedImage);
					// count is raised before showPrize, so showPrize sees how many pictures are
					// done. With 3 gifts it reaches 1, 2, then 3, and 3 ends the walk.
					count ++;
					showPrize(url,loadedImage);
				}
				
				@Override
				public void onLoadingFailed(String imageUri, View view,
						FailReason failReason) {
					super.onLoadingFailed(imageUri, view, failReason);
					// A failed picture still counts, so one bad URL cannot stall the walk;
					// showPrize gets null and caches nothing.
					count ++;
					showPrize(url,null);
				}
			});
		}else{                                                      //缓存中有此图片，赋值给loadedImage,接口回调接收
			count ++;
			showPrize(url,BitmapCache.getInstance().getBitmap(url));
		}
	}
	
	/** 执行动画，停止动画，显示头像，接收图片开始加载 */
	private void showPrize(String url, Bitmap loadedImage){
		
		// Taken when the last picture is done. The else branch caches and requests
		// gifts.get(count) for the next one.
		if(gifts.size() == count){   //加载结束
			if(loadedImage != null){
				// The last small picture is cached here, just like the earlier ones in the else
				// branch.
				BitmapCache.getInstance().putBitmap(url, loadedImage);
			}
			/** 停止前面的属性动画，添加监听器，开始最后的一个属性动画,大图是正方形的 */
			ImageLoader.getInstance().loadImage(mPrizeIcon, mImageSize, new SimpleImageLoadingListener(){
				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					super.onLoadingFailed(imageUri, view, failReason);
					// A failed prize-icon load is forwarded with a null bitmap, so the animation
					// still runs and the enlarged image shows no picture.
					onLoadingComplete(imageUri, view, null);
				}

				@Override
				public void onLoadingComplete(String imageUri, View view, final Bitmap bitmap) {
					super.onLoadingComplete(imageUri, view, bitmap);
					// The swap waits for a repeat of the running animator, so the shrink starts
					// from the end of a full cycle rather than mid-motion.
					animator.addListener(new AnimatorListenerAdapter(){
						@Override
						public void onAnimationRepeat(Animator animation) {
							animator.cancel();    //取消前面的属性动画
							
							/** 执行现有头像缩小的动画 */
							set = new AnimatorSet();    //无这条语句，会导致只有set执行一次并更改mPrizeImg的属性，下面的set.start()会无动画执行
							ObjectAnimator animatorX = ObjectAnimator.ofFloat(mPrizeImg, "scaleX", new float[]{1.0f, 0f});
							ObjectAnimator animatorY = ObjectAnimator.ofFloat(mPrizeImg, "scaleY", new float[]{1.0f, 0f});
							set.play(animatorX).with(animatorY);
							set.setDuration(500);
							set.start();
							
							
							// The listener is added after start(), which is fine because the end
							// is delivered later, after the 500 ms duration.
							set.addListener(new AnimatorListenerAdapter(){
								@Override
								public void onAnimationEnd(Animator animation) {
									super.onAnimationEnd(animation);
									
									// Returning here leaves the image at scale 0 and never calls
									// isSelected.
									if(getActivity() == null || getActivity().isFinishing()){
										return;
									}
									
									/** 重置mPrizeImg放大后的参数 */
									RelativeLayout.LayoutParams imgLp = new RelativeLayout.LayoutParams(ScreenUtils.getScreenWidth(getActivity()) - DensityUtil.dip2px(getActivity(), 120), 
											ScreenUtils.getScreenWidth(getActivity()) - DensityUtil.dip2px(getActivity(), 120));
									imgLp.addRule(RelativeLayout.CENTER_IN_PARENT);
									mPrizeImg.setLayoutParams(imgLp);
						
									/** 给头像赋值，并修改布局 */
									mPrizeImg.setImageBitmap(bitmap);
									
									/** 重置业务按钮的位置 */
									RelativeLayout.LayoutParams btnLp = new RelativeLayout.LayoutParams(ScreenUtils.getScreenWidth(getActivity()) - DensityUtil.dip2px(getActivity(), 120), 
											DensityUtil.dip2px(getActivity(), 50));
									// BELOW uses the image's id, so the button sits under the
									// enlarged image with a 40 dp top gap.
									btnLp.addRule(RelativeLayout.BELOW,mPrizeImg.getId());
									btnLp.addRule(RelativeLayout.CENTER_HORIZONTAL);
									btnLp.setMargins(0, DensityUtil.dip2px(getActivity(), 40), 0, 0);
									mPrizeBtn.setLayoutParams(btnLp);
						
									/** 执行大头像放大的动画 */
									set = new AnimatorSet();    //无这条语句，会导致只有set执行一次并更改mPrizeImg的属性，下面的set.start()会无动画执行
									ObjectAnimator animatorX = ObjectAnimator.ofFloat(mPrizeImg, "scaleX", new float[]{0f, 1.0f});
									ObjectAnimator animatorY = ObjectAnimator.ofFloat(mPrizeImg, "scaleY", new float[]{0f, 1.0f});
									set.play(animatorX).with(animatorY);
									set.setDuration(1000);
									set.start();	
								
									set.addListener(new AnimatorListenerAdapter() {
										public void onAnimationEnd(Animator animation) {
											super.onAnimationEnd(animation);
											mPrizeBtn.setVisibility(View.VISIBLE);
											
											// The hint image appears only for "thanks" prizes, and
											// only while the stored "show_prize_trip" flag is
											// still true (the default).
											if(getActivity() != null && !getActivity().isFinishing() && mGift.getType_code().equals("thanks") && (Boolean)SPUtils.get(getActivity(), "show_prize_trip", true)){
												mTripImg.setVisibility(View.VISIBLE);
												// Clearing the flag keeps the hint from being shown
												// on later draws.
												SPUtils.put(getActivity(), "show_prize_trip", false);
												
												ImageLoader.getInstance().displayImage("drawable://"+R.drawable.prize_dialog_trip_img, mTripImg);
											}
											
											// 通知截点
											mListener.isSelected(true);
										}
									});
								}
							});
						}
					});
				}
			});
		}else{
			if(loadedImage != null){
				BitmapCache.getInstance().putBitmap(url, loadedImage);
			}
			getSmallPic(gifts.get(count).getPic_small());
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			// The switch has only a default case, so the button is matched by id. Each tap calls
			// confirm().
			if(v.getId() == mPrizeBtn.getId()){
				// 通知截点
				mListener.confirm();
			}
			break;
		}
	}
	
	/** 销毁时取消仍在运行的属性动画 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Only the first animator is checked here; it may already have been cancelled in the
		// repeat listener.
		if(animator !=  null && animator.isRunning()){
			animator.cancel();
		}
		
	}

}
