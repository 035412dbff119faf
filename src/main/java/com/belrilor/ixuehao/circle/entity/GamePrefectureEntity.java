/*
 * Describes one game entry with a title, type, icon and an info string. Every field is a string
 * with a plain getter and setter.
 */
package com.belrilor.ixuehao.circle.entity;

/**
 * 游戏专区的一个游戏 {title, type, icon, info: 游戏对象id}
 */
public class GamePrefectureEntity {

	private String title;
	private String type;
	private String icon;
	/**
	 * Holds the id of the game object as a string, not as a number.
	 */
	private String info;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}
}
