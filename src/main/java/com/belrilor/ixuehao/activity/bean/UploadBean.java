/*
 * Wraps an array of UploadImageBean entries in the field images, matching the images list in the
 * header comment. The array is kept by reference as passed.
 */
package com.belrilor.ixuehao.activity.bean;

import java.io.Serializable;
import java.util.Arrays;

/*
 * 请求图片上传模块
 * 
 * images:[],//需要分享的图片
        {
        url:url,//图片的url*
        circleID:circleID,//圈子ID（不为空为圈子图片）*
        topicsID:topicsID,//课程ID（不为空为课程图片）*
        isJump:isJump,//是否可以跳转（true false）*
        }
 * */

public class UploadBean implements Serializable {
	private static final long serialVersionUID = 8618976442383697022L;
	private UploadImageBean[] images;

	public UploadBean() {
	}

	public UploadBean(UploadImageBean[] images) {
		super();
		this.images = images;
	}

	public UploadImageBean[] getImages() {
		return images;
	}

	public void setImages(UploadImageBean[] images) {
		this.images = images;
	}

	@Override
	public String toString() {
		// Arrays.toString prints each element through UploadImageBean.toString, and a null array
		// prints as null.
		return "UploadImageBean [images=" + Arrays.toString(images) + "]";
	}

	
}
