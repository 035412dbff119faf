/*
 * Stand-in for Umeng share (com.umeng.socialize), a share service that no registry serves: a plain
 * replacement that lets the app run. No share app is reached: postShare reports the outcome to the
 * given listener on the main thread (200 when share content was set, 40000 when none was).
 * An image to share: a drawable resource or an image URL (no share app receives it here).
 */
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {

	public UMImage(Context context, int resourceId) {
	}

	public UMImage(Context context, String url) {
	}
}
