/*
 * Renders a mixed feed of topic posts and ad entries in a RecyclerView, picking a row layout from
 * each PostsDetailsEntity: id -1 and -2 mark two kinds of ad rows, and other rows are classed by
 * whether they have text and how many pictures. onCreateViewHolder inflates the layout for the
 * type and onBindViewHolder fills it. The four post holders share PublicHolder, whose header,
 * footer, forward and bookmark views initViewData fills, partly from asynchronous HTTP replies. Ad
 * rows load images through ImageLoader and keep per-ad display and click counters in a SQLiteDao
 * keyed by ad id. The caller's post list, the top-ad list, and the user's phone and school are
 * captured once in the constructor.
 */
package com.belrilor.ixuehao.circle.adapter;
import com.belrilor.ixuehao.activity.contants.AppContacts;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.TextView.BufferType;

import com.belrilor.ixuehao.R;
import com.belrilor.ixuehao.activity.adapter.AdvTopAdapter;
import com.belrilor.ixuehao.activity.bean.FeeBean;
import com.belrilor.ixuehao.activity.bean.FeeResponseBean;
import com.belrilor.ixuehao.activity.contants.Config;
import com.belrilor.ixuehao.activity.http.HttpUtils;
import com.belrilor.ixuehao.activity.ui.Html5GameActivity;
import com.belrilor.ixuehao.activity.ui.PlaceSearchActivity;
import com.belrilor.ixuehao.activity.utils.ActivityUtils;
import com.belrilor.ixuehao.activity.utils.ImagePiece;
import com.belrilor.ixuehao.activity.utils.ImageSplitter;
import com.belrilor.ixuehao.circle.entity.PostsDetailsEntity;
import com.belrilor.ixuehao.circle.ui.CampusActivity;
import com.belrilor.ixuehao.circle.ui.PostsActivity;
import com.belrilor.ixuehao.circle.ui.PostsListActivity;
import com.belrilor.ixuehao.me.utils.HackyViewPager;
import com.belrilor.ixuehao.message.utils.SmileUtils;
import com.belrilor.ixuehao.utils.DensityUtil;
import com.belrilor.ixuehao.utils.L;
import com.belrilor.ixuehao.utils.SQLiteDao;
import com.belrilor.ixuehao.utils.ScreenUtils;
import com.belrilor.ixuehao.utils.UserUtils;
import com.belrilor.ixuehao.widget.FullyLinearLayoutManager;
import com.belrilor.ixuehao.widget.RectImageView;
import com.belrilor.ixuehao.widget.ScrollGridView;
import com.belrilor.ixuehao.widget.ScrollListView;
import com.belrilor.ixuehao.widget.YuanImageView;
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

/**
 * Function: 话题页面适配器
 */
