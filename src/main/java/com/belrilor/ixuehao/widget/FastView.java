/*
 * Overlay panel that inflates its own layout, fills the grid from FastViewAdapter, and starts
 * hidden. show() rebinds the group-chat button to the caller's listener and makes the panel
 * visible. Any tap on the panel background or the close button runs dismiss(). isShow mirrors the
 * visibility so callers can check it.
 */
package com.belrilor.ixuehao.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;

import com.belrilor.ixuehao.R;
import com.belrilor.ixuehao.activity.adapter.FastViewAdapter;

/**
 * 主页底部"+"弹出的快捷面板：盖住整个页面，格子里是FastViewAdapter的各项（发布活动、创建圈子……），
 * 下面是"建立群聊"按钮（show时传入它的点击）和关闭按钮。点面板空白处也关闭。
 */
public class FastView extends FrameLayout implements View.OnClickListener {

	public boolean isShow;
	private final View button;

	public FastView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.activity_fastview, this);
		((GridView) findViewById(R.id.fast_gridview)).setAdapter(new FastViewAdapter(context));
		button = findViewById(R.id.btn_fast_button);
		findViewById(R.id.btn_fast_canle).setOnClickListener(this);
		setOnClickListener(this);
		setVisibility(GONE);
	}

	public void show(final OnClickListener listener) {
		// The button listener is replaced on every show, so only the latest caller's listener
		// fires; the panel is dismissed before that listener is called.
		button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				listener.onClick(v);
			}
		});
		setVisibility(VISIBLE);
		isShow = true;
	}

	public void dismiss() {
		setVisibility(GONE);
		isShow = false;
	}

	@Override
	public void onClick(View v) {
		dismiss();
	}
}
