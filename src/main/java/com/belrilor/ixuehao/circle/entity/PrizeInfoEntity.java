/*
 * Holds the text and background shown on the prize page. It is Serializable with a fixed version
 * id.
 */
package com.belrilor.ixuehao.circle.entity;

import java.io.Serializable;

/**
 * 领奖页的说明 {background, title, sub_title, description}
 */
public class PrizeInfoEntity implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * A string, stored as received.
	 */
	private String background;
	private String title;
	private String sub_title;
	/**
	 * Plain accessors; nothing is trimmed or checked.
	 */
	private String description;

	public String getBackground() {
		return background;
	}

	public void setBackground(String background) {
		this.background = background;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSub_title() {
		return sub_title;
	}

	public void setSub_title(String sub_title) {
		this.sub_title = sub_title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
