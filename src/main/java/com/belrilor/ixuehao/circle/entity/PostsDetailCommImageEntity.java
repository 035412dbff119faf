/*
 * Holds one URL string in a package-private field, with accessors. The no-argument constructor
 * leaves it null.
 */
package com.belrilor.ixuehao.circle.entity;

/**
 * 详情帖子中评论的图片url实体类
 */
public class PostsDetailCommImageEntity {
	String url;

	public PostsDetailCommImageEntity(String url) {
		super();
		this.url = url;
	}

	public PostsDetailCommImageEntity() {
		super();
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

}
