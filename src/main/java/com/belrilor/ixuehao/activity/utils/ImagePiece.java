/*
 * Holds a bitmap together with an integer index; both fields are public and mutable.
 */
package com.belrilor.ixuehao.activity.utils;

import android.graphics.Bitmap;

public class ImagePiece {
	public int index = 0;  
	public Bitmap bitmap = null;  
}
