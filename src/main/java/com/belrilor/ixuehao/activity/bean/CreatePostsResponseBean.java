/*
 * Carries a topic post tied to an activity: creator, school, text, picture and tag lists and the
 * activity ID, with plain accessors and no validation.
 */
package com.belrilor.ixuehao.activity.bean;

import java.util.List;

/**
 * 活动话题帖的请求体（POST /school/{school}/topics）
 */
public class CreatePostsResponseBean {
	private String creator;// 发帖人
	private String school;// 学校
	private String content;// 内容
	private List<String> pics;// 图片
	private List<String> tags;// 标签
	/**
	 * A long, unlike the int IDs on the activity beans, so passing an activity's getId() widens
	 * without loss.
	 */
	private long activity_id;// 活动ID

	public CreatePostsResponseBean() {
	}

	/**
	 * Stores the given lists themselves, not copies; later changes to them show up in this bean.
	 */
	public CreatePostsResponseBean(String creator, String school, String content, List<String> pics, List<String> tags, long activity_id) {
		this.creator = creator;
		this.school = school;
		this.content = content;
		this.pics = pics;
		this.tags = tags;
		this.activity_id = activity_id;
	}

	public String getCreator() {
		return creator;
	}

	public void setCreator(String creator) {
		this.creator = creator;
	}

	public String getSchool() {
		return school;
	}

	public void setSchool(String school) {
		this.school = school;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public List<String> getPics() {
		return pics;
	}

	public void setPics(List<String> pics) {
		this.pics = pics;
	}

	public List<String> getTags() {
		return tags;
	}

	public void setTags(List<String> tags) {
		this.tags = tags;
	}

	public long getActivity_id() {
		return activity_id;
	}

	public void setActivity_id(long activity_id) {
		this.activity_id = activity_id;
	}
}
