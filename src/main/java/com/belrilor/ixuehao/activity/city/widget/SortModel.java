/*
 * Holds one city row for SortAdapter: display name, pinyin and the group letter string whose first
 * character the adapter reads to place headers.
 */
package com.belrilor.ixuehao.activity.city.widget;

/**
 * 城市列表的一项：名称、拼音和所属字母分组（A-Z或#）。
 */
public class SortModel {

	private String name;
	private String pinyin;
	private String sortLetters;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPinyin() {
		return pinyin;
	}

	public void setPinyin(String pinyin) {
		this.pinyin = pinyin;
	}

	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}
}
