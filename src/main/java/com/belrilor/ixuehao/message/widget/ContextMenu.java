/*
 * Picks a layout from the type extra, wires whichever of the copy, forward and delete views that
 * layout contains, and finishes with a result on the first tap.
 */
package com.belrilor.ixuehao.message.widget;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.belrilor.ixuehao.R;
import com.easemob.chat.EMMessage;

/**
 * 长按聊天消息弹出的菜单（文字：复制、转发、删除；图片：转发、删除；语音：删除），type是EMMessage.Type的序号。
 * 选中后以对应的结果码返回，结果里带回"position"（消息在列表中的位置）。
 */
public class ContextMenu extends Activity implements View.OnClickListener {

	public static final int RESULT_CODE_COPY = 1;
	public static final int RESULT_CODE_DELETE = 2;
	public static final int RESULT_CODE_FORWARD = 3;

	private int position;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Returned unchanged with the result; -1 if the caller gave none.
		position = getIntent().getIntExtra("position", -1);
		int type = getIntent().getIntExtra("type", -1);
		if (type == EMMessage.Type.TXT.ordinal()) {
			setContentView(R.layout.context_menu_for_text);
		} else if (type == EMMessage.Type.IMAGE.ordinal()) {
			setContentView(R.layout.context_menu_for_image);
		} else {
			setContentView(R.layout.context_menu_for_voice);
		}
		for (int id : new int[] { R.id.copy, R.id.forward, R.id.delete }) {
			View v = findViewById(id);
			// Not every layout has all three ids, so absent views are skipped.
			if (v != null) {
				v.setOnClickListener(this);
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Any view that is neither copy nor forward is reported as delete.
		int code = v.getId() == R.id.copy ? RESULT_CODE_COPY
				: v.getId() == R.id.forward ? RESULT_CODE_FORWARD : RESULT_CODE_DELETE;
		setResult(code, new Intent().putExtra("position", position));
		finish();
	}
}
