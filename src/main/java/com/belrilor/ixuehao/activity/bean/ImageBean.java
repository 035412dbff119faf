/*
 * Holds an array of Pics entries in the field pics, stored by reference as given.
 */
package com.belrilor.ixuehao.activity.bean;

import java.util.Arrays;

/*
 * 请求图片上传模块
 * */

public class ImageBean {
	private Pics[] pics;

	public ImageBean() {
	}

	public ImageBean(Pics[] pic) {
		super();
		this.pics = pic;
	}

	public Pics[] getPics() {
		return pics;
	}

	public void setPics(Pics[] pics) {
		this.pics = pics;
	}

	@Override
	public String toString() {
		// Arrays.toString renders each element's own toString inside brackets.
		return "ImageBean [pics=" + Arrays.toString(pics) + "]";
	}


	
}
