/*
 * Custom View that draws a vertical list of strings around the selected index and turns finger
 * drags into index changes. offset holds how far the list has been dragged since selected last
 * changed: onTouchEvent moves selected by one each time offset passes half a row, which keeps
 * offset within about half a row except at either end of the list. onDraw places item i at center
 * + (i - selected) * row + offset and shrinks its size and alpha with distance from the center;
 * items 2.5 rows or more away are skipped.
 */
package com.belrilor.ixuehao.login.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择器：上下拖动文字列表，松手后停在最近的一项上并通知onSelectListener；
 * 点一下某一行也选中那一行。开始时选中中间一项。
 */
public class PickerView extends View {

	public interface onSelectListener {
		void onSelect(String text);
	}

	private List<String> data = new ArrayList<String>();
	private int selected;
	private float offset; // 拖动距离（px），向下为正
	private float lastY, downY;
	private onSelectListener listener;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public PickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public void setData(List<String> data) {
		this.data = data;
		// Selection resets to the middle: 5 items select index 2, and 4 items also select index 2;
		// an empty list selects 0, and touches are then ignored.
		selected = data.size() / 2;
		offset = 0;
		invalidate();
	}

	public void setOnSelectListener(onSelectListener listener) {
		this.listener = listener;
	}

	private float rowHeight() {
		// Five rows fill the view height; before layout, when height is still 0, a 40dp row is
		// used.
		return getHeight() > 0 ? getHeight() / 5f : 40 * getResources().getDisplayMetrics().density;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float d = getResources().getDisplayMetrics().density;
		// Defaults to 200dp by 200dp; resolveSize keeps an exact size from the parent and caps at
		// an at-most limit.
		setMeasuredDimension(resolveSize((int) (200 * d), widthMeasureSpec), resolveSize((int) (200 * d), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float row = rowHeight(), center = getHeight() / 2f;
		for (int i = 0; i < data.size(); i++) {
			float y = center + (i - selected) * row + offset;
			// dist is 0 at the center and reaches 1 at 2.5 rows away; with a 40px row, an item
			// 50px off center gives 50 / 100 = 0.5.
			float dist = Math.min(1f, Math.abs(y - center) / (2.5f * row));
			if (dist >= 1f) {
				continue;
			}
			// Text size falls from 0.55 row at the center toward 0.35 row at the edge; dist 0.5
			// with a 40px row gives 0.45 × 40 = 18px.
			paint.setTextSize(row * (0.55f - 0.2f * dist));
			// Only the selected item gets the highlight color, and only while the drag is under
			// half a row.
			paint.setColor(i == selected && Math.abs(offset) < row / 2 ? 0xFFFF8C00 : 0xFF333333);
			// Alpha falls from 255 at the center to about 51 at the edge; dist 0.5 gives 255 × 0.6
			// = 153.
			paint.setAlpha((int) (255 * (1 - dist * 0.8f)));
			// Adding a third of the text size moves the baseline down, so the glyphs sit roughly
			// centered on y.
			canvas.drawText(data.get(i), getWidth() / 2f, y + paint.getTextSize() / 3, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// With no data the view refuses the gesture, so the parent receives it.
		if (data.isEmpty()) {
			return false;
		}
		float row = rowHeight();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastY = downY = event.getY();
			// Stops a scrolling parent from taking the drag away once it has started here.
			getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_MOVE:
			offset += event.getY() - lastY;
			lastY = event.getY();
			// 拖过半行就换成上一项/下一项（到头为止）
			while (offset > row / 2 && selected > 0) {
				selected--;
				offset -= row;
			}
			while (offset < -row / 2 && selected < data.size() - 1) {
				selected++;
				offset += row;
			}
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
			// A movement under a quarter row between down and up counts as a tap rather than a
			// drag.
			if (Math.abs(event.getY() - downY) < row / 4) {
				// 点击：选中被点的那一行
				int target = selected + Math.round((event.getY() - getHeight() / 2f) / row);
				selected = Math.max(0, Math.min(data.size() - 1, target));
			}
			// Resetting offset snaps the selected item to the center; the listener is called on
			// every up, even when the selection did not change.
			offset = 0;
			invalidate();
			if (listener != null) {
				listener.onSelect(data.get(selected));
			}
			break;
		default:
			break;
		}
		return true;
	}
}
