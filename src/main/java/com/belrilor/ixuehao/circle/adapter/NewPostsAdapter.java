/*
 * Turns a list of PostsDetailsEntity items into rows for a post feed, using six row types: two
 * kinds of sponsored entry, marked by ids -1 and -2, and four kinds of user post, chosen by
 * whether the post has text, pictures or both. getItemViewType picks the type. getView then
 * inflates a new holder or reuses a recycled one and fills in the content for that type. For user
 * posts, initViewHolder finds the shared header and footer views once per inflated row, and
 * initViewData fills them on every bind. Sponsored rows read their fields from the entity's map
 * and record displays and clicks per ad id through SQLiteDao. Likes are kept in a local id list,
 * while comment, forward and option taps are posted to EventBus.
 */
package com.belrilor.ixuehao.circle.adapter;
import com.belrilor.ixuehao.activity.contants.AppContacts;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.BufferType;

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
import com.belrilor.ixuehao.circle.ui.PostsImageActivity;
import com.belrilor.ixuehao.circle.utils.PostsUtils;
import com.belrilor.ixuehao.event.Event;
import com.belrilor.ixuehao.message.IxuehaoActivity;
import com.belrilor.ixuehao.message.utils.SmileUtils;
import com.belrilor.ixuehao.utils.DensityUtil;
import com.belrilor.ixuehao.utils.ImageLoader;
import com.belrilor.ixuehao.utils.SQLiteDao;
import com.belrilor.ixuehao.utils.ScreenUtils;
import com.belrilor.ixuehao.utils.UserUtils;
import com.belrilor.ixuehao.widget.RectImageView;
import com.belrilor.ixuehao.widget.ScrollGridView;
import com.belrilor.ixuehao.widget.SelectableRoundedImageView;
import com.belrilor.ixuehao.widget.imagechooser.utils.Util;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.ypy.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class NewPostsAdapter extends BaseAdapter {

	/**
	 * The Activity used for inflating layouts, reading resources and starting every target screen
	 * from taps.
	 */
	private Activity mContext = null;
	/**
	 * The caller's list is held by reference, not copied. Click handlers read it again at tap time
	 * with their captured position, so they see whatever entry sits at that position when the user
	 * taps.
	 */
	private List<PostsDetailsEntity> mPostsDetailsList = null;
	private String phone = null;
	private String school = null;

	/**
	 * Ids, as strings, of posts liked on this device. The list is read on every bind and appended
	 * to on a like. setOptionListener casts it to ArrayList before saving, so Util.getLikesPosts
	 * must return an ArrayList.
	 */
	private List<String> mLikesList;
	/**
	 * A target size equal to the screen's width and height. It is used only when loading the
	 * picture of the id -1 sponsored entry.
	 */
	private ImageSize imageSize = null;
	/**
	 * Store for per-ad counters. Every display or click reads the FeeBean for an ad id, bumps one
	 * counter, and writes both counters back through setFeeInfo.
	 */
	private SQLiteDao dao;
	/**
	 * 纯文本
	 */
	public static final int ONLY_TEXT = 1;
	/**
	 * 无文，单图
	 */
	public static final int SINGLE_IMAGE = 2;
	/**
	 * 无文 ， 多图 ，纯图
	 */
	public static final int MULTIPLE_IMAGE = 3;
	/***
	 * 有文有图，单图，多图
	 */
	public static final int HAVE_TEXT_AND_IMAGE = 4;
	public static final int FORWARD_DELETE = 7;
	/**
	 * Compared against "INSIDE" in initViewData to hide the school line. It must not be null,
	 * because equals is called on it.
	 */
	private String INDEX;
	/**
	 * NONE drops the school name from the time line. OUTSIDE makes a tap on a non-forwarded row
	 * open CampusActivity for that post's school instead of the post itself.
	 */
	protected CampusActivity.SCHOOLTYPE mType;

	/**
	 * Reads the user's phone and school and the liked-post ids once. A liked list changed
	 * elsewhere later is not picked up by this adapter.
	 */
	public NewPostsAdapter(Activity context, String index, List<PostsDetailsEntity> list, CampusActivity.SCHOOLTYPE type) {
		mContext = context;
		mPostsDetailsList = list;
		phone = UserUtils.getInstance(context).getPhone();
		school = UserUtils.getInstance(context).getSchool();
		INDEX = index;
		mLikesList = Util.getLikesPosts(context);
		dao = new SQLiteDao(mContext);
		SQLiteDao.getDatabaseConn();
		imageSize = new ImageSize(ScreenUtils.getScreenWidth(mContext),
				ScreenUtils.getScreenHeight(mContext));
		this.mType = type;
	}

	@Override
	public int getCount() {
		// A null list counts as empty. getItem and getItemViewType do not check for null, which
		// holds because the list view only asks for positions below getCount.
		return mPostsDetailsList == null ? 0 : mPostsDetailsList.size();
	}

	@Override
	public Object getItem(int arg0) {
		return mPostsDetailsList.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		// The position doubles as the row id, so ids are not stable when the list changes.
		return arg0;
	}

	@Override
	public int getItemViewType(int position) {
		// Id -1 maps to type 0, the image ad drawn from a split bitmap. Id -2 maps to type 5, the
		// full-width banner.
		if (mPostsDetailsList.get(position).getId() == -1){
			position = 0;

		}else if (mPostsDetailsList.get(position).getId() == -2){
			position = 5;

		}
		else if (mPostsDetailsList.get(position).getPics().size() == 0
				&& !mPostsDetailsList.get(position).getContent().isEmpty()) {
			position = ONLY_TEXT;
		} else if (mPostsDetailsList.get(position).getContent().isEmpty()
				&& mPostsDetailsList.get(position).getPics().size() == 1) {
			position = SINGLE_IMAGE;
		} else if (mPostsDetailsList.get(position).getContent().isEmpty()
				&& mPostsDetailsList.get(position).getPics().size() > 1) {
			position = MULTIPLE_IMAGE;
		} else if (!mPostsDetailsList.get(position).getContent().isEmpty()
				&& mPostsDetailsList.get(position).getPics().size() != 0) {
			position = HAVE_TEXT_AND_IMAGE;
		} else {
			position = ONLY_TEXT;
		}
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// The largest type getItemViewType returns is 5. A count of 7 keeps every returned type
		// below the count, as ListView recycling requires.
		return TYPE_COUNT;
	}

	public static final int DELETE_POSTS = 6;
	public static final int TYPE_COUNT = 7;

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (getItemViewType(position) == 0) {
			// The entity's map supplies this ad's fields under string keys such as url, title,
			// store, company, click and ad_id.
			final Map<Object, Object> map = mPostsDetailsList.get(position).getMap();
			final NewFeeViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new NewFeeViewHolder();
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
			// The holder is stored in the entity's own map under the boxed position as key, next
			// to the string keys. The image callback below then looks it up there rather than
			// through the recycled convertView.
			if (map!=null&&viewHolder!=null) {
				map.put(position,viewHolder);


				// loadImage has no target view, so the bitmap reaches only the listener. The
				// listener decides whether to show it whole or as tiles.
				com.nostra13.universalimageloader.core.ImageLoader.getInstance().loadImage(map.get("url").toString(),
						imageSize, Config.headOptions, new SimpleImageLoadingListener() {
							@Override
							public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
								super.onLoadingComplete(imageUri, view, loadedImage);
								if (loadedImage != null) {

									// The choice depends on the exact width-to-height ratio. A
									// 900x600 bitmap gives exactly 1.5, so it is split with
									// arguments 3,2 and shown in the grid. 600x600 gives 1 and is
									// split with 3,3. 900x300 gives 3 and is split with 3,1.
									// 800x600 gives 1.333…, matches none of these, and is shown
									// whole in contentImg with the grid hidden.
									float w = loadedImage.getWidth();
									float h = loadedImage.getHeight();
									if (
											w/h == 1
											) {
//									取出3，3
										((NewFeeViewHolder)map.get(position)).contentGv.setVisibility(View.VISIBLE);
										((NewFeeViewHolder)map.get(position)).contentImg.setVisibility(View.GONE);
										setMultipleImage((NewFeeViewHolder)map.get(position),loadedImage,3,3);

									} else if (
											w/h == 1.5f) {
//									取出3，2
										((NewFeeViewHolder)map.get(position)).contentGv.setVisibility(View.VISIBLE);
										((NewFeeViewHolder)map.get(position)).contentImg.setVisibility(View.GONE);

										setMultipleImage((NewFeeViewHolder)map.get(position),loadedImage,3,2);
									} else if (
											w/h == 3) {
//									取出3，1
										((NewFeeViewHolder)map.get(position)).contentGv.setVisibility(View.VISIBLE);
										((NewFeeViewHolder)map.get(position)).contentImg.setVisibility(View.GONE);

										setMultipleImage((NewFeeViewHolder)map.get(position), loadedImage,3,1);

									}else {
										((NewFeeViewHolder)map.get(position)).contentImg.setVisibility(View.VISIBLE);
										((NewFeeViewHolder)map.get(position)).contentGv.setVisibility(View.GONE);
										((NewFeeViewHolder)map.get(position)).contentImg.setImageBitmap(loadedImage);
									}
									// Each completed load counts one display for this ad id. ad_id
									// must parse as an int, or parseInt throws inside the
									// callback.
									final FeeBean bean = dao.getFeeInfo(Integer.parseInt(String.valueOf(map.get("ad_id"))));
									bean.setDisplays(bean.getDisplays() + 1);
									dao.setFeeInfo(Integer.parseInt(String.valueOf(map.get("ad_id"))), 1, bean.getClicks(), bean.getDisplays());
								}
							}

							@Override
							public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
								super.onLoadingFailed(imageUri, view, failReason);
							}
						});

				// The title is hidden when it is missing or empty, so a recycled row does not keep
				// the previous ad's title visible.
				if (map.get("title")!=null&&!map.get("title").toString().isEmpty()){
					viewHolder.titleTv.setText(map.get("title").toString());
					viewHolder.titleTv.setVisibility(View.VISIBLE);
				}else {
					viewHolder.titleTv.setVisibility(View.GONE);
				}
				// Falls back to the company field when the store name is missing or empty.
				if (map.get("store")!=null&&!map.get("store").toString().isEmpty()){
					viewHolder.storeTv.setText(map.get("store").toString());
				}else {
					viewHolder.storeTv.setText("" + map.get("company"));
				}
				// A tap anywhere on the row opens the ad's click URL, then reads the counters
				// fresh and adds one click.
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						Intent intent = new Intent(mContext, PlaceSearchActivity.class);
						intent.putExtra("place_url", map.get("click").toString());
						mContext.startActivity(intent);
						final FeeBean bean = dao.getFeeInfo(Integer.parseInt(String.valueOf(map.get("ad_id"))));
						bean.setClicks(bean.getClicks() + 1);
						dao.setFeeInfo(Integer.parseInt(String.valueOf(map.get("ad_id"))), 1, bean.getClicks(), bean.getDisplays());
					}
				});
				// The grid tiles take their own item clicks, so the grid gets the same
				// open-and-count handler as the row.
				viewHolder.contentGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						Intent intent = new Intent(mContext,PlaceSearchActivity.class);
						intent.putExtra("place_url",map.get("click").toString());
						mContext.startActivity(intent);
						final FeeBean bean = dao.getFeeInfo(Integer.parseInt(String.valueOf(map.get("ad_id"))));
						bean.setClicks(bean.getClicks() + 1);
						dao.setFeeInfo(Integer.parseInt(String.valueOf(map.get("ad_id"))), 1, bean.getClicks(), bean.getDisplays());
					}
				});

			}
		} else if (getItemViewType(position) == 5) {
			// The banner type uses the same map but reads reason, click_url, ad_id and icon.
			final Map<Object, Object> map = mPostsDetailsList.get(position).getMap();
			final FeeViewHolder feeViewHolder;
			if (convertView == null) {
				feeViewHolder = new FeeViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.school_fee_item,
						null);
				feeViewHolder.imageView = (ImageView) convertView.findViewById(R.id.school_fee_img);
				convertView.setTag(feeViewHolder);
			} else {
				feeViewHolder = (FeeViewHolder) convertView.getTag();
			}
			if (map!=null) {
				// A banner whose reason is "game" resolves its target on the server when tapped.
				// Any other banner uses FeeClick, which rereads the stored counters when tapped.
				if (map.get("reason")!=null&&map.get("reason").toString().equals("game")){

					// The click_url value is appended to the object endpoint. The JSON reply
					// supplies title, url, pic and share for Html5GameActivity. If any key is
					// missing, getString throws, the exception is caught and printed, and no
					// screen opens. This path does not count a click.
					feeViewHolder.imageView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							HttpUtils.get(
									AppContacts.url("http://203.0.113.10:8888/common/object/") + map.get("click_url").toString(),
									new JsonHttpResponseHandler("UTF-8"){
										@Override
										public void onSuccess(int statusCode, Header[] headers,
												JSONObject response) {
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
									}
							);
						}
					});
				}else {
					// A new FeeClick is set on every bind, replacing the listener of a recycled
					// view. ad_id is parsed here as well as inside the handler, so a non-numeric
					// value throws during the bind.
					feeViewHolder.imageView.setOnClickListener(new FeeClick(dao.getFeeInfo(Integer.parseInt(String.valueOf(map.get("ad_id")))),
									map.get("click_url").toString(),
									Integer.parseInt(String.valueOf(map.get("ad_id"))))
					);}
				// The banner spans the screen width at one eighth of that as its height. For
				// example, a 1080 px screen gives a 1080x135 px banner.
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ScreenUtils.getScreenWidth(mContext), ScreenUtils.getScreenWidth(mContext)/8);
				feeViewHolder.imageView.setLayoutParams(lp);
				// An empty icon shows the placeholder and counts no display. The icon key must be
				// present, because toString is called on it.
				if (map.get("icon").toString().isEmpty()){
					feeViewHolder.imageView.setImageResource(R.drawable.activity_list_default_loading_picture);
				} else {
					feeViewHolder.imageView.setTag( map.get("icon").toString());

					if (feeViewHolder.imageView.getTag().equals(map.get("icon").toString())) {
						// With no cached copy, the placeholder is shown first so the recycled view
						// does not flash the old image while loading. Both paths add one display
						// when loading completes. Only the cached path also checks that the
						// position is still inside the list.
						if (com.nostra13.universalimageloader.core.ImageLoader.getInstance().getMemoryCache().get(map.get("icon").toString())
										==null
										&& com.nostra13.universalimageloader.core.ImageLoader.getInstance().getDiskCache().get(map.get("icon").toString())
										==null) {
							feeViewHolder.imageView.setImageResource(R.drawable.activity_list_default_loading_picture);

							com.nostra13.universalimageloader.core.ImageLoader.getInstance()
									.displayImage(map.get("icon").toString(), feeViewHolder.imageView,
											Config.haibaoOptions,
											new ImageLoadingListener() {
												@Override
												public void onLoadingStarted(String arg0, View arg1) {
												}
												@Override
												public void onLoadingFailed(String arg0, View arg1,
														FailReason arg2) {
												}
												@Override
												public void onLoadingComplete(String arg0, View arg1,
														Bitmap arg2) {
													final FeeBean bean = dao.getFeeInfo(Integer.parseInt(String.valueOf(map.get("ad_id"))));
													bean.setDisplays(bean.getDisplays() + 1);
													dao.setFeeInfo(Integer.parseInt(String.valueOf(map.get("ad_id"))), 1, bean.getClicks(), bean.getDisplays());

											}
												@Override
												public void onLoadingCancelled(String arg0, View arg1) {
												}
											});
						} else {
							com.nostra13.universalimageloader.core.ImageLoader.getInstance()
									.displayImage(map.get("icon").toString(), feeViewHolder.imageView,
											Config.haibaoOptions,
											new ImageLoadingListener() {
												@Override
												public void onLoadingStarted(String arg0, View arg1) {
												}
												@Override
												public void onLoadingFailed(String arg0, View arg1,
														FailReason arg2) {
												}
												@Override
												public void onLoadingComplete(String arg0, View arg1,
														Bitmap arg2) {
													if (position< mPostsDetailsList.size()){
														final FeeBean bean = dao.getFeeInfo(Integer.parseInt(String.valueOf(map.get("ad_id"))));
														bean.setDisplays(bean.getDisplays() + 1);
														dao.setFeeInfo(Integer.parseInt(String.valueOf(map.get("ad_id"))), 1, bean.getClicks(), bean.getDisplays());
													}

												}
												@Override
												public void onLoadingCancelled(String arg0, View arg1) {
												}
											});
						}
					}
				}

			}
		} else if (getItemViewType(position) == ONLY_TEXT) {
			// Text-only post. The holder and the shared views are looked up only when a new view
			// is inflated. A recycled view reuses them through the tag.
			final SingleTextViewHolder mSingleTextViewHolder ;
			if (convertView == null){
				mSingleTextViewHolder = new SingleTextViewHolder();
				mSingleTextViewHolder.holder = new PublicHolder() ;
				//加载视图----纯文本
				convertView = LayoutInflater.from(mContext).inflate(R.layout.activity_new_posts_item_have_text, null);
				mSingleTextViewHolder.mContentTv = (TextView) convertView.findViewById(R.id.activity_posts_item_text_content);
				//加入holder
				initViewHolder(position,convertView,mSingleTextViewHolder.holder);
				convertView.setTag(mSingleTextViewHolder);
			}else{
				mSingleTextViewHolder = (SingleTextViewHolder) convertView.getTag();
			}
			//内容
			Spannable span = PostsUtils.measureTitle(mContext,
					mPostsDetailsList.get(position).getContent(),
					mSingleTextViewHolder.mContentTv);
			// PostsUtils.measureTitle builds the spannable for this TextView. Setting it as
			// SPANNABLE keeps its spans.
			mSingleTextViewHolder.mContentTv
					.setText(span, BufferType.SPANNABLE);
			//加入数据
			initViewData(position,mSingleTextViewHolder.holder,convertView,mSingleTextViewHolder.mContentTv);

		} else if (getItemViewType(position) == SINGLE_IMAGE) {
			final SingleImageViewHolder mSingleImageViewHolder;
			if (convertView == null){
				mSingleImageViewHolder = new SingleImageViewHolder();
				mSingleImageViewHolder.holder = new PublicHolder();
				//加载视图---单图
				convertView = LayoutInflater.from(mContext).inflate(R.layout.activity_new_posts_item_single_image, null);
				mSingleImageViewHolder.mContentImage = (ImageView) convertView.findViewById(R.id.activity_posts_item_content_image);
				//加入holder
				initViewHolder(position,convertView,mSingleImageViewHolder.holder);
				convertView.setTag(mSingleImageViewHolder);
			}else{
				mSingleImageViewHolder = (SingleImageViewHolder) convertView.getTag();
			}
			//加入单图
			RelativeLayout.LayoutParams lp= new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.MATCH_PARENT);
			lp.addRule(RelativeLayout.CENTER_VERTICAL, mSingleImageViewHolder.mContentImage.getId());
			mSingleImageViewHolder.mContentImage.setLayoutParams(lp);
			// Type 2 always has exactly one pic, so this check only protects against an empty
			// list. The placeholder is set before the load, so a recycled view does not show the
			// previous post's image.
			if (mPostsDetailsList.get(position).getPics().size() != 0){
				mSingleImageViewHolder.mContentImage.setImageResource(R.drawable.default_head);
				ImageLoader.load(mSingleImageViewHolder.mContentImage, mPostsDetailsList.get(position).getPics().get(0));
			}
			// The viewer gets a one-item list with start index 0.
			mSingleImageViewHolder.mContentImage.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					ArrayList<String> list = new ArrayList<>();
					list.add(mPostsDetailsList.get(position).getPics().get(0));
					Intent  intent = new Intent(mContext, PostsImageActivity.class);
					Bundle bundle = new Bundle();
					bundle.putInt("code", 0);
					bundle.putStringArrayList("imagelist", list);
					intent.putExtras(bundle);
					mContext.startActivity(intent);
				}
			});
			//加入数据
			initViewData(position,mSingleImageViewHolder.holder,convertView,null);

		} else if (getItemViewType(position) == MULTIPLE_IMAGE) {
			final MultipleImageViewHolder mMultipleImageViewHolder;
			if (convertView == null){
				mMultipleImageViewHolder = new MultipleImageViewHolder();
				mMultipleImageViewHolder.holder = new PublicHolder();
				//视图---多图
				convertView = LayoutInflater.from(mContext).inflate(R.layout.activity_new_posts_item_multiple_image, null);
				mMultipleImageViewHolder.mContentGv = (ScrollGridView) convertView.findViewById(R.id.activity_posts_multiple_gridview);
				//加入holder
				initViewHolder(position,convertView,mMultipleImageViewHolder.holder);
				convertView.setTag(mMultipleImageViewHolder);
			}else{
				mMultipleImageViewHolder = (MultipleImageViewHolder) convertView.getTag();
			}
			//加入多图
			RelativeLayout.LayoutParams lp;
		    // The grid is three quarters of the screen plus 20 px wide. A 1080 px screen gives 810
		    // + 20 = 830 px. A forwarded post places the grid to the right of the forwarded-user
		    // name block. Otherwise the grid gets vertical margins instead.
		    lp = new RelativeLayout.LayoutParams(ScreenUtils.getScreenWidth(mContext)/4 * 3 + 20,LayoutParams.WRAP_CONTENT);
			if (mPostsDetailsList.get(position).isForward()){
				lp.addRule(RelativeLayout.RIGHT_OF, R.id.activity_posts_forwarded_user_name_layout);
				lp.rightMargin = 30;
			}else{
			    lp.bottomMargin = 20;
			    lp.topMargin = 20;
				lp.rightMargin = 30;
			}
			mMultipleImageViewHolder.mContentGv.setLayoutParams(lp);
			mMultipleImageViewHolder.mContentGv.setVerticalSpacing(10);
			mMultipleImageViewHolder.mContentGv.setHorizontalSpacing(10);

			// A fresh PostsMultipleImageAdapter is attached on every bind, so the grid always
			// shows this post's pics.
			PostsMultipleImageAdapter mPostsMultipleImageAdapter = new PostsMultipleImageAdapter(mContext, mPostsDetailsList.get(position).getPics());
			mMultipleImageViewHolder.mContentGv.setAdapter(mPostsMultipleImageAdapter);
			// The tapped cell index arg2 becomes the viewer's start index over the full picture
			// list.
			mMultipleImageViewHolder.mContentGv.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
					ArrayList<String> list = new ArrayList<>();
					list.addAll(mPostsDetailsList.get(position).getPics());
					Intent  intent = new Intent(mContext, PostsImageActivity.class);
					Bundle bundle = new Bundle();
					bundle.putInt("code", arg2);
					bundle.putStringArrayList("imagelist", list);
					intent.putExtras(bundle);
					mContext.startActivity(intent);
				}
			});
			//加入数据
			initViewData(position,mMultipleImageViewHolder.holder,convertView,null);

		} else if (getItemViewType(position) == HAVE_TEXT_AND_IMAGE) {
			// Post with both text and pictures. One pic goes in the ImageView, several go in the
			// grid, and whichever is unused is hidden.
			TextAndImageViewHolder mTextAndImageViewHolder;
			if (convertView == null){
				mTextAndImageViewHolder = new TextAndImageViewHolder();
				mTextAndImageViewHolder.holder = new PublicHolder();
				//视图---有文有图
				convertView = LayoutInflater.from(mContext).inflate(R.layout.activity_new_posts_item_have_text_and_image, null);
				mTextAndImageViewHolder.mContentGv = (ScrollGridView) convertView.findViewById(R.id.activity_posts_multiple_gridview);
				mTextAndImageViewHolder.mContentTv = (TextView) convertView.findViewById(R.id.activity_posts_text);
				mTextAndImageViewHolder.mContentImage = (ImageView) convertView.findViewById(R.id.activity_posts_single_image);
				//加入holder
				initViewHolder(position,convertView,mTextAndImageViewHolder.holder);
				convertView.setTag(mTextAndImageViewHolder);
			}else{
				mTextAndImageViewHolder = (TextAndImageViewHolder) convertView.getTag();
			}
			//加入内容
			Spannable span = SmileUtils.getSmiledText(mContext, mPostsDetailsList.get(position).getContent());
			mTextAndImageViewHolder.mContentTv
			.setText(span, BufferType.SPANNABLE);

			//加入图片---分单图和多图
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ScreenUtils.getScreenWidth(mContext)/4 *3 + 20,ScreenUtils.getScreenWidth(mContext)/4);
			lp.addRule(RelativeLayout.BELOW, R.id.activity_posts_text);
			if (mPostsDetailsList.get(position).isForward()){
				lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			}else{
				lp.addRule(RelativeLayout.ALIGN_LEFT, R.id.activity_posts_text);
			}
			lp.rightMargin = 30;
			mTextAndImageViewHolder.mContentGv.setLayoutParams(lp);
			mTextAndImageViewHolder.mContentGv.setVerticalSpacing(10);
			mTextAndImageViewHolder.mContentGv.setHorizontalSpacing(10);

			mTextAndImageViewHolder.mContentGv.setColumnWidth(ScreenUtils.getScreenWidth(mContext)/4);

			// Type 4 guarantees at least one pic, so this branch splits between exactly one and
			// two or more.
			if (mPostsDetailsList.get(position).getPics().size() == 1){
				//显示数据
				mTextAndImageViewHolder.mContentImage.setVisibility(View.VISIBLE);
				mTextAndImageViewHolder.mContentGv.setVisibility(View.GONE);
				//位置
				RelativeLayout.LayoutParams imageLp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,ScreenUtils.getScreenWidth(mContext)/4 );
				imageLp.addRule(RelativeLayout.BELOW, R.id.activity_posts_text);
				imageLp.setMargins(0, 10, 0, 10);
				mTextAndImageViewHolder.mContentImage.setLayoutParams(imageLp);
				//数据
				mTextAndImageViewHolder.mContentImage.setImageResource(R.drawable.default_head);
				ImageLoader.load(mTextAndImageViewHolder.mContentImage, mPostsDetailsList.get(position).getPics().get(0));
				//点击
				mTextAndImageViewHolder.mContentImage.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						ArrayList<String> list = new ArrayList<>();
						list.add(mPostsDetailsList.get(position).getPics().get(0));
						Intent  intent = new Intent(mContext, PostsImageActivity.class);
						Bundle bundle = new Bundle();
						bundle.putInt("code", 0);
						bundle.putStringArrayList("imagelist", list);
						intent.putExtras(bundle);
						mContext.startActivity(intent);
					}
				});
				
			}else{
				mTextAndImageViewHolder.mContentGv.setVisibility(View.VISIBLE);
				mTextAndImageViewHolder.mContentImage.setVisibility(View.GONE);
				PostsMultipleImageAdapter mPostsMultipleImageAdapter = new PostsMultipleImageAdapter(mContext, mPostsDetailsList.get(position).getPics());
				mTextAndImageViewHolder.mContentGv.setAdapter(mPostsMultipleImageAdapter);
				mTextAndImageViewHolder.mContentGv.setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
						ArrayList<String> list = new ArrayList<>();
						list.addAll(mPostsDetailsList.get(position).getPics());
						Intent  intent = new Intent(mContext, PostsImageActivity.class);
						Bundle bundle = new Bundle();
						bundle.putInt("code", arg2);
						bundle.putStringArrayList("imagelist", list);
						intent.putExtras(bundle);
						mContext.startActivity(intent);
					}
				});
			}

			
			//加入数据
			initViewData(position,mTextAndImageViewHolder.holder,convertView,mTextAndImageViewHolder.mContentTv);
		}


		// Every view type that getItemViewType can return has a branch above, so convertView is
		// always set when it is returned.
		return convertView;
	}

	/**
	 * Splits the ad bitmap with ImageSplitter using the x and y counts from the ratio check. The
	 * pieces go in the ad's grid, laid out below the title with a 10 dp top margin converted to
	 * pixels and 3/4 of the screen plus 20 px wide.
	 */
	private void setMultipleImage(NewFeeViewHolder viewHolder, Bitmap bitmap,int x,int y) {
		List<ImagePiece> imageSplit = ImageSplitter.split(bitmap, x, y);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				ScreenUtils.getScreenWidth(mContext) / 4 * 3 + 20,
				LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.BELOW, viewHolder.titleTv.getId());

		lp.topMargin = DensityUtil.dip2px(mContext, 10);
		viewHolder.contentGv.setLayoutParams(lp);
		viewHolder.contentGv.setHorizontalSpacing(10);
		viewHolder.contentGv.setVerticalSpacing(10);
		viewHolder.contentGv.setAdapter(new MultipleImageAdapter(mContext,
				imageSplit));
	}

	/***
	 * 各类帖子共用的ViewHolder
	 */
	public static class PublicHolder {
		//根布局
		LinearLayout mRootLayout;
		//头像
		SelectableRoundedImageView mHeadImage;
		//姓名
		TextView mNameTv;
		//性别
		ImageView mSexImage;
		//学校
		TextView mSchoolTv;
		//时间
		TextView mUpdateTv;
		//选项
		ImageButton mOptionImage;
		//标签
		Button mTagBtn;
		//赞
		TextView mLikesTv;
		//评论
		TextView mChatsTv;
		//选项按钮
		ImageButton mOptionBtn;
		//底部第一评论
		TextView mFirstCommentTv;
		//底部第二评论
		TextView mSecondCommentTv;
		//底部转发数量
		TextView mForwardCountTv;
		//底部转发布局
		LinearLayout mForwardLayout;
		//选项布局
		FrameLayout mOptionLayout;
		//0--收藏布局
		LinearLayout mCollectBtn;
		//--点赞布局
		LinearLayout mPraiseBtn;
		//--转发布局
		LinearLayout mForwardBtn;
		//--评论布局
		LinearLayout mReplyBtn;
		//收藏Icon
		ImageButton mCollectIcon;
		//点赞Icon
		ImageButton mPraiseIcon;
		//转发icon
		ImageButton mForwardIcon;
		//评论Icon
		ImageButton mReplyIcon;
		//转发布局
		RelativeLayout mTopForwardLayout;
		//转发内容
		TextView mTopForwardContentTv;
		//帖子总布局
		RelativeLayout mForwardRootLayout;
		//赞布局
		RelativeLayout mLikesLayout;
		//回复布局
		RelativeLayout mChatsLayout;
		//转发布局
		RelativeLayout mForwardsLayout;
		//点赞图片
		ImageView mLikesImg;
		//标签布局
		RelativeLayout mTagLayout;
		//标签占位
		View mTagSpace;
		//转发数
		TextView mForwardsCountTv;
		//tag
		View show;
	}

	/**
	 * Tap handler for banners whose reason is not "game". Its action depends on the prefix of
	 * click_url before the first colon. "http" or "https" opens the page, "game" opens or looks up
	 * a game, and "topic" opens a post.
	 */
	private class FeeClick implements OnClickListener {

		private final FeeBean feeBean;
		private String click_url;
		private int id;

		/**
		 * The bean passed in is stored, but onClick reads the counters fresh from dao by id, so
		 * taps made after this bind are not lost.
		 */
		public FeeClick(FeeBean bean, String click, int id) {
			feeBean = bean;
			this.click_url = click;
			this.id = id;

		}

		@Override
		public void onClick(View view) {
			// A URL without any colon matches no case, and the tap does nothing.
			if (click_url.indexOf(":") > -1) {
				// "http" or "https" opens the page; any other prefix falls through every branch and
				// the tap does nothing. Only this branch counts a click.
				if (click_url.substring(0, click_url.indexOf(":")).equals("http")
						|| click_url.substring(0, click_url.indexOf(":")).equals("https")) {
					Intent intent = new Intent(mContext, PlaceSearchActivity.class);
					intent.putExtra("place_url", click_url);
					mContext.startActivity(intent);
					FeeBean current = dao.getFeeInfo(id);
					current.setClicks(current.getClicks() + 1);
					dao.setFeeInfo(id, 1, current.getClicks(), current.getDisplays());
				} else if (click_url.substring(0, click_url.indexOf(":")).equals("game")) {
					if (click_url.substring(click_url.indexOf(":") + 1, click_url.length()).indexOf(":") > 1) {
						Intent intent = new Intent(mContext, Html5GameActivity.class);
						// The game screen gets a fixed display name here, because no server lookup
						// supplies a title.
						intent.putExtra("name", "愤怒的小红帽");
						intent.putExtra("url", click_url.substring(5));
						mContext.startActivity(intent);
					} else {
						// This local id shadows the ad id field. The server lookup and the id
						// extra both use the remainder after "game:".
						final String id = click_url.substring(click_url.indexOf(":") + 1, click_url.length());

						HttpUtils.get(
								AppContacts.url("http://203.0.113.10:8888/common/object/") + id,
								new JsonHttpResponseHandler("UTF-8"){
									@Override
									public void onSuccess(int statusCode, Header[] headers,
											JSONObject response) {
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
								}
						);
					}
				} else if (click_url.substring(0, click_url.indexOf(":")).equals("topic")) {
					// substring(6) drops the six characters of "topic:". For example, "topic:123"
					// opens PostsActivity with id 123. A non-numeric remainder makes parseInt
					// throw.
					Intent intent = new Intent(mContext, PostsActivity.class);
					intent.putExtra("id", Integer.parseInt(click_url.substring(6, click_url.length())));
					mContext.startActivity(intent);
				}
			}
		}
	}

	/**
	 * Holder for text-only rows: the shared views plus the content TextView.
	 */
	public static class SingleTextViewHolder {
		PublicHolder holder;
		TextView mContentTv;
	}

	/**
	 * Holder for single-image rows.
	 */
	public static class SingleImageViewHolder {
		PublicHolder holder;
		ImageView mContentImage;
	}

	/**
	 * Holder for image-only rows with several pictures.
	 */
	public static class MultipleImageViewHolder {
		PublicHolder holder;
		ScrollGridView mContentGv;
	}

	/**
	 * Holder for text-and-image rows. It keeps both the ImageView and the grid, because a bind
	 * switches between them.
	 */
	public static class TextAndImageViewHolder {
		PublicHolder holder;
		TextView mContentTv;
		ImageView mContentImage;
		ScrollGridView mContentGv;
	}

	/**
	 * A holder with only the shared views.
	 */
	public static class ForwardViewHolder {
		PublicHolder holder;
	}

	/**
	 * Holder for the full-width banner.
	 */
	public static class FeeViewHolder {
		ImageView imageView;
	}

	/**
	 * Holder for the id -1 ad. The grid and contentImg take turns being visible.
	 */
	public static class NewFeeViewHolder {
		ScrollGridView contentGv;
		RectImageView contentImg;
		TextView storeTv;
		SelectableRoundedImageView headImg;
		TextView titleTv;
	}

	/**
	 * Runs once per inflated row. Header views are looked up inside activity_posts_top and footer
	 * views inside activity_posts_bottom. Every user-post layout must contain both containers and
	 * all of these ids, or the later casts or calls fail.
	 */
	private void initViewHolder(final int position, final View convertView, final PublicHolder holder) {

		holder.mRootLayout = (LinearLayout) convertView.findViewById(R.id.activity_posts_list_root_layout);
		holder.mHeadImage = (SelectableRoundedImageView) convertView.findViewById(R.id.activity_posts_top).findViewById(R.id.activity_posts_item_top_head);
		holder.mNameTv = (TextView) convertView.findViewById(R.id.activity_posts_top).findViewById(R.id.activity_posts_item_top_name);
		holder.mSexImage = (ImageView) convertView.findViewById(R.id.activity_posts_top).findViewById(R.id.activity_posts_item_top_sex);
		holder.mSchoolTv = (TextView) convertView.findViewById(R.id.activity_posts_top).findViewById(R.id.activity_posts_item_top_school);
		holder.mUpdateTv = (TextView) convertView.findViewById(R.id.activity_posts_top).findViewById(R.id.activity_posts_item_update);
		holder.mOptionImage = (ImageButton) convertView.findViewById(R.id.activity_posts_top).findViewById(R.id.activity_posts_item_option);

		holder.mTagBtn = (Button) convertView.findViewById(R.id.activity_posts_bottom).findViewById(R.id.activity_posts_bottom_tag);
		holder.mLikesTv = (TextView) convertView.findViewById(R.id.activity_posts_bottom).findViewById(R.id.activity_posts_bottom_likes_count_tv);
		holder.mChatsTv = (TextView) convertView.findViewById(R.id.activity_posts_bottom).findViewById(R.id.activity_posts_bottom_chats_count_tv);
		holder.mOptionBtn = (ImageButton) convertView.findViewById(R.id.activity_posts_bottom).findViewById(R.id.activity_posts_bottom_option);
		holder.mFirstCommentTv = (TextView) convertView.findViewById(R.id.activity_posts_bottom).findViewById(R.id.activity_posts_first_comment);
		holder.mSecondCommentTv = (TextView) convertView.findViewById(R.id.activity_posts_bottom).findViewById(R.id.activity_posts_second_comment);
		holder.mForwardCountTv = (TextView) convertView.findViewById(R.id.activity_posts_bottom).findViewById(R.id.activity_posts_forward_count);
		holder.mForwardLayout = (LinearLayout) convertView.findViewById(R.id.activity_posts_bottom).findViewById(R.id.activity_posts_bottom_forward_layout);
		holder.mOptionLayout = (FrameLayout) convertView.findViewById(R.id.activity_posts_bottom).findViewById(R.id.activity_posts_option_layout);
		holder.mCollectBtn = (LinearLayout) convertView.findViewById(R.id.activity_posts_bottom).findViewById(R.id.activity_posts_option_item_collect);
		holder.mPraiseBtn = (LinearLayout) convertView.findViewById(R.id.activity_posts_bottom).findViewById(R.id.activity_posts_option_item_parise);
		holder.mForwardBtn = (LinearLayout) convertView.findViewById(R.id.activity_posts_bottom).findViewById(R.id.activity_posts_option_item_forward);
		holder.mReplyBtn = (LinearLayout) convertView.findViewById(R.id.activity_posts_bottom).findViewById(R.id.activity_posts_option_item_reply);
		holder.mCollectIcon = (ImageButton) convertView.findViewById(R.id.activity_posts_bottom).findViewById(R.id.activity_posts_option_item_collect_icon);
		holder.mPraiseIcon = (ImageButton) convertView.findViewById(R.id.activity_posts_bottom).findViewById(R.id.activity_posts_option_item_parise_icon);
		holder.mForwardIcon = (ImageButton) convertView.findViewById(R.id.activity_posts_bottom).findViewById(R.id.activity_posts_option_item_forward_icon);
		holder.mReplyIcon = (ImageButton) convertView.findViewById(R.id.activity_posts_bottom).findViewById(R.id.activity_posts_option_item_reply_icon);
		holder.mTopForwardLayout = (RelativeLayout) convertView.findViewById(R.id.activity_posts_forword_layout);
		holder.mTopForwardContentTv = (TextView) convertView.findViewById(R.id.activity_posts_forword_content_tv);
		holder.mForwardRootLayout = (RelativeLayout) convertView.findViewById(R.id.activity_posts_root_layout);
		holder.mLikesLayout = (RelativeLayout) convertView.findViewById(R.id.activity_posts_bottom_likes_count_layout);
		holder.mChatsLayout = (RelativeLayout) convertView.findViewById(R.id.activity_posts_bottom_chats_count_layout);
		holder.mForwardsLayout = (RelativeLayout) convertView.findViewById(R.id.activity_posts_bottom_forwards_layout);
		holder.mLikesImg = (ImageView) convertView.findViewById(R.id.activity_posts_bottom_likes_count_img);
		holder.mTagLayout = (RelativeLayout) convertView.findViewById(R.id.activity_posts_bottom_tag_layout);
		holder.mTagSpace = convertView.findViewById(R.id.activity_posts_bottom_tag_space);
		holder.mForwardsCountTv = (TextView) convertView.findViewById(R.id.activity_forwards_count_tv);

		// Tags the option panel with the id of the post shown when the row was inflated.
		// initViewData compares this tag with the current post id.
		holder.mOptionLayout.setTag(mPostsDetailsList.get(position).getId());
		// A detached View whose tag keeps the option panel's visibility at inflate time. It is
		// restored only when the row shows that same post again.
		holder.show = new View(mContext);
		holder.show.setTag(holder.mOptionLayout.getVisibility());

	}

	/**
	 * Runs on every bind of a user post. mContentTv is null for image-only types, and the forward
	 * handling below skips the text work in that case.
	 */
	private void initViewData(final int position, final PublicHolder holder, View convertView, final TextView mContentTv) {
		if (INDEX.equals("INSIDE")) {
			holder.mSchoolTv.setVisibility(View.GONE);
		} else {
			holder.mSchoolTv.setVisibility(View.VISIBLE);
		}
		// A recycled row that now shows another post has a different id tag, so its option panel
		// is hidden rather than left open.
		if ((Integer) holder.mOptionLayout.getTag() == mPostsDetailsList.get(position).getId()) {
			holder.mOptionLayout.setVisibility((Integer) holder.show.getTag());
		} else {
			holder.mOptionLayout.setVisibility(View.GONE);
		}
		// Posts by "admin" show a fixed official name, the app icon and an empty school. Other
		// posts load their own name, school, sex icon and avatar.
		if (mPostsDetailsList.get(position).getNickname().equals("admin")) {
			holder.mNameTv.setText("爱学号官方");
			holder.mSexImage.setImageResource(R.drawable.campus_boy);
			holder.mHeadImage.setImageResource(R.drawable.common_icon);
			holder.mSchoolTv.setText("");
		} else {
			holder.mSchoolTv.setText(mPostsDetailsList.get(position).getSchool());
			holder.mNameTv.setText(mPostsDetailsList.get(position).getNickname());
			if (mPostsDetailsList.get(position).getSex() == 1) {
				holder.mSexImage.setImageResource(R.drawable.campus_boy);
			} else {
				holder.mSexImage.setImageResource(R.drawable.campus_girl);
			}

			// The default avatar is set before loading, so a recycled row does not briefly show
			// the previous author's avatar.
			holder.mHeadImage.setImageResource(R.drawable.default_head);
			ImageLoader.load(holder.mHeadImage, mPostsDetailsList.get(position).getIcon());

		}
		holder.mHeadImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mPostsDetailsList.get(position).getNickname().equals("admin")) {
					Intent intent = new Intent(mContext, IxuehaoActivity.class);
					mContext.startActivity(intent);
				} else {
					Intent intent = new Intent(mContext, AttentionActivity.class);
					intent.putExtra("otherPhone", mPostsDetailsList.get(position).getCreator());
					mContext.startActivity(intent);
				}
			}
		});
		// The time line is left unchanged when created_at is missing or empty, so a recycled row
		// keeps its old text. A school of "office" is shown as the official name. NONE mode shows
		// only the formatted date.
		if (mPostsDetailsList.get(position).getCreated_at() != null && !mPostsDetailsList.get(position).getCreated_at().isEmpty())
		{
			String school;
			if (mPostsDetailsList.get(position).getSchool().equals("office")) {
				school = "爱学号官方";
			} else
				school = mPostsDetailsList.get(position).getSchool();

			String s;
			if (mType == CampusActivity.SCHOOLTYPE.NONE) {
				s = ActivityUtils.changeDate(mPostsDetailsList.get(position).getCreated_at());
			} else {
				s = ActivityUtils.changeDate(mPostsDetailsList.get(position).getCreated_at()) + "  " + school;
			}
			holder.mUpdateTv.setText(s);

		}
		// A null or empty tag list hides the tag button and shows a spacer in its place.
		if ((mPostsDetailsList.get(position).getTags() == null) || (mPostsDetailsList.get(position).getTags().size() == 0)) {
			holder.mTagLayout.setVisibility(View.GONE);
			holder.mTagBtn.setVisibility(View.GONE);
			holder.mTagSpace.setVisibility(View.VISIBLE);
		} else {
			holder.mTagLayout.setVisibility(View.VISIBLE);
			holder.mTagBtn.setVisibility(View.VISIBLE);
			holder.mTagSpace.setVisibility(View.GONE);
			// Each pass overwrites the text, so the button ends up showing the last tag. The tap
			// handler also sends the last tag as the CampusActivity title.
			for (String s : mPostsDetailsList.get(position).getTags()) {
				holder.mTagBtn.setText(s);
			}

			holder.mTagBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent campusIntent = new Intent(mContext, CampusActivity.class);
					campusIntent.putExtra("isother", true);
					campusIntent.putExtra("title", mPostsDetailsList.get(position).getTags().get(mPostsDetailsList.get(position).getTags().size() - 1));
					mContext.startActivity(campusIntent);
				}
			});

		}

		// A zero count shows the word label instead of a number. The same applies to replies and
		// forwards below.
		if (mPostsDetailsList.get(position).getLikes_count() == 0) {
			holder.mLikesTv.setText("赞");
		} else {
			holder.mLikesTv.setText(String.valueOf(mPostsDetailsList.get(position).getLikes_count()));
		}
		if (mPostsDetailsList.get(position).getReplys_count() == 0) {
			holder.mChatsTv.setText("评论");
		} else {
			holder.mChatsTv.setText(String.valueOf(mPostsDetailsList.get(position).getReplys_count()));
		}
		if (mPostsDetailsList.get(position).getForwards_count() == 0) {
			holder.mForwardsCountTv.setText("转发");
		} else {
			holder.mForwardsCountTv.setText(String.valueOf(mPostsDetailsList.get(position).getForwards_count()));
		}
		// 转发布局
		if (mPostsDetailsList.get(position).getForwards_count() != 0) {
			holder.mForwardLayout.setVisibility(View.VISIBLE);
			holder.mForwardCountTv.setText("等" + mPostsDetailsList.get(position).getForwards_count() + "人转发过");
			if (mPostsDetailsList.get(position).getForwards().length == 1) {
				holder.mFirstCommentTv.setText(mPostsDetailsList.get(position).getForwards()[0].getNickname());
				holder.mSecondCommentTv.setVisibility(View.GONE);
				setUserClickListener(holder.mFirstCommentTv, mPostsDetailsList.get(position).getForwards()[0].getPhone(),
						mPostsDetailsList.get(position).getNickname().equals("admin"));
			} else if (mPostsDetailsList.get(position).getForwards().length == 2) {
				holder.mSecondCommentTv.setVisibility(View.VISIBLE);
				// With two forwarders, the first name gets a list separator and the second
				// TextView is made visible again.
				holder.mFirstCommentTv.setText(mPostsDetailsList.get(position).getForwards()[0].getNickname() + "、");
				holder.mSecondCommentTv.setText(mPostsDetailsList.get(position).getForwards()[1].getNickname());
				setUserClickListener(holder.mFirstCommentTv, mPostsDetailsList.get(position).getForwards()[0].getPhone(),
						mPostsDetailsList.get(position).getNickname().equals("admin"));
				setUserClickListener(holder.mSecondCommentTv, mPostsDetailsList.get(position).getForwards()[1].getPhone(),
						mPostsDetailsList.get(position).getNickname().equals("admin"));
			}
		} else {
			holder.mForwardLayout.setVisibility(View.GONE);
		}
		// Tags the content view with this entity. The forward reply checks this tag to see whether
		// the row still shows the same post.
		if (mContentTv != null) {
			mContentTv.setTag(R.id.activity_posts_forword_content_tv, mPostsDetailsList.get(position));
		}
		// For a forwarded post, taps on the post body open the original post by forward_id. The
		// body gets a tinted, padded background. The original author is fetched from the school's
		// topics endpoint.
		if (mPostsDetailsList.get(position).isForward()) {
			// forward_id is turned into text and parsed back to an int, so it must be numeric.
			setForwardPostsClickListener(holder.mForwardRootLayout, Integer.parseInt(new StringBuilder().append(mPostsDetailsList.get(position).getForward_id()).toString()));
			holder.mTopForwardLayout.setVisibility(View.VISIBLE);
			holder.mForwardRootLayout.setBackgroundColor(mContext.getResources().getColor(R.color.common_background));
			holder.mForwardRootLayout.setPadding(20, 20, 20, 20);
			if (mPostsDetailsList.get(position).getForward_content().isEmpty()) {
				holder.mTopForwardContentTv.setText("转发了一个帖子");
			} else {
				Spannable span = PostsUtils.measureTitle(mContext, mPostsDetailsList.get(position).getForward_content(), holder.mTopForwardContentTv);
				holder.mTopForwardContentTv.setText(span, BufferType.SPANNABLE);
			}

			HttpUtils.get(
					AppContacts.url("http://203.0.113.20:8888/school/") +
							mPostsDetailsList.get(position).getSchool() +
							"/topics/" + mPostsDetailsList.get(position).getForward_id() +
							"?",
					new JsonHttpResponseHandler("UTF-8"){
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							super.onSuccess(statusCode, headers, response);
							// A reply that contains "errno" is treated as failure, and the text
							// keeps what was set at bind time.
							if (response!=null&&!(response.has("errno"))){

								try {
									// The content view is null for image-only types, the list
									// may have shrunk before the response arrives, and the row may
									// now show another post; each case skips the update.
									if (mContentTv != null&& mPostsDetailsList.size()>position
											&& mContentTv.getTag(R.id.activity_posts_forword_content_tv) == mPostsDetailsList.get(position)) {
										// 15 dp is converted to pixels and then to sp for
										// setTextSize. The non-forward branch uses 17 dp.
										mContentTv.setTextSize(DensityUtil.px2sp(mContext, DensityUtil.dip2px(mContext, 15)));
										String name;
										if (response.getString("nickname").equals("admin")) {
											name = "爱学号官方";
										} else {
											name = response.getString("nickname");
										}
										// The content becomes "name:" followed by the post text.
										// For example, nickname "ann" gives "ann:hi", and the span
										// colours characters 0 to 3, which is "ann". SmileUtils
										// then adds emoticon spans over the coloured text.
										String text = name + ":" +mPostsDetailsList.get(position).getContent();
										SpannableStringBuilder ss = new SpannableStringBuilder(text);

										ss.setSpan(new ForegroundColorSpan(Color.parseColor("#FF8F33")),0, response.getString("nickname").length(),Spannable.SPAN_INCLUSIVE_INCLUSIVE);

										mContentTv.setText(SmileUtils.getSmiledText(mContext, ss),	BufferType.SPANNABLE);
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
					}
			);
		} else {
			// For a non-forwarded post, this branch resets everything the forward branch changes,
			// since the row may have shown a forward before.
			if (mContentTv != null) {
				mContentTv.setTextSize(DensityUtil.px2sp(mContext, DensityUtil.dip2px(mContext, 17)));
			}
			holder.mTopForwardLayout.setVisibility(View.GONE);
			holder.mForwardRootLayout.setBackgroundColor(mContext.getResources().getColor(R.color.white));
			holder.mForwardRootLayout.setPadding(0, 0, 0, 0);
			holder.mForwardRootLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mType == CampusActivity.SCHOOLTYPE.OUTSIDE) {
						Intent intent = new Intent(mContext, CampusActivity.class);
						intent.putExtra("type", 3);
						intent.putExtra("school", mPostsDetailsList.get(position).getSchool());
						mContext.startActivity(intent);
					} else {
						Intent intent = new Intent(mContext, PostsActivity.class);
						intent.putExtra("id", mPostsDetailsList.get(position).getId());
						mContext.startActivity(intent);
					}

				}
			});
		}

		// The like icon is reset first, so a recycled row does not keep a liked icon from another
		// post.
		holder.mLikesImg.setImageResource(R.drawable.campus_praise);
		int id = mPostsDetailsList.get(position).getId();
		if (mLikesList.contains(String.valueOf(id))) {
			holder.mLikesImg.setImageResource(R.drawable.campus_praise_yet);
		}
		// The like, reply and forward handlers are rebound on every bind, so they act on this
		// row's current post.
		setOptionListener(holder, mPostsDetailsList.get(position));

		holder.mOptionImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The event carries the post and the forward-count TextView, so whoever receives
				// it can update the count on this row.
				EventBus.getDefault().post(new Event.PostsOptionEvent(mPostsDetailsList.get(position), holder.mForwardsCountTv));
			}
		});
	}

	/***
	 * 头像监听，跳转到个人资料
	 * 
	 * @param view
	 * @param phone
	 * @param admin
	 */
	private void setUserClickListener(View view, final String phone, final boolean admin) {
		view.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (admin) {
					Intent intent = new Intent(mContext, IxuehaoActivity.class);
					mContext.startActivity(intent);
				} else {
					Intent intent = new Intent(mContext, AttentionActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("otherPhone", phone);
					intent.putExtras(bundle);
					mContext.startActivity(intent);
				}
			}
		});
	}

	/***
	 * 转发点击
	 * 
	 * @param view
	 * @param id
	 *            转发Id
	 */
	private void setForwardPostsClickListener(View view, final int id) {
		if (view != null) {
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, PostsActivity.class);
					intent.putExtra("id", id);
					mContext.startActivity(intent);
				}
			});
		}
	}

	/**
	 * A like is only ever applied once per id on this device. The icon, count, local list and
	 * saved list are all updated before PostsUtils.likePosts is called, so a second tap finds the
	 * id and does nothing. The count is raised on the entity itself.
	 */
	public void setOptionListener(final PublicHolder holder, final PostsDetailsEntity posts) {

		holder.mLikesLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!mLikesList.contains(String.valueOf(posts.getId()))) {
					holder.mLikesImg.setImageResource(R.drawable.campus_praise_yet);
					posts.setLikes_count(posts.getLikes_count() + 1);
					holder.mLikesTv.setText(String.valueOf(posts.getLikes_count()));
					mLikesList.add(String.valueOf(posts.getId()));
					Util.saveLikesPosts(mContext, (ArrayList<String>) mLikesList);
					PostsUtils.likePosts(mContext, posts);
				}
			}
		});
		holder.mChatsLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				// The replies TextView goes along with the event, so the count can be updated on
				// this row.
				EventBus.getDefault().post(new Event.ChatPostsEvent(posts,holder.mChatsTv));
			}
		});
		holder.mForwardsLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The forwards TextView goes along with the event, so the forward count can be
				// updated on this row.
				EventBus.getDefault().post(new Event.ForwardPostsEvent(posts, holder.mForwardsCountTv));
			}
		});
	}

}
