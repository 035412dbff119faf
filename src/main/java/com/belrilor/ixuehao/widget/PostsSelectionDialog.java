/*
 * Builds and shows a bottom dialog with two horizontal RecyclerView rows and a cancel button. show
 * picks the option row's titles and icons from the OPTION_TYPE and the three state flags. bind
 * then fills each row with a PostsSelectionAdapter and forwards its clicks tagged SHARE or OPTION.
 * Positions index the arrays chosen here, so callers must read them with the same type they
 * passed.
 */
package com.belrilor.ixuehao.widget;

import android.app.Activity;
import android.app.Dialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.belrilor.ixuehao.R;
import com.belrilor.ixuehao.activity.listener.ItemClickSupport;
import com.belrilor.ixuehao.circle.adapter.PostsSelectionAdapter;
import com.belrilor.ixuehao.circle.utils.ShareUtils;

/**
 * 帖子的"更多"对话框：上排分享（0 爱学号，1 微信，2 QQ，3 朋友圈，4 新浪微博），下排操作，
 * 操作随身份不同：ME_AND_MANAGER [收藏,置顶]，ME [收藏,删除]，MAGAGER [收藏,置顶,删除,禁言]，NORMAL [举报,收藏]；
 * 已收藏、已置顶、已禁言时显示相反的文字。点一项通知监听器（位置和所在排）。
 */
public class PostsSelectionDialog {

	public enum POSTS_SELECTION {
		SHARE, OPTION
	}

	public interface onSelectionClickListener {
		void onItemClick(int position, POSTS_SELECTION selection);
	}

	private static final String[] SHARE_TITLES = { "爱学号", "微信", "QQ", "朋友圈", "新浪微博" };
	private static final int[] SHARE_ICONS = { R.drawable.ixuehao_share, R.drawable.weixin_invite,
			R.drawable.qq_invite, R.drawable.friend_circle_share, R.drawable.sina_invite };

	public static Dialog show(Activity activity, ShareUtils.OPTION_TYPE type, final onSelectionClickListener listener,
			boolean isCollect, boolean isForbid, boolean isTop) {
		final Dialog dialog = new Dialog(activity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.posts_selection_dialog_layout);
		// Both the text and the icon of the collect item flip with isCollect; the other toggles
		// only change their text.
		String collect = isCollect ? "取消收藏" : "收藏";
		int collectIcon = isCollect ? R.drawable.campus_collect_yet : R.drawable.campus_collect;
		String top = isTop ? "取消置顶" : "置顶";
		String[] titles;
		int[] icons;
		// The type decides what each position means; for example, for ME position 1 is delete, but
		// for MAGAGER delete is position 2.
		if (type == ShareUtils.OPTION_TYPE.ME_AND_MANAGER) {
			titles = new String[] { collect, top };
			icons = new int[] { collectIcon, R.drawable.campus_setting_top };
		} else if (type == ShareUtils.OPTION_TYPE.ME) {
			titles = new String[] { collect, "删除" };
			icons = new int[] { collectIcon, R.drawable.campus_post_list_delete_btn };
		} else if (type == ShareUtils.OPTION_TYPE.MAGAGER) {
			titles = new String[] { collect, top, "删除", isForbid ? "取消禁言" : "禁言" };
			icons = new int[] { collectIcon, R.drawable.campus_setting_top, R.drawable.campus_post_list_delete_btn,
					R.drawable.campus_setting_stop };
		} else {
			titles = new String[] { "举报", collect };
			icons = new int[] { R.drawable.campus_setting_report, collectIcon };
		}
		bind(dialog, R.id.posts_selection_share, SHARE_TITLES, SHARE_ICONS, POSTS_SELECTION.SHARE, listener);
		bind(dialog, R.id.posts_selection_option, titles, icons, POSTS_SELECTION.OPTION, listener);
		dialog.findViewById(R.id.posts_selection_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setCanceledOnTouchOutside(true);
		Window window = dialog.getWindow();
		// The window is pinned to the bottom at full width, with its height wrapping the content.
		window.setGravity(Gravity.BOTTOM);
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		dialog.show();
		return dialog;
	}

	private static void bind(Dialog dialog, int id, String[] titles, int[] icons, final POSTS_SELECTION selection,
			final onSelectionClickListener listener) {
		RecyclerView rv = (RecyclerView) dialog.findViewById(id);
		// Each row is laid out horizontally, so it scrolls sideways when its items overflow.
		rv.setLayoutManager(new LinearLayoutManager(dialog.getContext(), LinearLayoutManager.HORIZONTAL, false));
		PostsSelectionAdapter adapter = new PostsSelectionAdapter(titles, icons);
		adapter.setOnItemClickListener(new ItemClickSupport.onItemClickListener() {
			@Override
			public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
				// Clicks do not dismiss the dialog; the listener gets the position and the row and
				// must close the dialog itself if needed.
				listener.onItemClick(position, selection);
			}
		});
		rv.setAdapter(adapter);
	}
}
