/*
 * Wraps an array of PicsImageIdBean entries in the field pics. The array is kept by reference
 * exactly as it is passed in.
 */
package com.belrilor.ixuehao.activity.bean;

import java.util.Arrays;

/*
 * 删除图片请求模块
 * */
@SuppressWarnings("serial")
public class DeleteImageBean {
	private PicsImageIdBean[] pics;

	public DeleteImageBean() {
	}

	public DeleteImageBean(PicsImageIdBean[] pic) {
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
		// Arrays.toString prints a null array as null and an empty array as [].
		return "DeleteImageBean [pics=" + Arrays.toString(pics) + "]";
	}

}
