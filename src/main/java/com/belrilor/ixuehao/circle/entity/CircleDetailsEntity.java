/*
 * Holds the details of one circle: identity, display fields, creator info and two counters. Each
 * property has a plain getter and setter and no checks. It is Serializable, so a whole instance
 * can be written by Java serialization.
 */
package com.belrilor.ixuehao.circle.entity;

import java.io.Serializable;

/**
 * 圈子 {id, name, icon, type, creator, school, creator_icon, description, member_count, topic_count}
 */
public class CircleDetailsEntity implements Serializable {
	/**
	 * A fixed version id keeps instances written before a field change readable, as long as the
	 * fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * An int that stays 0 until set.
	 */
	private int id;
	private String name;
	private String icon;
	private String type;
	private String creator;
	private String school;
	/**
	 * Snake_case names match the keys listed above, so renaming a field changes the key that a
	 * name-matching JSON mapper reads or writes.
	 */
	private String creator_icon;
	private String description;
	/**
	 * Both counts are ints and default to 0 when the source has no value.
	 */
	private int member_count;
	private int topic_count;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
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

	public String getCreator_icon() {
		return creator_icon;
	}

	public void setCreator_icon(String creator_icon) {
		this.creator_icon = creator_icon;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getMember_count() {
		return member_count;
	}

	public void setMember_count(int member_count) {
		this.member_count = member_count;
	}

	public int getTopic_count() {
		return topic_count;
	}

	public void setTopic_count(int topic_count) {
		this.topic_count = topic_count;
	}
}
