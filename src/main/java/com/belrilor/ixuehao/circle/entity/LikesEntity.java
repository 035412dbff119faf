/*
 * Describes one user who liked a topic: creator, icon, school and sex. It is Serializable with a
 * fixed version id, so lists of likers can be written whole.
 */
package com.belrilor.ixuehao.circle.entity;

import java.io.Serializable;

/**
 * 话题的点赞人
 */
public class LikesEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Identifies the liker as a string.
	 */
	private String creator;
	private String icon;
	private String school;
	/**
	 * An int code that defaults to 0 when absent; the class gives no meaning to particular values.
	 */
	private int sex;

	public LikesEntity() {
	}

	public String getCreator() {
		return creator;
	}

	public void setCreator(String creator) {
		this.creator = creator;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getSchool() {
		return school;
	}

	public void setSchool(String school) {
		this.school = school;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}
}
