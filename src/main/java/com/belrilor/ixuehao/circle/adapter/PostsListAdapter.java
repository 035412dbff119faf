/*
 * Supplies the rows of a post list. Each PostsDetailsEntity becomes one of six row layouts chosen
 * by getItemViewType: ids -1 and -2 mark sponsored entries whose data sits in a map, and every
 * other entry is a post laid out by whether it has text, one picture or several. Post rows share a
 * PublicHolder that initViewHolder fills once per inflated view and initViewData rebinds on each
 * getView call; initViewData also starts HTTP requests whose callbacks check the bound entity
 * before changing the row. Taps on post controls are delegated to listener objects from
 * PostsListActivity. Sponsored rows route taps through FeeClick or a game lookup and record
 * display and click counts through SQLiteDao. The user's phone and school are read once in the
 * constructor and feed the request URLs and the choice of option icon.
 */
package com.belrilor.ixuehao.circle.adapter;
import com.belrilor.ixuehao.activity.contants.AppContacts;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrilor.ixuehao.R;
import com.belrilor.ixuehao.activity.bean.FeeBean;
import com.belrilor.ixuehao.activity.contants.Config;
import com.belrilor.ixuehao.activity.http.HttpUtils;
import com.belrilor.ixuehao.activity.ui.AttentionActivity;
import com.belrilor.ixuehao.activity.ui.Html5GameActivity;
import com.belrilor.ixuehao.activity.ui.PlaceSearchActivity;
import com.belrilor.ixuehao.activity.utils.ActivityUtils;
import com.belrilor.ixuehao.activity.utils.ImagePiece;
import com.belrilor.ixuehao.activity.utils.ImageSplitter;
import com.belrilor.ixuehao.circle.entity.PostsDetailsEntity;
import com.belrilor.ixuehao.circle.ui.CampusActivity;
import com.belrilor.ixuehao.circle.ui.PostsActivity;
import com.belrilor.ixuehao.circle.ui.PostsListActivity;
import com.belrilor.ixuehao.message.IxuehaoActivity;
import com.belrilor.ixuehao.message.utils.SmileUtils;
import com.belrilor.ixuehao.utils.DensityUtil;
import com.belrilor.ixuehao.utils.SQLiteDao;
import com.belrilor.ixuehao.utils.ScreenUtils;
import com.belrilor.ixuehao.utils.UserUtils;
import com.belrilor.ixuehao.widget.RectImageView;
import com.belrilor.ixuehao.widget.ScrollGridView;
import com.belrilor.ixuehao.widget.SelectableRoundedImageView;
import com.belrilor.ixuehao.widget.YuanImageView;
import com.belrilor.ixuehao.widget.imagechooser.log.L;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class PostsListAdapter extends BaseAdapter {
	private Activity mContext = null;
	/**
	 * Backing list shared with the caller. getCount treats null as empty, but every other method
	 * indexes it directly, so it must be non-null before any row is requested.
	 */
	private List<PostsDetailsEntity> mPostsDetailsList = null;
	
	/**
	 * Logged-in user's phone, read once at construction. It is compared with each post's creator
	 * to pick the delete or chat icon, and it is part of the collect-status URL.
	 */
	private String phone = null;
	/**
	 * Logged-in user's school, read once at construction and used only in the collect-status
	 * request URL.
	 */
	private String school = null;
	/**
	 * These callbacks run during binding, not on tap. The adapter hands them views plus data, and
	 * what happens on a later tap is decided by their implementations in the activity.
	 */
	private PostsListActivity.MyClickListener listener = null;
	private PostsListActivity.MyOptionListener optionListener = null;
	private PostsListActivity.MyCreatorListener creatorListener = null;
	/**
	 * Ids of posts the user has liked, held as strings. initViewData looks up String.valueOf(post
	 * id) in it, and setLikesList replaces the whole list.
	 */
	private ArrayList<String> likesList = null;
	private PostsListActivity.MyImageClickListener myImageClickListener = null;
	private PostsListActivity.MyUserInfoClickListener myUserInfoClickListener = null;

	
	/**
	 * Screen-sized target for the sponsored image load, so the bitmap the callback receives is
	 * decoded for the full screen before its aspect ratio is tested.
	 */
	private ImageSize imageSize=null;
	/**
	 * Opened in the constructor and kept for the adapter's lifetime. Every display and click count
	 * for sponsored entries is read and written through it.
	 */
	private SQLiteDao dao;
	/** 文字和图片的类型 */
	public final static int HAVE_TEXT_AND_IMAGE = 4;
	/** 只有文字的类型 */
	public final static int ONLY_TEXT = 1;
	/** 单张图片的类型 */
	public final static int SINGLE_IMAGE = 2;
	/** 多张图片的类型 */
	public final static int MULTIPLE_IMAGE = 3;
	/** View Type总数 */
	public final static int TYPE_COUNT = 7;
	/** 删除posts帖子 */
	public final static int DELETE_POSTS = 6;
	/**
	 * getItemViewType returns only 0 to 5, and TYPE_COUNT of 7 covers all of them. This value is a
	 * separate code that shares its number with TYPE_COUNT.
	 */
	public final static int FORWARD_DELETE = 7;
	
	
	
	/**
	 * index must be non-null, because it is compared with "INSIDE" and "OUTSIDE" through equals
	 * while rows are bound. The listener arguments are stored as given and invoked on every bind.
	 */
	public PostsListAdapter(Activity context, String index, List<PostsDetailsEntity> postsDetailsList,
			PostsListActivity.MyClickListener listener, PostsListActivity.MyOptionListener optionListener,
			PostsListActivity.MyCreatorListener creatorListener,
			ArrayList<String> likesList, PostsListActivity.MyImageClickListener myImageClickListener,
			PostsListActivity.MyUserInfoClickListener myUserInfoClickListener) {
		mContext = context;
		mPostsDetailsList = postsDetailsList;
		phone = UserUtils.getInstance(context).getPhone();
		school = UserUtils.getInstance(context).getSchool();
		this.listener = listener;
		this.optionListener = optionListener;
		this.creatorListener = creatorListener;
		this.likesList = likesList;
		this.myImageClickListener = myImageClickListener;
		this.myUserInfoClickListener = myUserInfoClickListener;
		this.INDEX = index;
		// The database connection is opened here, before any row can record a display or a click.
		dao=new SQLiteDao(mContext);
		dao.getDatabaseConn();
		// For example, a 1080 by 1920 screen gives a 1080 by 1920 target size for sponsored image
		// decoding.
		imageSize=new ImageSize(ScreenUtils.getScreenWidth(mContext), ScreenUtils.getScreenHeight(mContext));
	}

	public int getCount() {
		return mPostsDetailsList == null ? 0 : mPostsDetailsList.size();
	}

	public Object getItem(int position) {
		return mPostsDetailsList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * The checks run in order, and the first match wins.
	 */
	@Override
    public int getItemViewType(int position) {
		// Starts at ONLY_TEXT, so an entry that matches no branch gets the text layout; a post
		// with empty content and no pictures is one such entry.
		int type = ONLY_TEXT;
		// Sentinel ids are tested before getPics or getContent is called. Sponsored entries
		// therefore need neither a pictures list nor content.
		if(mPostsDetailsList.get(position).getId()==-1){
			type = 0;
		}else if(mPostsDetailsList.get(position).getId()==-2){
			type = 5;
		}else if (mPostsDetailsList.get(position).getPics().size() ==0&&!mPostsDetailsList.get(position).getContent().isEmpty() ) {
			type = ONLY_TEXT;
		}else if (mPostsDetailsList.get(position).getContent().isEmpty() 
				&& mPostsDetailsList.get(position).getPics().size()==1) {
			type = SINGLE_IMAGE;
		}else if (mPostsDetailsList.get(position).getContent().isEmpty() 
				&& mPostsDetailsList.get(position).getPics().size()>1) {
			type = MULTIPLE_IMAGE;
		}else if (!mPostsDetailsList.get(position).getContent().isEmpty() 
				&& mPostsDetailsList.get(position).getPics().size()!=0) {
			type = HAVE_TEXT_AND_IMAGE;
		}
		return type;
    }

	/**
	 * Must exceed the largest value getItemViewType returns, or the list cannot keep a separate
	 * recycle pool for each layout.
	 */
	@Override
    public int getViewTypeCount() {
	    return TYPE_COUNT;
    }

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Type 0 is a sponsored entry (id -1). It shows a large image, a title and a store name,
		// all taken from the entry's map.
		if (getItemViewType(position)==0) {
			final Map<Object,Object> map=mPostsDetailsList.get(position).getMap();
			NewFeeViewHolder viewHolder = null;
			if (convertView == null) {
				viewHolder = new NewFeeViewHolder();
				// A recycled convertView always comes from the same view type, so the cast of its
				// tag to NewFeeViewHolder holds.
				convertView = LayoutInflater.from(mContext).inflate(R.layout.posts_fee_layout, null);
				viewHolder.storeTv = (TextView) convertView.findViewById(R.id.posts_fee_store_name_tv);
				viewHolder.headImg = (SelectableRoundedImageView) convertView.findViewById(R.id.posts_fee_head_img);
				viewHolder.titleTv = (TextView) convertView.findViewById(R.id.posts_fee_title_tv);
				viewHolder.contentImg = (RectImageView) convertView.findViewById(R.id.posts_fee_content_img);
				viewHolder.contentGv = (ScrollGridView) convertView.findViewById(R.id.posts_fee_content_gv);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (NewFeeViewHolder) convertView.getTag();
			}
			// The holder is stored in the entry's own map under the Integer position, next to its
			// string keys. The asynchronous callback below reaches the holder through that map
			// rather than through the local variable.
			map.put(position, viewHolder);
			// The image loads with no target view. The layout is chosen in the callback, once the
			// bitmap's width and height are known.
			ImageLoader.getInstance().loadImage(map.get("url").toString(), imageSize, Config.headOptions,
					new SimpleImageLoadingListener() {
						@Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
	                        super.onLoadingComplete(imageUri, view, loadedImage);
	                        if (loadedImage != null) {
	                        	float w = loadedImage.getWidth();
        						float h = loadedImage.getHeight();
	                        	// Ratios are compared exactly. A 900x900 bitmap gives 1 and a 3 by
	                        	// 3 split; 900x600 gives 1.5 and 3 by 2; 900x300 gives 3 and 3 by
	                        	// 1. Any other ratio, such as 900x500, shows the whole bitmap in
	                        	// contentImg and hides the grid.
	                        	if (w/h == 1) {
	                        		((NewFeeViewHolder) map.get(position)).contentGv.setVisibility(View.VISIBLE);
	                        		((NewFeeViewHolder) map.get(position)).contentImg.setVisibility(View.GONE);
	        	                	setMultipleImage(((NewFeeViewHolder) map.get(position)),loadedImage, 3, 3);
								} else if (w/h  == 1.5f) {
									((NewFeeViewHolder) map.get(position)).contentGv.setVisibility(View.VISIBLE);
	                        		((NewFeeViewHolder) map.get(position)).contentImg.setVisibility(View.GONE);
	        	                	setMultipleImage(((NewFeeViewHolder) map.get(position)),loadedImage, 3, 2);
								} else if (w/h  == 3f) {
									((NewFeeViewHolder) map.get(position)).contentGv.setVisibility(View.VISIBLE);
	                        		((NewFeeViewHolder) map.get(position)).contentImg.setVisibility(View.GONE);
	        	                	setMultipleImage(((NewFeeViewHolder) map.get(position)),loadedImage, 3, 1);
								} else {
									((NewFeeViewHolder) map.get(position)).contentImg.setVisibility(View.VISIBLE);
	        	                	((NewFeeViewHolder) map.get(position)).contentGv.setVisibility(View.GONE);
	        	                	((NewFeeViewHolder) map.get(position)).contentImg.setImageBitmap(loadedImage);
								}
	                        	// Each completed load counts as one display. The stored record for
	                        	// ad_id is read, its display count is raised by one, and it is
	                        	// written back with the same clicks and a status of 1. ad_id must
	                        	// parse as an int.
	                        	FeeBean fee = dao.getFeeInfo(
										Integer.parseInt(String.valueOf(map.get("ad_id"))));
								fee.setDisplays(fee.getDisplays() + 1);
								dao.setFeeInfo(Integer.parseInt(String.valueOf(map.get("ad_id"))), 1,
										fee.getClicks(), fee.getDisplays());
							}
                        }
					
						@Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
	                        super.onLoadingFailed(imageUri, view, failReason);
	                        // A failed load is only logged, and no display is counted.
	                        L.i("fail=="+failReason);
                        }
					});
			
			// An absent or empty title hides the title view. Otherwise the value's string form is
			// shown, which also resets visibility on a recycled row.
			if (map.get("title") != null && !map.get("title").toString().isEmpty()) {
				viewHolder.titleTv.setText(""+map.get("title"));
				viewHolder.titleTv.setVisibility(View.VISIBLE);
			} else {
				viewHolder.titleTv.setVisibility(View.GONE);
			}
			
			// Falls back to the company value when store is missing or empty. Concatenating with
			// an empty string turns either value into text.
			if (map.get("store") != null && !map.get("store").toString().isEmpty()) {
				viewHolder.storeTv.setText(""+map.get("store"));
			} else {
				viewHolder.storeTv.setText(""+map.get("company"));
			}
			
			
			// Tapping the row opens the click URL in PlaceSearchActivity, then adds one to the
			// stored click count for ad_id.
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, PlaceSearchActivity.class);
					intent.putExtra("place_url", map.get("click").toString());
					mContext.startActivity(intent);

					FeeBean fee = dao.getFeeInfo(
							Integer.parseInt(String.valueOf(map.get("ad_id"))));
					fee.setClicks(fee.getClicks() + 1);
					dao.setFeeInfo(Integer.parseInt(String.valueOf(map.get("ad_id"))), 1,
							fee.getClicks(), fee.getDisplays());
				}
			});
			
			// The grid gets the same behaviour through its own item listener. The clicked cell's
			// position shadows the row position and is not used.
			viewHolder.contentGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					Intent intent = new Intent(mContext, PlaceSearchActivity.class);
					intent.putExtra("place_url", map.get("click").toString());
					mContext.startActivity(intent);

					FeeBean fee = dao.getFeeInfo(
							Integer.parseInt(String.valueOf(map.get("ad_id"))));
					fee.setClicks(fee.getClicks() + 1);
					dao.setFeeInfo(Integer.parseInt(String.valueOf(map.get("ad_id"))), 1,
							fee.getClicks(), fee.getDisplays());
				}
			});

		}else if (getItemViewType(position)==5) {
			// Type 5 is a banner for an entry with id -2: one full-width image whose tap action
			// depends on the map's reason value.
			final Map<Object,Object> map=mPostsDetailsList.get(position).getMap();
			FeeViewHolder feeViewHolder;
			if (convertView==null) {
				feeViewHolder=new FeeViewHolder();
				convertView=LayoutInflater.from(mContext).inflate(R.layout.school_fee_item, null);
				feeViewHolder.imageView=(ImageView) convertView.findViewById(R.id.school_fee_img);
				convertView.setTag(feeViewHolder);
			}else {
				feeViewHolder=(FeeViewHolder) convertView.getTag();
			}
			
			
			// For reason "game", the game is looked up by click_url when tapped. The game screen
			// then opens with the response's title, url, pic and share. If any field is missing,
			// the exception is printed and nothing opens.
			if (map.get("reason") != null && map.get("reason").toString().equals("game")) {
				feeViewHolder.imageView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						HttpUtils.get(AppContacts.url("http://203.0.113.10:8888/common/object/") + map.get("click_url").toString(),
								new JsonHttpResponseHandler("UTF-8") {
	
									@Override
									public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
										super.onSuccess(statusCode, headers, response);
										if (response != null) {
											try {
												Intent intent = new Intent(mContext, Html5GameActivity.class);
												intent.putExtra("name", response.getString("title"));
												intent.putExtra("url", response.getString("url"));
												intent.putExtra("pic", response.getString("pic"));
												intent.putExtra("share", response.getString("share"));
												intent.putExtra("id", map.get("click_url").toString());
												mContext.startActivity(intent);
											} catch (Exception e) {
												e.printStackTrace();
											}
										}
									}
	
									@Override
									public void onFinish() {
										super.onFinish();
									}
	
								});		
					}
				});
			} else {
				// Every other reason uses FeeClick, which dispatches on the scheme of click_url.
				// ad_id is parsed here at bind time, so it must be numeric even when the banner is
				// never tapped.
				feeViewHolder.imageView.setOnClickListener(new FeeClick(
						dao.getFeeInfo(Integer.parseInt(String.valueOf(map.get("ad_id")))),
						map.get("click_url").toString(),
						Integer.parseInt(String.valueOf(map.get("ad_id"))))
				);
			}
			
			
			// The banner is full screen width and one eighth of that tall, e.g. 1080 by 135
			// pixels.
			RelativeLayout.LayoutParams lp =new RelativeLayout.LayoutParams(ScreenUtils.getScreenWidth(mContext), ScreenUtils.getScreenWidth(mContext)/8);
			feeViewHolder.imageView.setLayoutParams(lp);
			// An empty icon shows the placeholder, and no display is counted for it. The map must
			// contain icon, because its value is converted with toString.
			if(map.get("icon").toString().isEmpty()){
				feeViewHolder.imageView.setImageResource(R.drawable.activity_list_default_loading_picture);
			}else{
				feeViewHolder.imageView.setTag(map.get("icon").toString());
				if(feeViewHolder.imageView.getTag().equals(map.get("icon").toString())){
					// If the icon is in neither the memory cache nor the disk cache, the
					// placeholder is set first so it shows while the download runs. In both
					// branches a completed load adds one display for ad_id.
					if(ImageLoader.getInstance().getMemoryCache().get(map.get("icon").toString())==null &&
							ImageLoader.getInstance().getDiskCache().get(map.get("icon").toString())==null){
						feeViewHolder.imageView.setImageResource(R.drawable.activity_list_default_loading_picture);
						ImageLoader.getInstance().displayImage(map.get("icon").toString(), feeViewHolder.imageView, Config.haibaoOptions, new ImageLoadingListener() {
							@Override
							public void onLoadingStarted(String arg0, View arg1) {
								
							}
							@Override
							public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
								
						    }
							@Override
							public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
								FeeBean fee = dao.getFeeInfo(
										Integer.parseInt(String.valueOf(map.get("ad_id"))));
								fee.setDisplays(fee.getDisplays() + 1);
								dao.setFeeInfo(Integer.parseInt(String.valueOf(map.get("ad_id"))), 1,
										fee.getClicks(), fee.getDisplays());
							}
							@Override
	                        public void onLoadingCancelled(String arg0, View arg1) {
	                        }
						});
					}else{
						ImageLoader.getInstance().displayImage(map.get("icon").toString(), feeViewHolder.imageView, Config.haibaoOptions, new ImageLoadingListener() {
							
							@Override
							public void onLoadingStarted(String arg0, View arg1) {
								
							}
							
							@Override
							public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
								
						    }
							
							@Override
							public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
								// The display is counted only while the captured position is still
								// inside the current list.
								if (position < mPostsDetailsList.size()) {
									FeeBean fee = dao.getFeeInfo(
											Integer.parseInt(String.valueOf(map.get("ad_id"))));
									fee.setDisplays(fee.getDisplays() + 1);
									dao.setFeeInfo(Integer.parseInt(String.valueOf(map.get("ad_id"))), 1,
											fee.getClicks(), fee.getDisplays());
								}
							}
							@Override
	                        public void onLoadingCancelled(String arg0, View arg1) {
	                        }
						});
					}
					
				}
			}
			
		}else if (getItemViewType(position) == ONLY_TEXT) {
			// Plain-text post. measureTitle may shorten the content before the emoticon spans are
			// shown.
			final SingleTextViewHolder mSingleTextViewHolder;
			if (convertView == null) {
				mSingleTextViewHolder = new SingleTextViewHolder();
				mSingleTextViewHolder.holder=new PublicHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.activity_posts_item_have_text, null);
				mSingleTextViewHolder.mContentTv = (TextView) convertView.findViewById(R.id.activity_posts_item_text_content);
				// Shared header, footer and forward views are looked up once per inflated view.
				// initViewData below rebinds them on every call.
				initViewHolder(position,convertView,mSingleTextViewHolder.holder);
				convertView.setTag(mSingleTextViewHolder);
			} else {
				mSingleTextViewHolder = (SingleTextViewHolder) convertView.getTag();
			}
			Spannable span = measureTitle(mPostsDetailsList.get(position).getContent(), mSingleTextViewHolder.mContentTv);
			mSingleTextViewHolder.mContentTv.setText(span, TextView.BufferType.SPANNABLE);
			initViewData(position,mSingleTextViewHolder.holder,convertView);
		}else if(getItemViewType(position) == SINGLE_IMAGE){
			final SingleImageViewHolder mSingleImageViewHolder ;
			if(convertView == null){
				mSingleImageViewHolder = new SingleImageViewHolder();
				mSingleImageViewHolder.holder=new PublicHolder();
				
				convertView = LayoutInflater.from(mContext).inflate(R.layout.activity_posts_item_single_image, null);
				mSingleImageViewHolder.mContentImage = (ImageView) convertView.findViewById(R.id.activity_posts_item_content_image);
				initViewHolder(position,convertView,mSingleImageViewHolder.holder);
				convertView.setTag(mSingleImageViewHolder);
			}else{
				mSingleImageViewHolder = (SingleImageViewHolder) convertView.getTag();
			}
			
			// The image is wrap-width, full parent height and vertically centred. The layout
			// params are replaced on every bind.
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			lp.addRule(RelativeLayout.CENTER_VERTICAL, mSingleImageViewHolder.mContentImage.getId());
			mSingleImageViewHolder.mContentImage.setLayoutParams(lp);
			
			// The URL is stored as the tag first, because showImg loads only when the tag equals
			// the URL.
			if(mPostsDetailsList.get(position).getPics().size()!=0){
					mSingleImageViewHolder.mContentImage.setTag(mPostsDetailsList.get(position).getPics().get(0));
					showImg(mPostsDetailsList.get(position).getPics().get(0), mSingleImageViewHolder.mContentImage);
			}
			// Passes the image view and the post's full pictures list to the activity's image
			// callback on every bind.
			myImageClickListener.onClick(mSingleImageViewHolder.mContentImage, mPostsDetailsList.get(position).getPics());
			initViewData(position,mSingleImageViewHolder.holder,convertView);

		}else if(getItemViewType(position) == MULTIPLE_IMAGE){
			final MultipleImageViewHolder mMultipleImageViewHolder ;
			if(convertView == null){
				mMultipleImageViewHolder = new MultipleImageViewHolder();
				mMultipleImageViewHolder.holder=new PublicHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.activity_posts_item_multiple_image, null);
				mMultipleImageViewHolder.mContentGv = (ScrollGridView) convertView.findViewById(R.id.activity_posts_multiple_gridview);
				initViewHolder(position,convertView,mMultipleImageViewHolder.holder);
				convertView.setTag(mMultipleImageViewHolder);
			}else{
				mMultipleImageViewHolder = (MultipleImageViewHolder) convertView.getTag();
			}
			// Grid width is three quarters of the screen plus 20 pixels, using integer division
			// first; a 1080-wide screen gives 1080/4*3+20 = 830.
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ScreenUtils.getScreenWidth(mContext)/4*3+20, RelativeLayout.LayoutParams.WRAP_CONTENT);
			// A forwarded post puts the grid to the right of the original author's name layout. A
			// normal post gets 20-pixel top and bottom margins instead.
			if(mPostsDetailsList.get(position).isForward()){
				lp.addRule(RelativeLayout.RIGHT_OF,R.id.activity_posts_forwarded_user_name_layout);
				lp.rightMargin = 30;
			}else{
				lp.bottomMargin=20;
				lp.topMargin = 20;
				lp.rightMargin = 30;
			}

			mMultipleImageViewHolder.mContentGv.setLayoutParams(lp);
			mMultipleImageViewHolder.mContentGv.setVerticalSpacing(10);
			mMultipleImageViewHolder.mContentGv.setHorizontalSpacing(10);
			// A new image adapter is built on every bind, so a recycled grid always shows this
			// post's pictures.
			PostsMultipleImageAdapter mPostsMultipleImageAdapter = new PostsMultipleImageAdapter(mContext, mPostsDetailsList.get(position).getPics());
			mMultipleImageViewHolder.mContentGv.setAdapter(mPostsMultipleImageAdapter);
			myImageClickListener.onClick(mMultipleImageViewHolder.mContentGv, mPostsDetailsList.get(position).getPics());
			initViewData(position,mMultipleImageViewHolder.holder,convertView);
		}else if (getItemViewType(position) == HAVE_TEXT_AND_IMAGE) {
			final TextAndImageViewHolder mTextAndImageViewHolder;
			if (convertView == null) {
				mTextAndImageViewHolder = new TextAndImageViewHolder();
				mTextAndImageViewHolder.holder=new PublicHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.activity_posts_item_have_text_and_image, null);
				mTextAndImageViewHolder.mContentGv = (ScrollGridView) convertView.findViewById(R.id.activity_posts_multiple_gridview);
				mTextAndImageViewHolder.mContentTv = (TextView) convertView.findViewById(R.id.activity_posts_text);
				mTextAndImageViewHolder.mContentImage = (ImageView) convertView.findViewById(R.id.activity_posts_single_image);
				initViewHolder(position,convertView,mTextAndImageViewHolder.holder);
				convertView.setTag(mTextAndImageViewHolder);
			} else {
				mTextAndImageViewHolder = (TextAndImageViewHolder) convertView.getTag();
			}
			// The content is shown in full with emoticons. Unlike ONLY_TEXT rows, it is not
			// shortened by measureTitle.
			Spannable span = SmileUtils.getSmiledText(mContext, mPostsDetailsList.get(position).getContent());
			mTextAndImageViewHolder.mContentTv.setText(span, TextView.BufferType.SPANNABLE);

			// The grid is one quarter of the screen width tall, e.g. 270 pixels on a 1080-wide
			// screen. It sits below the text and aligns left with either the parent or the text.
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ScreenUtils.getScreenWidth(mContext) / 4 * 3 + 20, ScreenUtils.getScreenWidth(mContext) /4);
			lp.addRule(RelativeLayout.BELOW, R.id.activity_posts_text);
			if (mPostsDetailsList.get(position).isForward()) {
				lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			} else {
				lp.addRule(RelativeLayout.ALIGN_LEFT , R.id.activity_posts_text);
			}
			lp.rightMargin = 30;
			mTextAndImageViewHolder.mContentGv.setLayoutParams(lp);
			mTextAndImageViewHolder.mContentGv.setVerticalSpacing(10);
			mTextAndImageViewHolder.mContentGv.setHorizontalSpacing(10);
			mTextAndImageViewHolder.mContentGv.setColumnWidth(ScreenUtils.getScreenWidth(mContext)/4);
			// One picture uses the single image view at quarter-screen height and gets the image
			// callback on that view. Two or more pictures use the grid, whose columns are a
			// quarter of the screen wide.
			if(mPostsDetailsList.get(position).getPics().size() == 1){
				mTextAndImageViewHolder.mContentImage.setVisibility(View.VISIBLE);
				mTextAndImageViewHolder.mContentGv.setVisibility(View.GONE);
				RelativeLayout.LayoutParams imageLp = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT, ScreenUtils.getScreenWidth(mContext) /4);
				imageLp.addRule(RelativeLayout.BELOW, R.id.activity_posts_text);
				imageLp.setMargins(0, 10, 0, 10);
				mTextAndImageViewHolder.mContentImage.setLayoutParams(imageLp);
				mTextAndImageViewHolder.mContentImage.setTag(mPostsDetailsList.get(position).getPics().get(0));
				showImg(mPostsDetailsList.get(position).getPics().get(0), mTextAndImageViewHolder.mContentImage);
				
				myImageClickListener.onClick(mTextAndImageViewHolder.mContentImage, mPostsDetailsList.get(position).getPics());
			}else{
				mTextAndImageViewHolder.mContentGv.setVisibility(View.VISIBLE);
				mTextAndImageViewHolder.mContentImage.setVisibility(View.GONE);
				PostsMultipleImageAdapter mPostsMultipleImageAdapter = new PostsMultipleImageAdapter(mContext, mPostsDetailsList.get(position).getPics());
				mTextAndImageViewHolder.mContentGv.setAdapter(mPostsMultipleImageAdapter);
				myImageClickListener.onClick(mTextAndImageViewHolder.mContentGv, mPostsDetailsList.get(position).getPics());
			}
			initViewData(position,mTextAndImageViewHolder.holder,convertView);
		}
		// Every value getItemViewType returns has a branch above, so the view returned here has
		// always been inflated or recycled.
		return convertView;
	}

    /**
     * Splits the bitmap with ImageSplitter using x and y (3 and 3, 2 or 1, from the ratio test)
     * and fills the grid with the pieces. The grid sits under the title, three quarters of the
     * screen width plus 20 pixels wide, with a 10 dp top margin.
     */
    private void setMultipleImage(NewFeeViewHolder vh, Bitmap b, int x, int y) {
		List<ImagePiece> mPieces = ImageSplitter.split(b, x, y);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ScreenUtils.getScreenWidth(mContext)/4*3+20, RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.BELOW,vh.titleTv.getId());
		lp.topMargin=DensityUtil.dip2px(mContext, 10);
		vh.contentGv.setLayoutParams(lp);
		vh.contentGv.setHorizontalSpacing(10);
		vh.contentGv.setVerticalSpacing(10);
		vh.contentGv.setAdapter(new MultipleImageAdapter(mContext,mPieces));
    }
	
	/**
	 * Loads url into imageview only when url is non-empty and equals the view's tag. Otherwise any
	 * pending load on the view is cancelled, its drawable is cleared, and the default head picture
	 * is set as the background. When url is non-empty, the view must carry a tag.
	 */
	private void showImg(String url,ImageView imageview){
		if(url!=null && !url.isEmpty() && imageview.getTag().toString().equals(url)){
			if(ImageLoader.getInstance().getMemoryCache().get(url)==null &&
					ImageLoader.getInstance().getDiskCache().get(url)==null){
				// An image that is not cached gets the default head picture while it downloads. A
				// cached image goes straight to displayImage.
				imageview.setImageResource(R.drawable.default_head);
				ImageLoader.getInstance().displayImage(url, imageview,Config.headOptions);
				
			}else{
				ImageLoader.getInstance().displayImage(url, imageview,Config.headOptions);
			}
		}else{
			ImageLoader.getInstance().cancelDisplayTask(imageview);
			imageview.setImageDrawable(null);
			imageview.setBackgroundResource(R.drawable.default_head);
		}
	}
	
	static class ForwardViewHolder{
		PublicHolder holder;
	}
	
	/**
	 * Views of the type 0 sponsored row. contentImg and contentGv are alternatives, and the
	 * aspect-ratio test shows exactly one of them.
	 */
	static class NewFeeViewHolder{
		TextView storeTv;
		SelectableRoundedImageView headImg;
		TextView titleTv;
		RectImageView contentImg;
		ScrollGridView contentGv;
	}
	
	/**
	 * Views common to every post layout, filled by initViewHolder and rebound by initViewData.
	 */
	static class PublicHolder{
		//头像
		YuanImageView mHeadImage;
		//用户昵称
		TextView mNameTv;
		//用户性别
		ImageView mSexImage;
		//用户学校
		TextView mSchoolTv;
		//用户更新时间
		TextView mUpdateTv;
		//点赞数
		TextView mLikesTv;
		//聊天数
		TextView mChatsTv;
		//标签
		Button mTagBtn;
		//rootLayout
		LinearLayout mRootLayout;
		//帖子存在转发，第一个转发的用户
		TextView mFirstCommentTv;
		//转发用户之间的，
		TextView mCommaTv;
		//帖子存在转发，第二个转发的用户
		TextView mSecondCommentTv;
		//转发的布局
		LinearLayout mForwardLayout;
		//转发数
		TextView mForwardCountTv;
		//编辑按钮
		ImageButton mOptionBtn;
		//编辑布局
		FrameLayout mOptionLayout;
		
		//收藏布局
		LinearLayout mCollectBtn;
		//赞布局
		LinearLayout mPraiseBtn;
		//转发布局
		LinearLayout mForwardBtn;
		//评论布局
		LinearLayout mReplyBtn;
		//收藏图标
		ImageButton mCollectIcon;
		//点赞图标
		ImageButton mPraiseIcon;
		//转发图标
		ImageButton mForwardIcon;
		//评论图标
		ImageButton mReplyIcon;
		
		/**
		 * A detached View that is never added to the layout. Its tag holds a visibility value,
		 * which initViewData restores into mOptionLayout and which is also passed to the click
		 * listener.
		 */
		View show;
		//删除、投诉按钮
		ImageButton mOptionImage;
		
		//顶部转发布局
		RelativeLayout mTopForwardLayout;
		//顶部转发内容
		TextView mTopForwardContentTv;
		//转发用户名称布局
		LinearLayout mForwardUserNameLayout;
		//转发用户根布局
		RelativeLayout mForwardRootLayout;
		//转发用户名称
		TextView mForwardUserName;
	}
	/**
	 * Row holder for ONLY_TEXT posts.
	 */
	static class SingleTextViewHolder{
		PublicHolder holder;
		//文本
		TextView mContentTv;
	}
	
	/**
	 * Row holder for SINGLE_IMAGE posts.
	 */
	static class SingleImageViewHolder{
		PublicHolder holder;
		//图片
		ImageView mContentImage;
	}
	/**
	 * Row holder for MULTIPLE_IMAGE posts.
	 */
	static class MultipleImageViewHolder{
		PublicHolder holder;
		//多张图片
		ScrollGridView mContentGv;
	}
	/**
	 * Row holder for HAVE_TEXT_AND_IMAGE posts. Either mContentImage or mContentGv is visible,
	 * depending on the picture count.
	 */
	static class TextAndImageViewHolder{
		PublicHolder holder;
		//文本
		TextView mContentTv;
		//单张图片
		ImageView mContentImage;
		//多张图片
		ScrollGridView mContentGv;
	}
	
	/**
	 * Row holder for the type 5 banner, which has a single image.
	 */
	static class FeeViewHolder{
		ImageView imageView;
	}
	
	/**
	 * Mode string from the constructor. "INSIDE" hides the school label, and "OUTSIDE" makes a
	 * plain post's body open the campus screen.
	 */
	private String INDEX;
	/**
	 * 初始化布局控件
	 * @param position
	 * @param convertView
	 * @param holder
	 */
    private void initViewHolder(final int position, View convertView, PublicHolder holder) {
		//根布局
		holder.mRootLayout = (LinearLayout) convertView.findViewById(R.id.activity_posts_list_root_layout);
		//头部头像
		holder.mHeadImage = (YuanImageView) convertView.findViewById(R.id.activity_posts_top).findViewById(R.id.activity_posts_item_top_head);
		//头部昵称
		holder.mNameTv = (TextView) convertView.findViewById(R.id.activity_posts_top).findViewById(R.id.activity_posts_item_top_name);
		//头部性别
		holder.mSexImage = (ImageView) convertView.findViewById(R.id.activity_posts_top).findViewById(R.id.activity_posts_item_top_sex);
		//头部学校
		holder.mSchoolTv = (TextView) convertView.findViewById(R.id.activity_posts_top).findViewById(R.id.activity_posts_item_top_school);
		//头部更新时间
		holder.mUpdateTv = (TextView) convertView.findViewById(R.id.activity_posts_top).findViewById(R.id.activity_posts_item_update);
		//头部删除、投诉按钮
		holder.mOptionImage = (ImageButton) convertView.findViewById(R.id.activity_posts_top).findViewById(R.id.activity_posts_item_option);
		//标签
		holder.mTagBtn = (Button) convertView.findViewById(R.id.activity_posts_bottom).findViewById(R.id.activity_posts_bottom_tag);
		//收藏布局
		holder.mCollectBtn = (LinearLayout) convertView.findViewById(R.id.activity_posts_bottom).findViewById(R.id.activity_posts_option_item_collect);
		//赞布局
		holder.mPraiseBtn = (LinearLayout) convertView.findViewById(R.id.activity_posts_bottom).findViewById(R.id.activity_posts_option_item_parise);
		//转发布局
		holder.mForwardBtn = (LinearLayout) convertView.findViewById(R.id.activity_posts_bottom).findViewById(R.id.activity_posts_option_item_forward);
		//评论布局
		holder.mReplyBtn = (LinearLayout) convertView.findViewById(R.id.activity_posts_bottom).findViewById(R.id.activity_posts_option_item_reply);
		
		//收藏
		holder.mCollectIcon = (ImageButton) convertView.findViewById(R.id.activity_posts_bottom).findViewById(R.id.activity_posts_option_item_collect_icon);
		//赞
		holder.mPraiseIcon = (ImageButton) convertView.findViewById(R.id.activity_posts_bottom).findViewById(R.id.activity_posts_option_item_parise_icon);
		//转发
		holder.mForwardIcon = (ImageButton) convertView.findViewById(R.id.activity_posts_bottom).findViewById(R.id.activity_posts_option_item_forward_icon);
		//评论
		holder.mReplyIcon = (ImageButton) convertView.findViewById(R.id.activity_posts_bottom).findViewById(R.id.activity_posts_option_item_reply_icon);
		//喜欢数
		holder.mLikesTv = (TextView) convertView.findViewById(R.id.activity_posts_bottom).findViewById(R.id.activity_posts_bottom_likes);
		//聊天数
		holder.mChatsTv = (TextView) convertView.findViewById(R.id.activity_posts_bottom).findViewById(R.id.activity_posts_bottom_chats);
		//编辑按钮
		holder.mOptionBtn = (ImageButton) convertView.findViewById(R.id.activity_posts_bottom).findViewById(R.id.activity_posts_bottom_option);
		//编辑布局
		holder.mOptionLayout = (FrameLayout) convertView.findViewById(R.id.activity_posts_bottom).findViewById(R.id.activity_posts_option_layout);
		//存在转发时，第一个转发的用户
		holder.mFirstCommentTv = (TextView) convertView.findViewById(R.id.activity_posts_bottom).findViewById(R.id.activity_posts_first_comment);
		//转发用户之间的，
		holder.mCommaTv = (TextView) convertView.findViewById(R.id.activity_posts_bottom).findViewById(R.id.activity_posts_comma);
		//存在转发时，第二个转发的用户
		holder.mSecondCommentTv = (TextView) convertView.findViewById(R.id.activity_posts_bottom).findViewById(R.id.activity_posts_second_comment);	
		//转发数
		holder.mForwardCountTv = (TextView) convertView.findViewById(R.id.activity_posts_bottom).findViewById(R.id.activity_posts_forward_count);	
		//转发布局
		holder.mForwardLayout = (LinearLayout) convertView.findViewById(R.id.activity_posts_bottom).findViewById(R.id.activity_posts_bottom_forward_layout);
		
		//顶部转发布局
		holder.mTopForwardLayout = (RelativeLayout) convertView.findViewById(R.id.activity_posts_forword_layout);
		//顶部转发内容
		holder.mTopForwardContentTv = (TextView) convertView.findViewById(R.id.activity_posts_forword_content_tv);
		
		//转发用户根布局
		holder.mForwardRootLayout = (RelativeLayout) convertView.findViewById(R.id.activity_posts_root_layout);
		//转发用户名称
		holder.mForwardUserName = (TextView) convertView.findViewById(R.id.activity_posts_forwarded_user_name);
		// Every lookup above goes through the activity_posts_top or activity_posts_bottom
		// containers, so every post layout must include both containers with these ids.
		holder.mForwardUserNameLayout = (LinearLayout) convertView.findViewById(R.id.activity_posts_forwarded_user_name_layout);
		
		// The option layout is tagged with the id of the post at this position when the view is
		// inflated. initViewData compares that tag with the id of the post being bound.
		holder.mOptionLayout.setTag(mPostsDetailsList.get(position).getId());
		holder.show = new View(mContext);
		// Records the option layout's inflated visibility in the show view's tag.
		holder.show.setTag(holder.mOptionLayout.getVisibility());
		// The creator and up to two forwarders, identified by md5_phone, are passed to the
		// user-info callback only when the view is first inflated.
		myUserInfoClickListener.onClick(holder.mHeadImage, mPostsDetailsList.get(position).getCreator());
		myUserInfoClickListener.onClick(holder.mNameTv, mPostsDetailsList.get(position).getCreator());
		if(mPostsDetailsList.get(position).getForwards().length != 0){
			myUserInfoClickListener.onClick(holder.mFirstCommentTv, mPostsDetailsList.get(position).getForwards()[0].getMd5_phone());
			if(mPostsDetailsList.get(position).getForwards().length > 1){
				myUserInfoClickListener.onClick(holder.mSecondCommentTv, mPostsDetailsList.get(position).getForwards()[1].getMd5_phone());
			}
		}
		// A 10 dp separator is appended under the row unless it was the last item when the view
		// was inflated. The check runs only at inflation, not on rebinding.
		if(position != mPostsDetailsList.size()-1){
			View view = new View(mContext);
			LinearLayout.LayoutParams viewLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(mContext,10));
			view.setLayoutParams(viewLp);
			view.setBackgroundColor(Color.parseColor("#F5F2F0"));
			holder.mRootLayout.addView(view);
		}
	}
	/**
	 * Rebinds every shared post view for position on each getView call. The holder must already
	 * have been filled by initViewHolder.
	 */
	private void initViewData(final int position, final PublicHolder holder, View convertView) {
		// The row's forward-name layout is tagged with the bound entity. Each HTTP callback below
		// compares this tag by identity, so a reply that arrives after the view has been recycled
		// for another post changes nothing.
		final PostsDetailsEntity boundEntity = mPostsDetailsList.get(position);
		holder.mForwardUserNameLayout.setTag(boundEntity);
		if(INDEX.equals("INSIDE")){
			holder.mSchoolTv.setVisibility(View.GONE);
		}else{
			holder.mSchoolTv.setVisibility(View.VISIBLE);
		}
		
		// The Integer tag is unboxed and compared with the post id. On a match, the visibility
		// saved in show is applied; otherwise the option layout is hidden.
		if ((Integer) holder.mOptionLayout.getTag() == mPostsDetailsList.get(position).getId()) {
			holder.mOptionLayout.setVisibility((Integer)holder.show.getTag());	
		} else {
			holder.mOptionLayout.setVisibility(View.GONE);
		}
		// Posts whose nickname is admin get a fixed display name, the boy sign, the app icon and
		// an empty school, and no head image is loaded from a URL.
		if(mPostsDetailsList.get(position).getNickname().equals("admin")){
			holder.mNameTv.setText("爱学号官方");
			holder.mSexImage.setImageResource(R.drawable.common_boy_sign);
			holder.mHeadImage.setImageResource(R.drawable.common_icon);
			holder.mSchoolTv.setText("");
		}else{
			holder.mSchoolTv.setText(mPostsDetailsList.get(position).getSchool());
			holder.mNameTv.setText(mPostsDetailsList.get(position).getNickname());
			// sex 1 gets the boy sign and a blue name. Any other value, including 0, gets the girl
			// sign and a pink name.
			if(mPostsDetailsList.get(position).getSex()==1){
				holder.mSexImage.setImageResource(R.drawable.common_boy_sign);
				holder.mNameTv.setTextColor(Color.parseColor("#4cbbff"));
			}else{
				holder.mSexImage.setImageResource(R.drawable.common_girl_sign);
				holder.mNameTv.setTextColor(Color.parseColor("#ef7ba6"));
			}
			
			// The icon URL is set as the tag first, so showImg's tag check passes for this bind.
			holder.mHeadImage.setTag(mPostsDetailsList.get(position).getIcon());
			showImg(mPostsDetailsList.get(position).getIcon(), holder.mHeadImage);
		}
		holder.mUpdateTv.setText(ActivityUtils.changeDate(mPostsDetailsList.get(position).getCreated_at()));
		// The delete icon appears only when the logged-in phone equals the post's creator. Every
		// other post, and every post when phone is null, gets the chat icon.
		if(phone != null && mPostsDetailsList != null && mPostsDetailsList.get(position) != null 
				&& phone.equals(mPostsDetailsList.get(position).getCreator())){
			holder.mOptionImage.setImageResource(R.drawable.campus_post_list_delete_btn);
		}else{
			holder.mOptionImage.setImageResource(R.drawable.campus_post_list_chat_btn);
		}
		// Only one tag button exists, so the loop leaves the last tag's text; tags [a, b] show b.
		if (mPostsDetailsList.get(position).getTags() == null || mPostsDetailsList.get(position).getTags().size() == 0) {
			holder.mTagBtn.setVisibility(View.GONE);
		} else {
			holder.mTagBtn.setVisibility(View.VISIBLE);
			for(String s : mPostsDetailsList.get(position).getTags()){
				holder.mTagBtn.setText(s);
			}
		}
		holder.mLikesTv.setText(String.valueOf(mPostsDetailsList.get(position).getLikes_count()));
		holder.mChatsTv.setText(String.valueOf(mPostsDetailsList.get(position).getReplys_count()));
		
		// A non-zero forward count requires forwards to have at least one element, because element
		// 0 is read for the colour. Only arrays of length 1 or 2 set the names and their click
		// handlers.
		if(mPostsDetailsList.get(position).getForwards_count() != 0){
			holder.mForwardLayout.setVisibility(View.VISIBLE);
			if(mPostsDetailsList.get(position).getForwards()[0].getSex() ==1){
				holder.mFirstCommentTv.setTextColor(mContext.getResources().getColor(R.color.man));
			}else{
				holder.mFirstCommentTv.setTextColor(mContext.getResources().getColor(R.color.woman));
			}
			if(mPostsDetailsList.get(position).getForwards().length == 1){
				holder.mFirstCommentTv.setText(mPostsDetailsList.get(position).getForwards()[0].getNickname());
				holder.mCommaTv.setVisibility(View.GONE);
				holder.mSecondCommentTv.setVisibility(View.GONE);
				setUserClickListener(holder.mFirstCommentTv, mPostsDetailsList.get(position).getForwards()[0].getPhone(),
						mPostsDetailsList.get(position).getNickname().equals("admin"));
			}else if(mPostsDetailsList.get(position).getForwards().length == 2){
				holder.mFirstCommentTv.setText(mPostsDetailsList.get(position).getForwards()[0].getNickname());
				holder.mSecondCommentTv.setText(mPostsDetailsList.get(position).getForwards()[1].getNickname());
				holder.mCommaTv.setVisibility(View.VISIBLE);
				holder.mSecondCommentTv.setVisibility(View.VISIBLE);
				// The comma takes the first forwarder's colour, not the second's.
				if(mPostsDetailsList.get(position).getForwards()[0].getSex() ==1){
					holder.mCommaTv.setTextColor(mContext.getResources().getColor(R.color.man));
				}else{
					holder.mCommaTv.setTextColor(mContext.getResources().getColor(R.color.woman));
				}
				setUserClickListener(holder.mFirstCommentTv, mPostsDetailsList.get(position).getForwards()[0].getPhone()
						,mPostsDetailsList.get(position).getNickname().equals("admin"));
				setUserClickListener(holder.mSecondCommentTv, mPostsDetailsList.get(position).getForwards()[1].getPhone()
						,mPostsDetailsList.get(position).getNickname().equals("admin"));
			}
			holder.mForwardCountTv.setText(String.valueOf(mPostsDetailsList.get(position).getForwards_count()));
		}else{
			holder.mForwardLayout.setVisibility(View.GONE);
		}
		
		// Forwarded post: tapping the inner block opens the original post by forward_id. The
		// original author's name and colour are fetched from the server.
		if(mPostsDetailsList.get(position).isForward()){
			setForwardPostsClickListener(holder.mForwardRootLayout, 
					Integer.parseInt(new StringBuilder(mPostsDetailsList.get(position).getForward_id()+"").toString()));
			holder.mTopForwardLayout.setVisibility(View.VISIBLE);
			holder.mForwardRootLayout.setBackgroundColor(Color.parseColor("#F5F2F0"));
			holder.mForwardRootLayout.setPadding(20, 20, 20, 20);
			// Empty forward content shows a fixed default line. Otherwise the content is rendered
			// with emoticons.
			if(mPostsDetailsList.get(position).getForward_content().isEmpty()){
				holder.mTopForwardContentTv.setText("转发了一个帖子");
			} else{
				Spannable span = SmileUtils.getSmiledText(mContext, mPostsDetailsList.get(position).getForward_content());
				holder.mTopForwardContentTv.setText(span, TextView.BufferType.SPANNABLE);
			}
			
			// The request URL is built from the post's school and forward_id.
			HttpUtils.get(AppContacts.url("http://203.0.113.20:8888/school/")+mPostsDetailsList.get(position).getSchool()
					+"/topics/"+mPostsDetailsList.get(position).getForward_id()+"?",
					new JsonHttpResponseHandler("UTF-8") {
						@Override
						public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
							super.onSuccess(statusCode, headers, response);
							// Acts only on a reply without errno while the row still holds the
							// same entity. The name layout then becomes visible, and sex 1 picks
							// the man colour.
							if(response != null && !response.has("errno") && holder.mForwardUserNameLayout.getTag() == boundEntity){
								try {
									holder.mForwardUserNameLayout.setVisibility(View.VISIBLE);
									holder.mForwardUserName.setText(response.getString("nickname"));
									if(response.getInt("sex") == 1){
										holder.mForwardUserName.setTextColor(mContext.getResources().getColor(R.color.man));
									}else{
										holder.mForwardUserName.setTextColor(mContext.getResources().getColor(R.color.woman));
									}
									// The admin flag comes from the forwarding post's nickname,
									// not from the fetched author.
									setUserClickListener(holder.mForwardUserName, response.getString("phone")
											,mPostsDetailsList.get(position).getNickname().equals("admin"));
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}
	
					@Override
				    public void onFinish() {
				        super.onFinish();
				    }
			});	
		}else{
			// Plain post: the forward views are hidden and the root gets a white background with
			// no padding. Tapping opens the campus screen with type 3 in OUTSIDE mode, and the
			// post detail by id in any other mode.
			holder.mForwardUserNameLayout.setVisibility(View.GONE);
			holder.mTopForwardLayout.setVisibility(View.GONE);
			holder.mForwardRootLayout.setBackgroundColor(mContext.getResources().getColor(R.color.white));
			holder.mForwardRootLayout.setPadding(0,0 , 0, 0);
			holder.mForwardRootLayout.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					if(INDEX.equals("OUTSIDE")){
						Intent intent = new Intent(mContext,CampusActivity.class);
						intent.putExtra("school", mPostsDetailsList.get(position).getSchool());
						intent.putExtra("type", 3);
						mContext.startActivity(intent);
					}else {
						Intent intent = new Intent(mContext, PostsActivity.class);
						intent.putExtra("id", mPostsDetailsList.get(position).getId());
						mContext.startActivity(intent);
					}
				}
			});
		}
		
		// The Boolean tag records the liked state for the praise listener, and the icon follows
		// it. Both are reset on every bind, so recycled rows never keep another post's state.
		if(likesList.contains(String.valueOf(mPostsDetailsList.get(position).getId()))){
			holder.mPraiseBtn.setTag(true);
			holder.mPraiseIcon.setBackgroundResource(R.drawable.campus_post_list_small_praised_btn);
		}else{
			holder.mPraiseBtn.setTag(false);
			holder.mPraiseIcon.setBackgroundResource(R.drawable.campus_post_list_small_praise_btn);
		}
		
		// The collect state is fetched on every bind, using the user's school and phone and the
		// post id. A result of true sets the collected tag and icon, and false sets the
		// uncollected ones.
		HttpUtils.get(AppContacts.url("http://203.0.113.20:8888/school/")+school +"/topics/"
				+phone+"/store/"+mPostsDetailsList.get(position).getId(), new JsonHttpResponseHandler("UTF-8") {
					@Override
					public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						if(response != null && !response.has("errno") && holder.mForwardUserNameLayout.getTag() == boundEntity){
							try {
								if(response.getBoolean("result")){
									holder.mCollectBtn.setTag(true);
									holder.mCollectIcon.setBackgroundResource(R.drawable.campus_post_list_small_collected_btn);
								}else{
									holder.mCollectBtn.setTag(false);
									holder.mCollectIcon.setBackgroundResource(R.drawable.campus_post_list_small_collect_btn);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}

					@Override
			    public void onFinish() {
			        super.onFinish();
			    }
		});
		
		// Handlers are attached through the activity's callbacks after all data is set. Each
		// callback receives this position's entity and, for the options, the likes and replies
		// views it may update.
		setListener(holder.mOptionBtn, mPostsDetailsList.get(position), holder.mOptionLayout,holder.show);
		
		// The tags passed here are PostsListActivity's COLLECT, PARISE, FORWARD and REPLY, one for
		// each footer button.
		setOptionListener(holder.mCollectBtn, PostsListActivity.COLLECT, mPostsDetailsList.get(position),
				holder.mLikesTv, holder.mChatsTv ,holder.mCollectIcon);
		setOptionListener(holder.mPraiseBtn, PostsListActivity.PARISE, mPostsDetailsList.get(position),
				holder.mLikesTv, holder.mChatsTv ,holder.mPraiseIcon);
		setOptionListener(holder.mForwardBtn, PostsListActivity.FORWARD, mPostsDetailsList.get(position),
				holder.mLikesTv, holder.mChatsTv ,holder.mForwardIcon);
		setOptionListener(holder.mReplyBtn, PostsListActivity.REPLY, mPostsDetailsList.get(position),
				holder.mLikesTv, holder.mChatsTv ,holder.mReplyIcon);
		
		setCreatorListener(holder.mOptionImage, mPostsDetailsList.get(position));
		
		// Head image and name open the creator's profile, or the official screen when the post's
		// nickname is admin.
		setUserClickListener(holder.mHeadImage, mPostsDetailsList.get(position).getCreator()
				,mPostsDetailsList.get(position).getNickname().equals("admin"));
		setUserClickListener(holder.mNameTv, mPostsDetailsList.get(position).getCreator()
				,mPostsDetailsList.get(position).getNickname().equals("admin"));
	}

	/**
	 * Passes the edit button, the post, its option layout and the visibility holder straight to
	 * the activity's click callback.
	 */
	private void setListener(View view, PostsDetailsEntity postsDetailsEntity, FrameLayout layout, View show){
		listener.onClick(view, postsDetailsEntity, layout,show);
	}
	
	/**
	 * Passes the button, the action tag, the post, the two count views and the icon to the
	 * activity's option callback unchanged.
	 */
	private void setOptionListener(View view, String tag, PostsDetailsEntity entity,
			TextView likesTv, TextView replysTv, View icon){
		optionListener.onCLick(view, tag, entity, likesTv, replysTv, icon);
	}
	
	/**
	 * Passes the delete-or-chat button and its post to the activity's creator callback.
	 */
	private void setCreatorListener(View view, PostsDetailsEntity entity){
		creatorListener.onClick(view, entity);
	}
	
	/**
	 * Replaces the liked-ids list. Rows on screen change only when they are next bound.
	 */
	public void setLikesList(ArrayList<String> likesList) {
		this.likesList = likesList;
	}
	
	/**
	 * Replaces the image callback used by single-image and grid rows on later binds.
	 */
	public void setOnClickListener(PostsListActivity.MyImageClickListener listener) {
		this.myImageClickListener = listener;
	}
	
	/**
	 * Tap handler for non-game banners. It dispatches on the part of click_url before the first
	 * colon; a URL with no colon does nothing.
	 */
	private class FeeClick implements View.OnClickListener {

		private String click_url;
		private final FeeBean feeBean;
		private int id;

		public FeeClick(FeeBean feeBean, String url, int id) {
			this.feeBean = feeBean;
			this.click_url = url;
			this.id = id;
		}

		@Override
		public void onClick(View v) {
			// indexOf(":") > -1 means a scheme separator exists.
			if (click_url.indexOf(":") > -1) {
				// http and https open the URL in PlaceSearchActivity. One click is then added to
				// the stored record for id, and displays are kept as read.
				if (click_url.substring(0, click_url.indexOf(":")).equals("http")
						|| click_url.substring(0, click_url.indexOf(":")).equals("https")) {
					Intent intent = new Intent(mContext, PlaceSearchActivity.class);
					intent.putExtra("place_url", click_url);
					mContext.startActivity(intent);

					FeeBean fee = dao.getFeeInfo(id);
					fee.setClicks(fee.getClicks() + 1);
					dao.setFeeInfo(id, 1, fee.getClicks(), fee.getDisplays());

				} else if (click_url.substring(0, click_url.indexOf(":")).equals("game")) {
					if (click_url.substring(click_url.indexOf(":") + 1, click_url.length()).indexOf(":") > 1) {
						Intent intent = new Intent(mContext, Html5GameActivity.class);
						intent.putExtra("name", "愤怒的小红帽");
						intent.putExtra("url", click_url.substring(5));
						mContext.startActivity(intent);
					} else {
						// This local id shadows the record id field. It is the game object key,
						// and it is also passed to the game screen as the id extra.
						final String id = click_url.substring(click_url.indexOf(":") + 1, click_url.length());
						HttpUtils.get(AppContacts.url("http://203.0.113.10:8888/common/object/") + id,
								new JsonHttpResponseHandler("UTF-8") {

									@Override
									public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
										super.onSuccess(statusCode, headers, response);
										if (response != null) {
											try {
												Intent intent = new Intent(mContext, Html5GameActivity.class);
												intent.putExtra("name", response.getString("title"));
												intent.putExtra("url", response.getString("url"));
												intent.putExtra("pic", response.getString("pic"));
												intent.putExtra("share", response.getString("share"));
												intent.putExtra("id", id);
												mContext.startActivity(intent);
											} catch (Exception e) {
												e.printStackTrace();
											}
										}
									}

									@Override
									public void onFinish() {
										super.onFinish();
									}

								});
					}

				} else if (click_url.substring(0, click_url.indexOf(":")).equals("topic")) {
					// substring(6) skips "topic:", so "topic:123" opens post 123. A non-numeric
					// remainder makes parseInt throw.
					Intent intent = new Intent(mContext, PostsActivity.class);
					intent.putExtra("id", Integer.parseInt(click_url.substring(6, click_url.length())));
					mContext.startActivity(intent);
				}

			}

		}

	}
	
	/**
	 * Replaces the view's click listener. Admin content opens the official screen; otherwise the
	 * profile screen opens with the given phone under the otherPhone key.
	 */
	private void setUserClickListener(View view,final String phone, final boolean admin){
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void  onClick(View view) {
				if(admin){
					Intent intent = new Intent(mContext, IxuehaoActivity.class);
					mContext.startActivity(intent);
				}else{
					Intent intent = new Intent(mContext,AttentionActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("otherPhone", phone);
					intent.putExtras(bundle);
					mContext.startActivity(intent);
				}
			}
		});
	}
	
	/**
	 * Opens the post with the given id when the view is tapped. A null view is ignored.
	 */
	private void setForwardPostsClickListener(View view, final int id){
		if(view != null){
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext,PostsActivity.class);
				intent.putExtra("id", id);
				mContext.startActivity(intent);
			}
		});
	}
}
	/**
	 * Returns text as emoticon spans, shortened when it is wide. Text narrower than 2.5 screen
	 * widths is left whole, and longer text is cut to the longest prefix plus "..." that measures
	 * under 2 screen widths.
	 */
	public Spannable measureTitle(String text, TextView textViewContent) {
		TextPaint paint = textViewContent.getPaint();
		// Width is measured on the raw string, before emoticon codes become images. Empty text
		// measures 0, so it is never cut.
		float textLength = paint.measureText(text, 0, text.length());
		Spannable span = SmileUtils.getSmiledText(mContext, text);
		if (textLength < ScreenUtils.getScreenWidth(mContext) * 2.5) {

		} else {
			String a = null;
			// Tries prefixes from longest to shortest. With a 1080-pixel screen, text over 2700
			// pixels is cut back until the prefix plus "..." measures under 2160 pixels.
			for (int i = span.length(); i > 0; i--) {
				a = span.subSequence(0, i) + "...";
				float length = paint.measureText(a);
				if (length < ScreenUtils.getScreenWidth(mContext) * 2f) {
					break;
				}
			}
			// The cut string, with its "..." appended, is converted into emoticon spans again.
			span = SmileUtils.getSmiledText(mContext, a);
		}
		return span;
	}
}
