/*
 * Serializable name-and-icon pair for a school with plain accessors, so it can travel in an Intent
 * or Bundle.
 */
package com.belrilor.ixuehao.circle.entity;

import java.io.Serializable;

/**
 * 学校 {name, icon: 校徽}
 */
public class SchoolDetailsEntity implements Serializable {
	private static final long serialVersionUID = 1L;

	private String name;
	private String icon;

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
}
