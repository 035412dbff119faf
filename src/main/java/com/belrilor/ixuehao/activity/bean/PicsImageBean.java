/*
 * Holds an array of PicsImageIdBean entries in the field pics. It has the same shape as
 * DeleteImageBean, but toString prints its own class name.
 */
package com.belrilor.ixuehao.activity.bean;

import java.util.Arrays;

/*
 * 请求图片上传模块
 * */

@SuppressWarnings("serial")
public class PicsImageBean {
	private PicsImageIdBean[] pics;

	public PicsImageBean() {
	}

	public PicsImageBean(PicsImageIdBean[] pic) {
		super();
		this.pics = pic;
	}

	public PicsImageIdBean[] getPics() {
		return pics;
	}

	public void setPics(PicsImageIdBean[] pics) {
		this.pics = pics;
	}

	@Override
	public String toString() {
		return "PicsImageBean [pics=" + Arrays.toString(pics) + "]";
	}

}
