/*
 * App-wide constants shared by many screens. The image options are built once when the class is
 * first loaded and reused by every ImageLoader call that names them; each caches in memory and on
 * disk and decodes as RGB_565. The string constants are key fragments: a caller joins a phone
 * number, activity id, group id or conversation name with the prefix or suffix noted beside it, so
 * reads and writes of one value must join it the same way.
 */
package com.belrilor.ixuehao.activity.contants;

import android.graphics.Bitmap;

import com.belrilor.ixuehao.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

/**
 * 全局常量：图片显示选项、SPUtils/ACache 的键、广告位标签、推送消息类型。
 */
public class Config {

	/** 头像 */
	public static DisplayImageOptions headOptions = options(R.drawable.default_head);
	/** 活动海报（列表） */
	public static DisplayImageOptions posterOptions = options(R.drawable.activity_list_no_poster_default);
	/** 活动海报（详情） */
	public static DisplayImageOptions haibaoOptions = options(R.drawable.activity_list_no_poster_default);
	/** 学校图标 */
	public static DisplayImageOptions schoolOptions = options(R.drawable.default_head);
	/** 一般图片 */
	public static DisplayImageOptions options = options(R.drawable.activity_list_no_poster_default);
	/** 广告图 */
	public static DisplayImageOptions adOptions = options(R.drawable.activity_list_no_poster_default);
	/** 九宫格图片 */
	public static DisplayImageOptions gvOptions = options(R.drawable.activity_list_no_poster_default);
	/** 消息列表头像（圆角） */
	public static DisplayImageOptions messageOptions = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.default_head).showImageForEmptyUri(R.drawable.default_head)
			.showImageOnFail(R.drawable.default_head).cacheInMemory(true).cacheOnDisk(true)
			.bitmapConfig(Bitmap.Config.RGB_565).displayer(new RoundedBitmapDisplayer(8)).build();

	/**
	 * Builds the common option set: one placeholder serves while loading, when the URI is empty
	 * and when loading fails, so a missing or broken image looks the same as one still loading.
	 */
	private static DisplayImageOptions options(int placeholder) {
		// RGB_565 keeps two bytes per pixel instead of the four of ARGB_8888 and has no alpha, so
		// transparent areas of an image lose their transparency when shown with these options.
		return new DisplayImageOptions.Builder().showImageOnLoading(placeholder).showImageForEmptyUri(placeholder)
				.showImageOnFail(placeholder).cacheInMemory(true).cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	/** 启动页停留时间（Long，毫秒） */
	public static final String APP_DELAY = "app_delay";
	/** 启动页图片地址（String） */
	public static final String APP_LOADING = "app_loading";
	/** 启动页图片已下载（Boolean） */
	public static final String APP_LOADING_OK = "app_loading_ok";
	/** 手机号 + TIMING：上次校准好友/用户数据的时间 */
	public static final String TIMING = "_timing";
	/** 会话名 + TOP_TIME：会话最近一次消息/置顶的时间 */
	public static final String TOP_TIME = "_top_time";
	/** 手机号 + END_TIME_DIALOG：发布活动时是否还提示结束时间 */
	public static final String END_TIME_DIALOG = "_end_time_dialog";
	/** PUNISH + 活动 id：活动奖励说明 */
	public static final String PUNISH = "punish_";
	/** 手机号 + RELATIVE：与该用户的关注关系 */
	public static final String RELATIVE = "_relative";
	/** SCHOOL + 手机号：该用户的学校 */
	public static final String SCHOOL = "school_";

	/** 群 id + GROUP_ICON：群头像拼图（ACache） */
	public static final String GROUP_ICON = "_group_icon";
	/** 群 id + GROUP_ICON_SIZE：拼图时的成员数（ACache） */
	public static final String GROUP_ICON_SIZE = "_group_icon_size";
	/** 手机号 + ICON：头像地址（ACache） */
	public static final String ICON = "_icon";
	/** 一天的秒数 */
	public static final int ONEDAY = 24 * 60 * 60;
	/** 裁剪图片的最大边长（像素） */
	public static final int CROPPER_IMAGE_SIZE = 800;

	/** 广告位标签（与广告数据的 ad_tag 相同） */
	public static final String ACTIVITY_DETAIL_BOTTOM = "activity_detail_bottom";
	/**
	 * Each tag is matched against ad_tag by its string value, so what counts is the value; the
	 * constant's name plays no part in the match.
	 */
	public static final String ACTIVITY_DETAIL_MIDDLE = "activity_detail_middle";
	public static final String ACTIVITY_HOT_TOP = "activity_hot_top";
	public static final String ACTIVITY_LIST_INTERVAL = "activity_list_interval";
	public static final String SCHHOL_IN_LIST_INTERVAL = "school_in_list_interval";
	public static final String SCHOOL_IN_LIST_TOP = "school_in_list_top";
	public static final String SCHOOL_OUT_LIST_INTERVAL = "school_out_list_interval";
	public static final String SCHOOL_INSIDE_EXTENSION = "school_inside_extension";
	public static final String SCHOOL_OUTSIDE_EXTENSION = "school_outside_extension";
	public static final String STUDENT_CIRCLE_EXTENSION = "student_circle_extension";
	public static final String SCHOOL_DETAIL_BOTTOM = "school_detail_bottom";
	public static final String SEARCH_BOTTOM = "search_bottom";

	/** offer 类型：兼职 */
	public static final String PART = "part";

	/** 透传消息：本校新话题 / 好友新话题 */
	public static final String new_topic_school = "new_topic_school";
	public static final String new_topic_friend = "new_topic_friend";
	/** 透传消息类型：好友关系变更 / 用户信息变更 */
	public static final String app_msg_follow_change = "app_msg_follow_change";
	public static final String app_msg_user_change = "app_msg_user_change";
	/** 好友关系类型：关注 / 取消关注 */
	public static final String follow = "follow";
	public static final String cancel = "cancel";
}