public class PostsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	/*******************************************
	 * 顶部广告
	 *******************************************/
	public static final int TOP_ADV = 8;
	/*******************************************
	 * 类别标签
	 *******************************************/
	public static final int CAMPUS_TYPE = 9;
	/*******************************************
	 * 标签
	 *******************************************/
	public static final int CAMPUS_LABEL = 10;
	/*******************************************
	 * 置顶话题
	 *******************************************/
	public static final int CAMPUS_TOP = 11;
	/*******************************************
	 * 纯文字
	 *******************************************/
	public static final int ONLY_TEXT = 1;
	/*******************************************
	 * 单张图片
	 *******************************************/
	public static final int SINGLE_IMAGE = 2;
	/*******************************************
	 * 多张图片
	 *******************************************/
	public static final int MULTIPLE_IMAGE = 3;
	/*******************************************
	 * 文字+图片
	 *******************************************/
	public static final int TEXT_IMAGE = 4;
	public static final int FORWARD_DELETE = 7;
	public static final int TYPE_COUNT = 7;
	public static final int DELETE_POSTS = 6;


	/**
	 * Compared only with the literals "INSIDE" and "OUTSIDE". "INSIDE" hides the school label on
	 * every post. "OUTSIDE" makes a tap on a non-forwarded post open CampusActivity for that
	 * post's school instead of PostsActivity for the post itself.
	 */
	private String INDEX;
	private Activity mContext = null;
	/**
	 * Held by reference, not copied, so changes the caller makes show up on the next bind. Adapter
	 * positions index it directly. Ad rows live in it as entities with sentinel ids and a backing
	 * map.
	 */
	private List<PostsDetailsEntity> mPostsDetailsList = null;
	/**
	 * Banner ads for the AdvViewHolder row. Binding that row may replace this field with a subList
	 * of its first six entries.
	 */
	private List<FeeResponseBean> mAdvTopList;
	/**
	 * The signed-in user's phone, read once at construction. It is compared with each post's
	 * creator to choose the delete or chat icon, and it forms part of the bookmark-status request
	 * path.
	 */
	private String phone = null;
	/**
	 * The signed-in user's school, read once at construction. It is used only in the
	 * bookmark-status request path, while forwarded-topic lookups use the post's own school.
	 */
	private String school = null;
	private PostsListActivity.MyClickListener listener = null;
	private PostsListActivity.MyOptionListener optionListener = null;
	private PostsListActivity.MyCreatorListener creatorListener = null;
	private ArrayList<String> likesList = null;
	/**
	 * Called from onBindViewHolder, not from a tap, for single-image and multiple-image rows. It
	 * receives the image view or grid together with the post's picture URLs, and the null checks
	 * skip it when no listener is set.
	 */
	private PostsListActivity.MyImageClickListener myImageClickListener = null;
	private PostsListActivity.MyUserInfoClickListener myUserInfoClickListener = null;
	private LayoutInflater inflater;
	/**
	 * Decode target size for NewFeeViewHolder ad images: the full screen width and height, taken
	 * once at construction.
	 */
	private ImageSize imageSize = null;
	/**
	 * Source of the per-ad FeeBean counters. Every display or click does a read-modify-write:
	 * fetch by ad id, add one, then store clicks and displays back together with a fixed value of
	 * 1.
	 */
	private SQLiteDao dao; // 数据库操作类

	public PostsAdapter(Activity context, String INDEX, List<PostsDetailsEntity> mPostsDetailsList, List<FeeResponseBean> mAdvTopList) {
		super();
		this.mContext = context;
		this.mPostsDetailsList = mPostsDetailsList;
		// Phone and school are snapshots taken at construction, so a later change of signed-in
		// user is not reflected until a new adapter is created.
		this.phone = UserUtils.getInstance(context).getPhone();
		this.school = UserUtils.getInstance(context).getSchool();
		this.INDEX = INDEX;
		this.mAdvTopList = mAdvTopList;
		inflater = LayoutInflater.from(context);
		// The dao is created first and the static connection call follows it. Every counter update
		// in this adapter goes through this dao.
		dao = new SQLiteDao(mContext);
		SQLiteDao.getDatabaseConn();
		imageSize = new ImageSize(ScreenUtils.getScreenWidth(mContext), ScreenUtils.getScreenHeight(mContext)); // 图片目标尺寸，默认屏幕尺寸
	}

	/**
	 * The id is just the position, so an item's id changes whenever rows are inserted or removed
	 * before it.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Chooses the layout from the entity at position. Id -1 gives 0 and id -2 gives 5, both ad
	 * layouts. Otherwise: text with no pictures gives ONLY_TEXT; empty text with exactly one
	 * picture gives SINGLE_IMAGE; empty text with more than one gives MULTIPLE_IMAGE; text with
	 * any pictures gives TEXT_IMAGE. For example, content "hi" with 3 pictures yields TEXT_IMAGE.
	 * Non-ad rows need non-null getPics() and getContent().
	 */
	@Override
	public int getItemViewType(int position) {
		// The default covers the one combination no branch matches, empty text with zero pictures,
		// which is therefore drawn as a text row.
		int type = ONLY_TEXT;
		if (mPostsDetailsList.get(position).getId() == -1) {
			// There is no named constant for 0; onCreateViewHolder maps it to NewFeeViewHolder
			// with the posts_fee_layout layout.
			type = 0;
		} else if (mPostsDetailsList.get(position).getId() == -2) {
			// There is no named constant for 5; onCreateViewHolder maps it to FeeViewHolder, a
			// single full-width banner image.
			type = 5;
		} else if (mPostsDetailsList.get(position).getPics().size() == 0
				&& !mPostsDetailsList.get(position).getContent().isEmpty()) {
			// 纯文字
			type = ONLY_TEXT;
		} else if (mPostsDetailsList.get(position).getContent().isEmpty()
				&& mPostsDetailsList.get(position).getPics().size() == 1) {
			// 单张图片
			type = SINGLE_IMAGE;
		} else if (mPostsDetailsList.get(position).getContent().isEmpty()
				&& mPostsDetailsList.get(position).getPics().size() > 1) {
			// 多张图片
			type = MULTIPLE_IMAGE;
		} else if (!mPostsDetailsList.get(position).getContent().isEmpty()
				&& mPostsDetailsList.get(position).getPics().size() != 0) {
			// 文字+图片
			type = TEXT_IMAGE;
		}
		return type;
	}

	/**
	 * 把图片切成 x*y 块显示在网格中
	 */
	private void setMultipleImage(NewFeeViewHolder viewHolder, Bitmap bitmap,
	                              int x, int y) {
		// ImageSplitter cuts the loaded bitmap into x by y pieces, which become the cells of the
		// ad's grid. The onBindViewHolder callback passes 3 and 3, 3 and 2, or 3 and 1, depending
		// on the aspect ratio.
		List<ImagePiece> imageSplit = ImageSplitter.split(bitmap, x, y);
		// The grid is three quarters of the screen width plus 20 px, for example 1080 / 4 * 3 + 20
		// = 830 px. Integer division runs first, so a 1081 px screen gives the same 830.
		LayoutParams lp = new LayoutParams((ScreenUtils.getScreenWidth(mContext) / 4) * 3 + 20, LayoutParams.WRAP_CONTENT);

		// Places the grid under the ad title, with a 10 dp gap converted to pixels by DensityUtil.
		lp.addRule(RelativeLayout.BELOW, viewHolder.titleTv.getId());
		lp.topMargin = DensityUtil.dip2px(mContext, 10);
		viewHolder.contentGv.setLayoutParams(lp);
		viewHolder.contentGv.setHorizontalSpacing(10);
		viewHolder.contentGv.setVerticalSpacing(10);
		// A new MultipleImageAdapter is built on every call, so the grid always shows pieces from
		// the bitmap just loaded.
		viewHolder.contentGv.setAdapter(new MultipleImageAdapter(mContext, imageSplit));
	}

	// 显示图片，优先使用缓存
	private void showImg(String url, ImageView imageview) {


		// 如果内存有，就使用内存 内存没有，如果硬盘有就直接使用硬盘缓存，硬盘没有就加载网络
		if (url != null && !url.isEmpty() && imageview.getTag().toString().equals(url)) {
			// Loads only when the URL is non-empty and the view's tag equals it; callers set the
			// tag to the URL just before calling, and getTag() is never reached for a null or
			// empty URL. When neither memory nor disk cache holds the URL, default_head is shown
			// first so the uncached image has a placeholder until the network load ends. Both
			// paths use Config.headOptions.
			if (ImageLoader.getInstance().getMemoryCache().get(url) == null // 内存缓存没有就
					&& ImageLoader.getInstance().getDiskCache().get(url) == null) { // 硬盘缓存也没有
				// 显示默认图片
				imageview.setImageResource(R.drawable.default_head);
				ImageLoader
                        .getInstance()
						.displayImage(
                                url,
								imageview,
                                Config.headOptions);
			} else {
				// 有其中一种缓存机制 就直接显示
				ImageLoader.getInstance().displayImage(url, imageview, Config.headOptions);
			}

		} else {
			// 采用默认的头像
			ImageLoader.getInstance().cancelDisplayTask(imageview);
			// For a missing URL, any pending load for this recycled view is cancelled first so a
			// late result cannot replace the default. The drawable is then cleared and
			// default_head is set as the background.
			imageview.setImageDrawable(null);
			imageview.setBackgroundResource(R.drawable.default_head);
		}

	}

	/**
	 * Fills the views every post row shares: author, school, time, the delete or chat icon, tag,
	 * counts, forwarders, forwarded content and bookmark state. Two HTTP requests are started
	 * here, and their replies write to the holder only if it still shows the same adapter
	 * position, because RecyclerView may rebind the holder to another row before a reply arrives.
	 */
	private void initViewData(final int position, final PublicHolder holder) {
		if (INDEX.equals("INSIDE")) {
			holder.mSchoolTv.setVisibility(View.GONE);
		} else {
			holder.mSchoolTv.setVisibility(View.VISIBLE);
		}
		// A nickname of "admin" gets a fixed display name, the boy sign, the app icon as avatar
		// and an empty school. The avatar is set from a resource and not loaded through showImg.
		if (mPostsDetailsList.get(position).getNickname().equals("admin")) {
			holder.mNameTv.setText("爱学号官方");
			holder.mSexImage.setImageResource(R.drawable.common_boy_sign);
			holder.mHeadImage.setImageResource(R.drawable.common_icon);
			holder.mSchoolTv.setText("");
		} else {
			holder.mSchoolTv.setText(mPostsDetailsList.get(position)
					.getSchool());
			holder.mNameTv.setText(mPostsDetailsList.get(position)
					.getNickname());
			// A sex of 1 gets the boy sign and a blue name; any other value, including 0, gets the
			// girl sign and a pink name.
			if (mPostsDetailsList.get(position).getSex() == 1) {
				holder.mSexImage
						.setImageResource(R.drawable.common_boy_sign);
				holder.mNameTv.setTextColor(Color.parseColor("#4cbbff"));
			} else {
				holder.mSexImage
						.setImageResource(R.drawable.common_girl_sign);
				holder.mNameTv.setTextColor(Color.parseColor("#ef7ba6"));
			}

			// The tag must be set before showImg, because showImg loads only when the tag equals
			// the URL.
			holder.mHeadImage.setTag(mPostsDetailsList.get(position)
					.getIcon());
			showImg(mPostsDetailsList.get(position).getIcon(),
					holder.mHeadImage);
		}

		// The time is formatted by ActivityUtils.changeDate; a null or empty created_at skips this
		// step.
		if (mPostsDetailsList.get(position).getCreated_at() != null
				&& !mPostsDetailsList.get(position).getCreated_at()
				.isEmpty()) {
			holder.mUpdateTv.setText(ActivityUtils.changeDate(mPostsDetailsList
					.get(position).getCreated_at()));
		}
		// 判断是否是自己发的，如果是显示删除按钮，如果不是显示聊天按钮
		if (phone.equals(mPostsDetailsList.get(position).getCreator())) {
			holder.mOptionImage
					.setImageResource(R.drawable.campus_post_list_delete_btn);
		} else {
			holder.mOptionImage
					.setImageResource(R.drawable.campus_post_list_chat_btn);
		}
		// Each loop pass overwrites the button text, so a post with tags ["a","b"] shows "b", the
		// last tag in the list.
		if (mPostsDetailsList.get(position).getTags() != null
				&& mPostsDetailsList.get(position).getTags().size() != 0) {
			holder.mTagBtn.setVisibility(View.VISIBLE);
			for (String tag : mPostsDetailsList.get(position).getTags()) {
				holder.mTagBtn.setText(tag);
			}
		} else {
			holder.mTagBtn.setVisibility(View.GONE);
		}

		holder.mLikesTv.setText(String.valueOf(mPostsDetailsList.get(position)
				.getLikes_count()));
		holder.mChatsTv.setText(mPostsDetailsList.get(position)
				.getReplys_count() + "");
		// 判断是否有转发，设置转发布局的数据
		if (mPostsDetailsList.get(position).getForwards_count() != 0) {
			holder.mForwardLayout.setVisibility(View.VISIBLE);
			if (mPostsDetailsList.get(position).getForwards()[0].getSex() == 1) {
				holder.mFirstCommentTv.setTextColor(mContext.getResources()
						.getColor(R.color.man));
            } else {
				holder.mFirstCommentTv.setTextColor(mContext.getResources()
						.getColor(R.color.woman));
			}
			if (mPostsDetailsList.get(position).getForwards().length == 1) {
				holder.mFirstCommentTv.setText(mPostsDetailsList
						.get(position).getForwards()[0].getNickname());
				holder.mCommaTv.setVisibility(View.GONE);
				holder.mSecondCommentTv.setText("");
            } else if (mPostsDetailsList.get(position).getForwards().length == 2) {
				holder.mFirstCommentTv.setText(mPostsDetailsList
						.get(position).getForwards()[0].getNickname());
				holder.mSecondCommentTv.setText(mPostsDetailsList
						.get(position).getForwards()[1].getNickname());
				holder.mCommaTv.setVisibility(View.VISIBLE);
				if (mPostsDetailsList.get(position).getForwards()[0]
						.getSex() == 1) {
					holder.mCommaTv.setTextColor(mContext.getResources()
							.getColor(R.color.man));
                } else {
					holder.mCommaTv.setTextColor(mContext.getResources()
							.getColor(R.color.woman));
				}
			}
			// The count can exceed the number of names shown, for example 5 forwards with two
			// names listed.
			holder.mForwardCountTv.setText(mPostsDetailsList.get(position)
					.getForwards_count() + "");
        } else {
			holder.mForwardLayout.setVisibility(View.GONE);
		}

		// 判断是否是转发帖，设置转发帖的内容
		if (mPostsDetailsList.get(position).isForward()) {
			holder.mTopForwardLayout.setVisibility(View.VISIBLE);
			holder.mForwardRootLayout.setBackgroundColor(Color.parseColor("#F5F2F0"));
			holder.mForwardRootLayout.setPadding(20, 20, 20, 20);
			holder.mForwardRootLayout.setOnClickListener(null);
			if (mPostsDetailsList.get(position).getForward_content()
					.isEmpty()) {
				holder.mTopForwardContentTv.setText("转发了一个帖子");
            } else {
				Spannable span = SmileUtils.getSmiledText(mContext,
						mPostsDetailsList.get(position).getForward_content());
				holder.mTopForwardContentTv.setText(span,
						BufferType.SPANNABLE);
			}

			// Fetches the original topic by the post's school and forward_id and reads its
			// "nickname" and "sex". A reply that contains "errno" is ignored, and the author line
			// stays in whatever visibility it had.
			HttpUtils.get(AppContacts.url("http://203.0.113.1:8888/school/") + mPostsDetailsList.get(position).getSchool() + "/topics/" + mPostsDetailsList.get(position).getForward_id() + "?", new JsonHttpResponseHandler("UTF-8") {
				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
					super.onSuccess(statusCode, headers, response);
					// Drops the reply if the holder now shows a different row, so a slow request
					// cannot label another post with the wrong author.
					if (response != null && holder.getAdapterPosition() == position) {
						if (!response.has("errno")) {
							try {
								holder.mForwardUserNameLayout.setVisibility(View.VISIBLE);
								holder.mForwardUserName.setText(response.getString("nickname"));
								if (response.getInt("sex") == 1) {
									holder.mForwardUserName.setTextColor(mContext.getResources().getColor(R.color.man));
								} else {
									holder.mForwardUserName.setTextColor(mContext.getResources().getColor(R.color.woman));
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
			// Non-forwarded post: the forward views are hidden, the background and padding are
			// reset, and a tap opens either the school's campus page or the post itself. This
			// undoes any state left by a forwarded post that used the same recycled holder.
			holder.mForwardUserNameLayout.setVisibility(View.GONE);
			holder.mTopForwardLayout.setVisibility(View.GONE);
			holder.mForwardRootLayout.setBackgroundColor(mContext.getResources().getColor(R.color.white));
			holder.mForwardRootLayout.setPadding(0, 0, 0, 0);
			holder.mForwardRootLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The position is captured at bind time, but the entity is read from the list
					// only when tapped, so the tap uses whatever the list holds at that index
					// then.
					if (INDEX.equals("OUTSIDE")) {
						Intent intent = new Intent(mContext,
								CampusActivity.class);
						intent.putExtra("school", mPostsDetailsList.get(position)
								.getSchool());
						intent.putExtra("type", 3);
						mContext.startActivity(intent);
                    } else {
						Intent intent = new Intent(mContext,
								PostsActivity.class);
						intent.putExtra("id", mPostsDetailsList.get(position)
								.getId());
						mContext.startActivity(intent);
					}
				}
			});
		}


		// 判断是否收藏
		holder.mCollectBtn.setTag(false);
		// The button tag holds a Boolean bookmark flag. It is reset to false with the empty icon
		// before the request, so a recycled holder never shows the previous row's state while the
		// reply is pending.
		holder.mCollectIcon.setBackgroundResource(R.drawable.campus_post_list_small_collect_btn);
		// Asks whether the user, identified by school and phone, has bookmarked this post id. A
		// true "result" sets the tag and icon to bookmarked, and false resets them. Replies
		// containing "errno", or arriving after the holder has moved to another position, are
		// ignored.
		HttpUtils.get(AppContacts.url("http://203.0.113.1:8888/school/") + school + "/topics/" + phone + "/store/" + mPostsDetailsList.get(position).getId(), new JsonHttpResponseHandler("UTF-8") {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				if (response != null && holder.getAdapterPosition() == position) {
					if (!response.has("errno")) {
						try {
							if (response.getBoolean("result")) {
								holder.mCollectBtn.setTag(true);
								holder.mCollectIcon.setBackgroundResource(R.drawable.campus_post_list_small_collected_btn);
                            } else {
								holder.mCollectBtn.setTag(false);
								holder.mCollectIcon.setBackgroundResource(R.drawable.campus_post_list_small_collect_btn);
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

	}

	/**
	 * Returns the title with smileys. It is kept whole when its raw width is under 2.5 screen
	 * widths, for example under 2700 px on a 1080 px screen. Otherwise characters are dropped from
	 * the end, with "..." appended, until the width is under 2 screen widths (2160 px). If nothing
	 * fits, the loop stops at one character plus "...". An empty title measures 0 and is returned
	 * unchanged.
	 */
	public Spannable measureTitle(String title, TextView tv) {
		TextPaint textPaint = tv.getPaint();
		float measureText = textPaint.measureText(title, 0, title.length());
		//带有表情的文字
		Spannable span = SmileUtils.getSmiledText(mContext, title);
		// The measurement uses the raw title text, before any smiley codes are replaced with
		// images.
		if (measureText < (ScreenUtils.getScreenWidth(mContext) * 2.5)) {
			return span;
		} else {
			String substring = null;
			// The loop runs over the smiley span's length, and subSequence plus "..." yields a
			// plain String, so the spans are rebuilt by the second getSmiledText call after the
			// cut.
			for (int i = span.length(); i > 0; i--) {
				substring = span.subSequence(0, i) + "...";
				float textWidth = textPaint.measureText(substring);
				if (textWidth < ScreenUtils.getScreenWidth(mContext) * 2) {
					break;
				}
			}
			//带有表情的截取出来的标题
			span = SmileUtils.getSmiledText(mContext, substring);
			return span;
		}
	}

	@Override
	public int getItemCount() {
		// A null list reports zero rows instead of throwing.
		return mPostsDetailsList == null ? 0 : mPostsDetailsList.size();
	}

	/**
	 * Dispatches on the holder's class rather than on the view type, so each branch casts the
	 * holder and reads its entity by the same position. Post rows fill their content area and then
	 * call initViewData for the shared parts. Ad rows read their fields from the entity's map.
	 */
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

		// The value is used only by ad rows: NewFeeViewHolder rows store themselves in the map
		// under this key, and the cached-image branch of FeeViewHolder compares it with the list
		// size. For example, position 10 gives 6.
		final int mPosition = position - 4;

		if (holder instanceof TextViewHolder) {
			// Text posts go through measureTitle, so very long text is cut to about two screen
			// widths and ends with "...".
			Spannable span = measureTitle(mPostsDetailsList.get(position).getContent(), ((TextViewHolder) holder).mContentTv);
			((TextViewHolder) holder).mContentTv.setText(span, BufferType.SPANNABLE);
			initViewData(position, (TextViewHolder) holder);
        } else if (holder instanceof SingleImageViewHolder) {
			// The image is WRAP_CONTENT wide and fills the row height.
			LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
			lp.addRule(RelativeLayout.CENTER_VERTICAL, ((SingleImageViewHolder) holder).mContentImage.getId());
			((SingleImageViewHolder) holder).mContentImage.setLayoutParams(lp);
			// The first picture URL becomes the tag before showImg, which loads only when the tag
			// matches.
			if (mPostsDetailsList.get(position).getPics().size() != 0) {
				((SingleImageViewHolder) holder).mContentImage.setTag(mPostsDetailsList
						.get(position).getPics().get(0));
				showImg(mPostsDetailsList.get(position).getPics().get(0),
						((SingleImageViewHolder) holder).mContentImage);
			}
			// The listener is called during binding with the image view and the picture list, not
			// when the user taps.
			if (myImageClickListener != null) {
				myImageClickListener.onClick(
						((SingleImageViewHolder) holder).mContentImage,
						mPostsDetailsList.get(position).getPics());
			}
			initViewData(position, (SingleImageViewHolder) holder);
        } else if (holder instanceof MultipleImageViewHolder) {
			// The grid is three quarters of the screen width plus 20 px. A forwarded post places
			// it to the right of the forwarded-author layout with a 30 px right margin. Other
			// posts get 20 px top and bottom margins and the same right margin.
			LayoutParams lp = new LayoutParams(
					(ScreenUtils.getScreenWidth(mContext) / 4) * 3 + 20,
					LayoutParams.WRAP_CONTENT);

			if (mPostsDetailsList.get(position).isForward()) {
				lp.addRule(RelativeLayout.RIGHT_OF,
						R.id.activity_posts_forwarded_user_name_layout);
				lp.rightMargin = 30;
            } else {
				lp.bottomMargin = 20;
				lp.topMargin = 20;
				lp.rightMargin = 30;
			}
			((MultipleImageViewHolder) holder).mContentGv.setLayoutParams(lp);
			((MultipleImageViewHolder) holder).mContentGv.setVerticalSpacing(10);
			((MultipleImageViewHolder) holder).mContentGv.setHorizontalSpacing(10);
			// A fresh grid adapter is built on every bind from this post's picture list, replacing
			// whatever the recycled grid showed before.
			PostsMultipleImageAdapter mPostsMultipleImageAdapter = new PostsMultipleImageAdapter(
					mContext, mPostsDetailsList.get(position).getPics());
			((MultipleImageViewHolder) holder).mContentGv.setAdapter(mPostsMultipleImageAdapter);
			if (myImageClickListener != null) {
				myImageClickListener.onClick(
						((MultipleImageViewHolder) holder).mContentGv,
						mPostsDetailsList.get(position).getPics());
			}
			initViewData(position, (MultipleImageViewHolder) holder);
        } else if (holder instanceof TextAndImageViewHolder) {
			// Unlike text-only rows, this text is not cut by measureTitle.
			Spannable span = SmileUtils.getSmiledText(mContext, mPostsDetailsList.get(position).getContent());
			((TextAndImageViewHolder) holder).mContentTv.setText(span,
					BufferType.SPANNABLE);
			// The grid is three quarters of the screen wide plus 20 px, and one quarter of the
			// screen high, for example 830 by 270 px on a 1080 px screen. Its columns are one
			// quarter of the screen wide.
			LayoutParams lp = new LayoutParams(
					(ScreenUtils.getScreenWidth(mContext) / 4) * 3 + 20,
					ScreenUtils.getScreenWidth(mContext) / 4);
			lp.addRule(RelativeLayout.BELOW, R.id.activity_posts_text);
			// A forwarded post aligns the pictures to the parent's left edge; other posts align
			// them with the text's left edge.
			if (mPostsDetailsList.get(position).isForward()) {
				lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            } else {
				lp.addRule(RelativeLayout.ALIGN_LEFT,
						R.id.activity_posts_text);
			}
			lp.rightMargin = 30;
			((TextAndImageViewHolder) holder).mContentGv
					.setLayoutParams(lp);
			((TextAndImageViewHolder) holder).mContentGv.setVerticalSpacing(10);
			((TextAndImageViewHolder) holder).mContentGv
					.setHorizontalSpacing(10);
			((TextAndImageViewHolder) holder).mContentGv
					.setColumnWidth((ScreenUtils.getScreenWidth(mContext) / 4));
			// A single picture uses the standalone image view, one quarter of the screen high with
			// 10 px above and below, and the grid is hidden. Two or more pictures use the grid,
			// and the image view is hidden.
			if (mPostsDetailsList.get(position).getPics().size() == 1) {
				((TextAndImageViewHolder) holder).mContentImage
						.setVisibility(View.VISIBLE);
				((TextAndImageViewHolder) holder).mContentGv
						.setVisibility(View.GONE);
				LayoutParams imageLp = new LayoutParams(
						LayoutParams.WRAP_CONTENT,
						ScreenUtils.getScreenWidth(mContext) / 4);
				imageLp.addRule(RelativeLayout.BELOW,
						R.id.activity_posts_text);
				imageLp.setMargins(0, 10, 0, 10);
				((TextAndImageViewHolder) holder).mContentImage
						.setLayoutParams(imageLp);
				((TextAndImageViewHolder) holder).mContentImage
						.setTag(mPostsDetailsList.get(position).getPics()
								.get(0));
				showImg(mPostsDetailsList.get(position).getPics().get(
								0),
						((TextAndImageViewHolder) holder).mContentImage);
			} else {
				((TextAndImageViewHolder) holder).mContentGv
						.setVisibility(View.VISIBLE);
				((TextAndImageViewHolder) holder).mContentImage
						.setVisibility(View.GONE);
				PostsMultipleImageAdapter mPostsMultipleImageAdapter = new PostsMultipleImageAdapter(
						mContext, mPostsDetailsList.get(position).getPics());
				((TextAndImageViewHolder) holder).mContentGv
						.setAdapter(mPostsMultipleImageAdapter);
			}
			initViewData(position, (TextAndImageViewHolder) holder);
        } else if (holder instanceof NewFeeViewHolder) {
			// 广告
			final Map<Object, Object> map = mPostsDetailsList.get(position).getMap();
			// The holder is stored in the entity's own map under mPosition, so the asynchronous
			// image callback can find it. This writes into the map shared with the list entity,
			// and a later bind of the same key replaces the stored holder.
			map.put(mPosition, holder);
			ImageLoader instance = ImageLoader.getInstance();
			// The ad image is decoded at the screen size kept in imageSize. Layout and counting
			// happen only in the completion callback, so nothing is drawn or counted until the
			// bitmap arrives.
			instance.loadImage(map.get("url").toString(), imageSize,
					Config.headOptions, new SimpleImageLoadingListener() {
						@Override
						public void onLoadingComplete(String imageUri,
						                              View view, Bitmap loadedImage) {
							super.onLoadingComplete(imageUri, view,
									loadedImage);
							if (loadedImage != null) {
								float width = loadedImage.getWidth();
								float height = loadedImage.getHeight();
								// Exact float comparisons choose the layout: a ratio of 1 splits
								// into 3 by 3 pieces, 1.5 into 3 by 2, and 3 into 3 by 1, all
								// shown in the grid. For example, 900x600 gives 1.5 and the 3 by 2
								// split. Any other ratio, such as 1000x667, shows the whole bitmap
								// in contentImg and hides the grid.
								if (width / height == 1f) {
									((NewFeeViewHolder) map
											.get(mPosition)).contentGv
											.setVisibility(View.VISIBLE);
									((NewFeeViewHolder) map
											.get(mPosition)).contentImg
											.setVisibility(View.GONE);
									setMultipleImage(
											(NewFeeViewHolder) map
													.get(mPosition),
											loadedImage, 3, 3);
								} else if (width / height == 1.5f) {
									((NewFeeViewHolder) map
											.get(mPosition)).contentGv
											.setVisibility(View.VISIBLE);
									((NewFeeViewHolder) map
											.get(mPosition)).contentImg
											.setVisibility(View.GONE);
									setMultipleImage(
											(NewFeeViewHolder) map
													.get(mPosition),
											loadedImage, 3, 2);
								} else if (width / height == 3f) {
									((NewFeeViewHolder) map
											.get(mPosition)).contentGv
											.setVisibility(View.VISIBLE);
									((NewFeeViewHolder) map
											.get(mPosition)).contentImg
											.setVisibility(View.GONE);
									setMultipleImage(
											(NewFeeViewHolder) map
													.get(mPosition),
											loadedImage, 3, 1);
								} else {
									((NewFeeViewHolder) map
											.get(mPosition)).contentImg
											.setVisibility(View.VISIBLE);
									((NewFeeViewHolder) map
											.get(mPosition)).contentGv
											.setVisibility(View.GONE);
									((NewFeeViewHolder) map
											.get(mPosition)).contentImg
											.setImageBitmap(loadedImage);
								}
								// One display is counted per successful load, so every bind that
								// reloads the ad counts again. A non-numeric "ad_id" makes
								// Integer.parseInt throw NumberFormatException inside the
								// callback.
								FeeBean feeInfo = dao.getFeeInfo(Integer
										.parseInt(String.valueOf(map
												.get("ad_id"))));
								feeInfo.setDisplays(feeInfo.getDisplays() + 1);
								dao.setFeeInfo(
										Integer.parseInt(String.valueOf(map
												.get("ad_id"))), 1,
										feeInfo.getClicks(),
										feeInfo.getDisplays());

							}

						}

						@Override
						public void onLoadingFailed(String imageUri,
						                            View view, FailReason failReason) {
							super.onLoadingFailed(imageUri, view, failReason);
							// A failed load is only logged, no display is counted, and the
							// holder's image views are left as they were.
							L.i("fail==" + failReason);
						}
					});

				// The title view is shown only when "title" is present and non-empty; otherwise it
				// is removed from the layout.
				if (map.get("title") != null
						&& !map.get("title").toString().isEmpty()) {
					((NewFeeViewHolder) holder).titleTv.setText(""
							+ map.get("title"));
					((NewFeeViewHolder) holder).titleTv
							.setVisibility(View.VISIBLE);
                } else {
					((NewFeeViewHolder) holder).titleTv
							.setVisibility(View.GONE);
				}
				// The store name is preferred, and "company" is shown when "store" is missing or
				// empty. Concatenating with "" turns the map value into a String.
				if (map.get("store") != null
						&& !map.get("store").toString().isEmpty()) {
					((NewFeeViewHolder) holder).storeTv
							.setText(""
									+ map.get("store"));
                } else {
					((NewFeeViewHolder) holder).storeTv
							.setText(""
									+ map.get("company"));
				}

			// 监听
			((NewFeeViewHolder) holder).itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A tap on the ad row opens the "click" URL in PlaceSearchActivity and then
					// adds one click to the ad's stored counter.
					Intent intent = new Intent(
							mContext,
							PlaceSearchActivity.class);
					intent.putExtra("place_url", map
							.get("click").toString());
					mContext.startActivity(intent);
					// 更新用户点击数据
					FeeBean feeBean = dao.getFeeInfo(Integer
							.parseInt(String.valueOf(map
									.get("ad_id"))));
					feeBean.setClicks(feeBean.getClicks() + 1);
					dao.setFeeInfo(
							Integer.parseInt(String.valueOf(map
									.get("ad_id"))), 1,
							feeBean.getClicks(),
							feeBean.getDisplays());
				}
			});
			// 广告监听点击图片
			((NewFeeViewHolder) holder).contentGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent,
				                        View view, int position, long id) {
					// Taps on the split image pieces arrive here instead of the row listener and
					// do the same thing: open the "click" URL and add one click.
					Intent intent = new Intent(
							mContext,
							PlaceSearchActivity.class);
					intent.putExtra("place_url", map
							.get("click").toString());
					mContext.startActivity(intent);
					// 更新用户点击数据
					FeeBean feeBean = dao.getFeeInfo(Integer
							.parseInt(String.valueOf(map
									.get("ad_id"))));
					feeBean.setClicks(feeBean.getClicks() + 1);
					dao.setFeeInfo(
							Integer.parseInt(String.valueOf(map
									.get("ad_id"))), 1,
							feeBean.getClicks(),
							feeBean.getDisplays());
				}
			});

			}else if (holder instanceof FeeViewHolder) {
				// Banner ad row. A "reason" of "game" makes a tap fetch a game object by
				// "click_url" and open Html5GameActivity; this path counts no click. Every other
				// reason hands the click to FeeClick, which parses "click_url" itself.
				final Map<Object, Object> map = mPostsDetailsList.get(position).getMap();
			if (map.get("reason") != null && map.get("reason").toString().equals("game")) {
				((FeeViewHolder) holder).imageView
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// The reply's "title", "url", "pic" and "share" become intent
								// extras. A missing key throws JSONException, which is caught and
								// printed, and then no activity starts.
								HttpUtils.get(
										AppContacts.url("http://203.0.113.2:8888/common/object/")
												+ map.get("click_url").toString(),
										new JsonHttpResponseHandler("UTF-8") {
											@Override
											public void onSuccess(
													int statusCode, Header[] headers,
													JSONObject response) {
												super.onSuccess(statusCode, headers,
														response);
												if (response != null) {
													try {
														Intent intent = new Intent(
																mContext,
																Html5GameActivity.class);
														intent.putExtra("name",
																response.getString("title"));
														intent.putExtra("url",
																response.getString("url"));
														intent.putExtra("pic",
																response.getString("pic"));
														intent.putExtra("share",
																response.getString("share"));
														intent.putExtra("id",
																map.get("click_url").toString());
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
				((FeeViewHolder) holder).imageView
						.setOnClickListener(new FeeClick(
								dao.getFeeInfo(Integer.parseInt(String
										.valueOf(map.get("ad_id")))), map
								.get("click_url").toString(), Integer
								.parseInt(String.valueOf(map
										.get("ad_id")))));
			}
			// The banner fills the screen width and is one eighth of it high, for example 1080 by
			// 135 px. An empty "icon" shows the local loading picture and nothing is counted;
			// "icon" itself must not be null.
			LayoutParams ll = new LayoutParams(ScreenUtils.getScreenWidth(mContext), ScreenUtils.getScreenWidth(mContext) / 8);
			((FeeViewHolder) holder).imageView.setLayoutParams(ll);
			// 如果图片的url为空，就使用本地图片
			if (map.get("icon").toString().isEmpty()) {
				((FeeViewHolder) holder).imageView
						.setImageResource(R.drawable.activity_list_default_loading_picture);
            } else {
				((FeeViewHolder) holder).imageView
						.setTag(map.get("icon").toString());
				if (((FeeViewHolder) holder).imageView
						.getTag().equals(
								map.get("icon")
										.toString())) {
					// An icon found in neither cache shows the loading picture first and is then
					// fetched with Config.haibaoOptions. Both branches count one display when
					// loading completes. The cached branch additionally requires mPosition to be
					// below the list size, which holds for any position under size + 4.
					if (ImageLoader.getInstance()
							.getMemoryCache()
							.get(map.get("icon")
									.toString()) == null
							&& ImageLoader
							.getInstance()
							.getDiskCache()
							.get(map
									.get("icon")
									.toString()) == null) {
						((FeeViewHolder) holder).imageView
								.setImageResource(R.drawable.activity_list_default_loading_picture);
						ImageLoader
                                .getInstance()
								.displayImage(
										map.get("icon").toString(),
										((FeeViewHolder) holder).imageView,
                                        Config.haibaoOptions,
										new ImageLoadingListener() {
											@Override
											public void onLoadingStarted(
													String arg0, View arg1) {

											}

											@Override
											public void onLoadingFailed(
													String arg0, View arg1,
													FailReason arg2) {

											}

											@Override
											public void onLoadingComplete(
													String imageUri,
													View view, Bitmap loadedImage) {
												// 图片加载完成，显示广告并且更新数据
												FeeBean feeInfo = dao
														.getFeeInfo(Integer
																.parseInt(String
																		.valueOf(map
																				.get("ad_id"))));
												// The read-modify-write of the counter runs on each
												// completed load, so rebinding the same banner
												// counts it again.
												feeInfo.setDisplays(feeInfo
														.getDisplays() + 1);
												dao.setFeeInfo(
														Integer.parseInt(String
																.valueOf(map
																		.get("ad_id"))),
														1, feeInfo.getClicks(),
														feeInfo.getDisplays());
											}

											@Override
											public void onLoadingCancelled(
													String imageUri, View view) {

											}
										});
                    } else {
						ImageLoader
                                .getInstance()
								.displayImage(
										map.get("icon").toString(),
										((FeeViewHolder) holder).imageView,
                                        Config.haibaoOptions,
										new ImageLoadingListener() {

											@Override
											public void onLoadingStarted(
													String imageUri, View view) {

											}

											@Override
											public void onLoadingFailed(
													String imageUri, View view,
													FailReason failReason) {

											}

											@Override
											public void onLoadingComplete(
													String imageUri, View view,
													Bitmap loadedImage) {
												if (mPosition < mPostsDetailsList
														.size()) {
													// 图片加载完成，显示广告并且更新数据
													FeeBean feeInfo = dao
															.getFeeInfo(Integer.parseInt(String.valueOf(map.get("ad_id"))));
													feeInfo.setDisplays(feeInfo
															.getDisplays() + 1);
													dao.setFeeInfo(
															Integer.parseInt(String.valueOf(map.get("ad_id"))),
															1, feeInfo.getClicks(),
															feeInfo.getDisplays());
												}
											}

											@Override
											public void onLoadingCancelled(
													String imageUri, View view) {

											}
										});
                    }
                }
            }
		} else if (holder instanceof AdvViewHolder) {
			// Nothing is bound when the top-ad list is null or empty. Otherwise the list is cut to
			// its first six entries, and this field keeps the subList view of the original list.
			if (mAdvTopList != null && mAdvTopList.size() != 0) {
				List<View> mTopAdvViewList = new ArrayList<View>();
				//限制顶部广告的数量
				if (mAdvTopList.size() > 6) {
					mAdvTopList = mAdvTopList.subList(0, 6);
				}
				// The pager gets two more blank image views than there are ads, for example 8
				// views for 6 ads, each with FIT_XY scaling and a grey background. One display is
				// counted for the first ad before the views, the ads, the context and the dao are
				// passed to AdvTopAdapter.
				for (int i = 0; i < mAdvTopList.size() + 2; i++) {
					ImageView img = new ImageView(mContext);
					img.setScaleType(ScaleType.FIT_XY);
					img.setBackgroundColor(Color.parseColor("#EEEEEE"));
					mTopAdvViewList.add(img);
				}
				//更新第一个广告位的展示数据
				updateFeeInfo(mAdvTopList.get(0).getAd_id(), 1);
				((AdvViewHolder) holder).mHackyViewPager.setAdapter(new AdvTopAdapter(mTopAdvViewList, mAdvTopList, mContext, dao));
			}

		}

	}

	/**
	 *
	 * @param id  广告的id
	 * @param face 广告的展示
	 */
	private void updateFeeInfo(long id, int face){
		// The long id is converted to int through its decimal text, so an id outside the int range
		// throws NumberFormatException before anything is written.
		FeeBean feeInfo = dao.getFeeInfo(Integer.parseInt(String.valueOf(id)));
		feeInfo.setDisplays(feeInfo.getDisplays() + 1);
		dao.setFeeInfo(id, face,
				feeInfo.getClicks(), feeInfo.getDisplays());
	}

	/**
	 * Maps each view type to its layout and holder, mirroring getItemViewType. The layouts are
	 * inflated with a null parent, so the root attributes of each layout are not turned into
	 * RecyclerView layout params. A view type matching no branch returns null.
	 */
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
	                                                  int viewType) {
		RecyclerView.ViewHolder holder = null;
		if (viewType == ONLY_TEXT) {
			holder = new TextViewHolder(inflater.inflate(
					R.layout.activity_posts_item_have_text, null));
        } else if (viewType == SINGLE_IMAGE) {
			holder = new SingleImageViewHolder(inflater.inflate(
					R.layout.activity_posts_item_single_image, null));
        } else if (viewType == MULTIPLE_IMAGE) {
			holder = new MultipleImageViewHolder(
					inflater.inflate(
							R.layout.activity_posts_item_multiple_image, null));
        } else if (viewType == TEXT_IMAGE) {
			holder = new TextAndImageViewHolder(
					inflater.inflate(
							R.layout.activity_posts_item_have_text_and_image,
							null));
        } else if (viewType == 0) {
			holder = new NewFeeViewHolder(inflater.inflate(
					R.layout.posts_fee_layout, null));
        } else if (viewType == 5) {
			holder = new FeeViewHolder(inflater.inflate(
					R.layout.school_fee_item, null));
		} else if (viewType == TYPE_COUNT) {
			holder = null;
		} else if (viewType == TOP_ADV) {
			holder = new AdvViewHolder(inflater.inflate(
					R.layout.campus_adv, null));
		} else if (viewType == CAMPUS_TYPE) {
			holder = new TypeViewHolder(inflater.inflate(
					R.layout.campus_type, null));
		} else if (viewType == CAMPUS_LABEL) {
			holder = new LabelViewHolder(inflater.inflate(
					R.layout.campus_labels, null));
        } else if (viewType == CAMPUS_TOP) {
            holder = new TopPostsViewHolder(inflater.inflate(
                    R.layout.campus_top, null));
        }
		return holder;
	}

	/**
	 * The base holder for the four post row types. Header views are looked up inside
	 * activity_posts_top and footer views inside activity_posts_bottom, so each layout must
	 * contain both containers with these child ids. The forward views are looked up from the row
	 * root. initViewData is the only code here that writes to them.
	 */
	private static class PublicHolder extends RecyclerView.ViewHolder {
		public LinearLayout mRootLayout;
		public YuanImageView mHeadImage;
		public TextView mNameTv, mSchoolTv, mUpdateTv, mForwardCountTv;
		public ImageButton mOptionImage, mOptionBtn, mCollectIcon,
				mPraiseIcon, mForwardIcon, mReplyIcon;
		public Button mTagBtn;
		public TextView mLikesTv;
		public TextView mChatsTv;
		public TextView mFirstCommentTv, mSecondCommentTv, mCommaTv;
		public ImageView mSexImage;
		public View show;
		public LinearLayout mForwardLayout, mCollectBtn,
				mPraiseBtn, mForwardBtn, mReplyBtn;
		public FrameLayout mOptionLayout;
		public RelativeLayout mTopForwardLayout, mForwardRootLayout;
		public TextView mTopForwardContentTv, mForwardUserName;
		public LinearLayout mForwardUserNameLayout;

		public PublicHolder(View view) {
			super(view);
			mRootLayout = (LinearLayout) view
					.findViewById(R.id.activity_posts_list_root_layout);
			mHeadImage = (YuanImageView) view
					.findViewById(R.id.activity_posts_top)
					.findViewById(R.id.activity_posts_item_top_head);
			mNameTv = (TextView) view.findViewById(R.id.activity_posts_top)
					.findViewById(R.id.activity_posts_item_top_name);
			mSexImage = (ImageView) view
					.findViewById(R.id.activity_posts_top)
					.findViewById(R.id.activity_posts_item_top_sex);
			mSchoolTv = (TextView) view.findViewById(R.id.activity_posts_top)
					.findViewById(R.id.activity_posts_item_top_school);
			mUpdateTv = (TextView) view
					.findViewById(R.id.activity_posts_top)
					.findViewById(R.id.activity_posts_item_update);
			mOptionImage = (ImageButton) view
					.findViewById(R.id.activity_posts_top)
					.findViewById(R.id.activity_posts_item_option);
			mTagBtn = (Button) view
					.findViewById(R.id.activity_posts_bottom).findViewById(
							R.id.activity_posts_bottom_tag);
			mLikesTv = (TextView) view
					.findViewById(R.id.activity_posts_bottom).findViewById(
							R.id.activity_posts_bottom_likes);
			mChatsTv = (TextView) view
					.findViewById(R.id.activity_posts_bottom).findViewById(
							R.id.activity_posts_bottom_chats);
			mOptionBtn = (ImageButton) view.findViewById(
                    R.id.activity_posts_bottom).findViewById(
                    R.id.activity_posts_bottom_option);
			mFirstCommentTv = (TextView) view.findViewById(R.id.activity_posts_bottom)
					.findViewById(R.id.activity_posts_first_comment);
			mCommaTv = (TextView) view.findViewById(R.id.activity_posts_bottom)
					.findViewById(R.id.activity_posts_comma);
			mSecondCommentTv = (TextView) view.findViewById(R.id.activity_posts_bottom)
					.findViewById(R.id.activity_posts_second_comment);
			mForwardCountTv = (TextView) view.findViewById(R.id.activity_posts_bottom)
					.findViewById(R.id.activity_posts_forward_count);
			mForwardLayout = (LinearLayout) view.findViewById(R.id.activity_posts_bottom)
					.findViewById(R.id.activity_posts_bottom_forward_layout);
			mOptionLayout = (FrameLayout) view
					.findViewById(R.id.activity_posts_bottom).findViewById(
							R.id.activity_posts_option_layout);

			mCollectBtn = (LinearLayout) view
					.findViewById(R.id.activity_posts_bottom).findViewById(
							R.id.activity_posts_option_item_collect);
			mPraiseBtn = (LinearLayout) view
					.findViewById(R.id.activity_posts_bottom).findViewById(
							R.id.activity_posts_option_item_parise);
			mForwardBtn = (LinearLayout) view
					.findViewById(R.id.activity_posts_bottom).findViewById(
							R.id.activity_posts_option_item_forward);
			mReplyBtn = (LinearLayout) view
					.findViewById(R.id.activity_posts_bottom).findViewById(
							R.id.activity_posts_option_item_reply);

			mCollectIcon = (ImageButton) view
					.findViewById(R.id.activity_posts_bottom).findViewById(
							R.id.activity_posts_option_item_collect_icon);
			mPraiseIcon = (ImageButton) view
					.findViewById(R.id.activity_posts_bottom).findViewById(
							R.id.activity_posts_option_item_parise_icon);
			mForwardIcon = (ImageButton) view
					.findViewById(R.id.activity_posts_bottom).findViewById(
							R.id.activity_posts_option_item_forward_icon);
			mReplyIcon = (ImageButton) view
					.findViewById(R.id.activity_posts_bottom).findViewById(
							R.id.activity_posts_option_item_reply_icon);

			mTopForwardLayout = (RelativeLayout) view
					.findViewById(R.id.activity_posts_forword_layout);
			mTopForwardContentTv = (TextView) view
					.findViewById(R.id.activity_posts_forword_content_tv);
			mForwardRootLayout = (RelativeLayout) view
					.findViewById(R.id.activity_posts_root_layout);
			mForwardUserName = (TextView) view.findViewById(R.id.activity_posts_forwarded_user_name);
			mForwardUserNameLayout = (LinearLayout) view.findViewById(R.id.activity_posts_forwarded_user_name_layout);
		}

	}

	/**
	 * Text-only post row: the shared views plus the content text that measureTitle may shorten.
	 */
	private static class TextViewHolder extends PublicHolder {

		public TextView mContentTv;

		public TextViewHolder(View view) {
			super(view);
			mContentTv = (TextView) view
					.findViewById(R.id.activity_posts_item_text_content);
		}
	}

	/**
	 * Row for a horizontal category list. Its FullyLinearLayoutManager is created and set to
	 * horizontal before it is attached to the RecyclerView, so the list scrolls sideways from the
	 * first layout pass.
	 */
	public static class TypeViewHolder extends RecyclerView.ViewHolder {
		public RecyclerView mTypeRecyclerView;
		public FullyLinearLayoutManager mTypelLayoutManager;

		public TypeViewHolder(View view) {
			super(view);
			// 横向显示分类
			mTypelLayoutManager = new FullyLinearLayoutManager(
					view.getContext());
			mTypelLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
			mTypeRecyclerView = (RecyclerView) view.findViewById(R.id.activity_campus_type_recyclerview);
			mTypeRecyclerView.setLayoutManager(mTypelLayoutManager);
		}
	}

	/**
	 * Label row, whose grid is found in the campus_labels layout under the
	 * activity_campus_type_recyclerview id.
	 */
	public static class LabelViewHolder extends RecyclerView.ViewHolder {
		public ScrollGridView mLabelGridView;

		public LabelViewHolder(View view) {
			super(view);
			mLabelGridView = (ScrollGridView) view.findViewById(R.id.activity_campus_type_recyclerview);
		}
	}

	/**
	 * Row for pinned topics, shown in a ScrollListView found in the campus_top layout.
	 */
	public static class TopPostsViewHolder extends RecyclerView.ViewHolder {
		public ScrollListView mTopListView;

		public TopPostsViewHolder(View view) {
			super(view);
			mTopListView = (ScrollListView) view.findViewById(R.id.activity_campus_label_recyclerview);
		}
	}

	/**
	 * Top banner row. onBindViewHolder gives its pager an AdvTopAdapter built from blank image
	 * views and the trimmed ad list.
	 */
	public static class AdvViewHolder extends RecyclerView.ViewHolder {
		public HackyViewPager mHackyViewPager;

		public AdvViewHolder(View view) {
			super(view);
			mHackyViewPager = (HackyViewPager) view.findViewById(R.id.campus_adv_viewpager);
		}
	}

	/**
	 * Picture-only post with one image, which showImg loads using the image's tag.
	 */
	private static class SingleImageViewHolder extends PublicHolder {
		public ImageView mContentImage;

		public SingleImageViewHolder(View view) {
			super(view);
			mContentImage = (ImageView) view
					.findViewById(R.id.activity_posts_item_content_image);
		}
	}

	/**
	 * Picture-only post with several images in a grid that gets a fresh PostsMultipleImageAdapter
	 * on each bind.
	 */
	private static class MultipleImageViewHolder extends PublicHolder {
		public ScrollGridView mContentGv;

		public MultipleImageViewHolder(View view) {
			super(view);
			mContentGv = (ScrollGridView) view
					.findViewById(R.id.activity_posts_multiple_gridview);
		}
	}

	/**
	 * Text post with pictures. It holds both a single image view and a grid, and onBindViewHolder
	 * shows one and hides the other depending on whether the post has exactly one picture.
	 */
	private static class TextAndImageViewHolder extends PublicHolder {
		public TextView mContentTv;
		public ScrollGridView mContentGv;
		public ImageView mContentImage;

		public TextAndImageViewHolder(View view) {
			super(view);
			mContentGv = (ScrollGridView) view
					.findViewById(R.id.activity_posts_multiple_gridview);
			mContentTv = (TextView) view
					.findViewById(R.id.activity_posts_text);
			mContentImage = (ImageView) view
					.findViewById(R.id.activity_posts_single_image);
		}
	}

	/**
	 * Ad row built from the entity map. The loaded bitmap is shown either whole in contentImg or
	 * split into pieces in contentGv, depending on its aspect ratio.
	 */
	private static class NewFeeViewHolder extends RecyclerView.ViewHolder {
		public YuanImageView headImg;
		public TextView titleTv;
		public RectImageView contentImg;
		public ScrollGridView contentGv;
		public TextView storeTv;

		public NewFeeViewHolder(View view) {
			super(view);
			storeTv = (TextView) view.findViewById(R.id.posts_fee_store_name_tv);
			headImg = (YuanImageView) view.findViewById(R.id.posts_fee_head_img);
			titleTv = (TextView) view.findViewById(R.id.posts_fee_title_tv);
			contentImg = (RectImageView) view
					.findViewById(R.id.posts_fee_content_img);
			contentGv = (ScrollGridView) view
					.findViewById(R.id.posts_fee_content_gv);
		}
	}

	/**
	 * Full-width banner ad row whose single image view is sized and loaded in onBindViewHolder.
	 */
	private static class FeeViewHolder extends RecyclerView.ViewHolder {
		public ImageView imageView;

		public FeeViewHolder(View view) {
			super(view);
			imageView = (ImageView) view.findViewById(R.id.school_fee_img);
		}
	}

	/**
	 * Tap handler for banner ads. It is an inner class, so it reads the adapter's mContext and dao
	 * at tap time. The ad id and click URL are fixed when the handler is created during binding.
	 */
	private class FeeClick implements View.OnClickListener {

		private final FeeBean feeBean;
		private String click_url;
		private int id;

		public FeeClick(FeeBean feeBean, String click_url, int id) {
			this.feeBean = feeBean;
			this.click_url = click_url;
			this.id = id;
		}

		/**
		 * Acts only when click_url contains ':'. The text before the first ':' picks the action,
		 * and other prefixes do nothing. Only the http and https path counts a click.
		 */
		@Override
		public void onClick(View v) {
			if (click_url.indexOf(":") > -1) {
				String substring = click_url.substring(0,
						click_url.indexOf(":"));
				// A web link opens in PlaceSearchActivity. A fresh FeeBean is then read by id and
				// its click count increased, rather than the one captured at construction, so
				// counts written since binding are kept.
				if (substring.equals("http") || substring.equals("https")) {
					Intent intent = new Intent(mContext,
							PlaceSearchActivity.class);
					intent.putExtra("place_url", click_url);
					mContext.startActivity(intent);
					// 更新用户点击数据
					FeeBean current = dao.getFeeInfo(id);
					current.setClicks(current.getClicks() + 1);
					dao.setFeeInfo(id, 1, current.getClicks(),
							current.getDisplays());
				} else if (substring.equals("game")) {
					if (click_url.substring(click_url.indexOf(":") + 1,
							click_url.length()).indexOf(":") > 1) {
						Intent intent = new Intent(mContext,
								Html5GameActivity.class);
						intent.putExtra("name", "愤怒的小红帽");
						intent.putExtra("url", click_url.substring(5));
						mContext.startActivity(intent);
					} else {
						// Otherwise the remainder is an object id, as in "game:12" giving "12",
						// which is fetched from the common object endpoint. This local id shadows
						// the field id within this branch.
						final String id = click_url.substring(click_url
								.indexOf(":") + 1, click_url.length());
						HttpUtils.get(
								AppContacts.url("http://203.0.113.2:8888/common/object/")
										+ id,
								new JsonHttpResponseHandler("UTF-8") {
									@Override
									public void onSuccess(
											int statusCode, Header[] headers,
											JSONObject response) {
										super.onSuccess(statusCode, headers,
												response);
										// The reply fills the same four extras as the "game"
										// reason branch in onBindViewHolder, plus the fetched id.
										// A missing key is caught and printed, and no activity
										// starts.
										if (response != null) {
											try {
												Intent intent = new Intent(
														mContext,
														Html5GameActivity.class);
												intent.putExtra("name",
														response.getString("title"));
												intent.putExtra("url",
														response.getString("url"));
												intent.putExtra("pic",
														response.getString("pic"));
												intent.putExtra("share",
														response.getString("share"));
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
				} else if (substring.equals("topic")) {
					Intent intent = new Intent(mContext, PostsActivity.class);
					// substring(6) drops the six characters "topic:", so "topic:42" opens
					// PostsActivity for id 42. A non-numeric remainder throws
					// NumberFormatException.
					intent.putExtra("id",
							Integer.parseInt(click_url.substring(6,
									click_url.length())));
					mContext.startActivity(intent);
				}
			}
		}

	}

}
