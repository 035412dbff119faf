/*
 * Custom panel for forwarding a post. It inflates its own layout, shows the forwarded post's
 * image, nickname and text, and offers an input box with a paged emoji grid. It starts hidden.
 * show clears the input, collapses the emoji area and makes it visible, while dismiss hides it;
 * isShow mirrors that state for callers. Outside code wires the back, send and emoji buttons
 * through the public views, and only the keyboard button is wired here, to collapse the emoji
 * area.
 */
package com.belrilor.ixuehao.circle.ui;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrilor.ixuehao.R;
import com.belrilor.ixuehao.circle.utils.PostsUtils;
import com.belrilor.ixuehao.message.adapter.ExpressionPagerAdapter;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 转发帖子的面板：显示被转发帖子的图片、昵称、内容，一个输入框和表情面板。
 * 调用者设置turn_posts_back（返回）、turn_posts_complete（转发）、turn_posts_moji（打开表情）的点击；
 * 点turn_posts_mojicheck（键盘）收起表情面板。
 */
public class FastView extends FrameLayout {

	/**
	 * Updated only by show and dismiss; calling setVisibility directly leaves it stale.
	 */
	public boolean isShow;
	public final EditText turn_content;
	public final View turn_posts_moji, turn_posts_mojicheck, more, turn_posts_complete, turn_posts_back;
	public final LinearLayout expressionContainer;
	private final ImageView image;
	private final TextView nickname, content;

	public FastView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.activity_posts_detail_fast, this);
		turn_content = (EditText) findViewById(R.id.turn_content);
		turn_posts_moji = findViewById(R.id.turn_posts_moji);
		turn_posts_mojicheck = findViewById(R.id.turn_posts_mojicheck);
		turn_posts_complete = findViewById(R.id.turn_posts_complete);
		turn_posts_back = findViewById(R.id.turn_posts_back);
		more = findViewById(R.id.turn_posts_more);
		expressionContainer = (LinearLayout) findViewById(R.id.turn_posts_face_container);
		image = (ImageView) findViewById(R.id.turn_posts_image);
		nickname = (TextView) findViewById(R.id.turn_posts_nickname);
		content = (TextView) findViewById(R.id.turn_posts_content);
		// 表情分页，每页20个，点表情插入输入框
		List<String> reslist = PostsUtils.getExpressionRes(117);
		List<View> views = new ArrayList<View>();
		// 117 emoji in pages of 20: starts 0, 20, …, 100 give six pages, the last holding the 17
		// entries from 100 to 116.
		for (int start = 0; start < 117; start += 20) {
			// Math.min caps the last page's end at 117, so no index past the list is requested.
			views.add(PostsUtils.getGridChildView(start, Math.min(start + 20, 117), context, reslist, turn_content));
		}
		((ViewPager) findViewById(R.id.turn_posts_vpager)).setAdapter(new ExpressionPagerAdapter(views));
		turn_posts_mojicheck.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				hideExpression();
			}
		});
		// Hidden from the start; callers call setData and show to display it.
		setVisibility(GONE);
	}

	/**
	 * Collapses the emoji area and swaps the keyboard button back to the emoji button; show calls
	 * it so every opening starts collapsed.
	 */
	private void hideExpression() {
		more.setVisibility(GONE);
		expressionContainer.setVisibility(GONE);
		turn_posts_mojicheck.setVisibility(GONE);
		turn_posts_moji.setVisibility(VISIBLE);
	}

	/** 被转发帖子的图片（或作者头像）、昵称和内容 */
	public void setData(String imageUrl, String nickname, String content) {
		// When ImageLoader has no configuration the image is left unchanged instead of failing,
		// and the text still updates.
		if (ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().displayImage(imageUrl, image);
		}
		this.nickname.setText(nickname);
		this.content.setText(content);
	}

	public void show() {
		// Clears text left over from a previous forward.
		turn_content.setText("");
		hideExpression();
		setVisibility(VISIBLE);
		isShow = true;
	}

	public void dismiss() {
		setVisibility(GONE);
		isShow = false;
	}
}
