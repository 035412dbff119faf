// Stand-in for the chat SDK (com.easemob): the folders for chat pictures, voice and files on the device.
package com.easemob.util;

import android.content.Context;

import java.io.File;

public class PathUtil {
	private static final PathUtil INSTANCE = new PathUtil();
	private File base = new File(System.getProperty("java.io.tmpdir"), "chat");

	public static PathUtil getInstance() {
		return INSTANCE;
	}

	/** Set by EMChat.init: the app's external files folder (a camera app can write there), else its own. */
	public void init(Context context) {
		File ext = context.getExternalFilesDir(null);
		base = new File(ext != null ? ext : context.getFilesDir(), "chat");
	}

	private File dir(String name) {
		File d = new File(base, name);
		d.mkdirs();
		return d;
	}

	public File getImagePath() {
		return dir("image");
	}

	public File getVoicePath() {
		return dir("voice");
	}

	public File getFilePath() {
		return dir("file");
	}
}
