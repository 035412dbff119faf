/*
 * Draws up to four avatars onto one square bitmap, SIZE_DP wide, over a light grey background.
 * Avatars after the fourth are ignored, and a null entry leaves its cell grey.
 */
package com.belrilor.ixuehao.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;

/**
 * 群头像：把最多四个成员头像拼成一张图。
 */
public class GroupFaceUtil {

	/** 拼图边长（dp） */
	private static final int SIZE_DP = 60;
	private static final int GAP_DP = 2;

	/**
	 * @param type 2 = 田字格拼法（一张居中，两张并排，三张上一下二，四张两行两列）
	 */
	public static Bitmap createGroupFace(int type, Context context, Bitmap[] bitmaps) {
		if (bitmaps == null || bitmaps.length == 0) {
			return null;
		}
		int size = DensityUtil.dip2px(context, SIZE_DP);
		int gap = DensityUtil.dip2px(context, GAP_DP);
		int count = Math.min(4, bitmaps.length);
		Bitmap result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		canvas.drawColor(Color.parseColor("#DDDDDD"));
		if (count == 1) {
			// A single avatar takes half the side and is centred.
			int cell = size / 2;
			drawCell(canvas, bitmaps[0], (size - cell) / 2, (size - cell) / 2, cell);
			return result;
		}
		// Two cells and three gaps fill one side. Example: size 120 px and gap 4 give cell (120 -
		// 12) / 2 = 54, with cells starting at 4 and 62.
		int cell = (size - 3 * gap) / 2;
		int[][] pos;
		if (count == 2) {
			// Two avatars sit side by side, centred vertically.
			pos = new int[][] { { gap, (size - cell) / 2 }, { 2 * gap + cell, (size - cell) / 2 } };
		} else if (count == 3) {
			pos = new int[][] { { (size - cell) / 2, gap }, { gap, 2 * gap + cell }, { 2 * gap + cell, 2 * gap + cell } };
		} else {
			pos = new int[][] { { gap, gap }, { 2 * gap + cell, gap }, { gap, 2 * gap + cell }, { 2 * gap + cell, 2 * gap + cell } };
		}
		for (int i = 0; i < count; i++) {
			drawCell(canvas, bitmaps[i], pos[i][0], pos[i][1], cell);
		}
		return result;
	}

	private static void drawCell(Canvas canvas, Bitmap bitmap, int left, int top, int cell) {
		if (bitmap != null) {
			// A null source rect stretches the whole avatar into the square cell, so a non-square
			// avatar is distorted.
			canvas.drawBitmap(bitmap, null, new Rect(left, top, left + cell, top + cell), null);
		}
	}
}
