/*
 * Groups seven public fields that are set by its single constructor. There is no no-arg
 * constructor, so every instance must be built with all values supplied, but the fields are not
 * final and can be reassigned afterwards.
 */
package com.belrilor.ixuehao.circle.entity;

public class ThemeDetailEntity {

	public String themedetail_username;
	public String themedetail_school;
	public int themedeail_usersex;
	public int themedeail_usermark;
	public String themedetail_date;
	public String theme_comm_text;
	public int theme_comm_nume;

	/**
	 * Parameter order differs from field order: school comes after the sex and mark ints. For
	 * example, pass (name, 1, 5, school, date, text, 3), not the order in which the fields are
	 * declared.
	 */
	public ThemeDetailEntity(String themedetail_username,
			int themedeail_usersex, int themedeail_usermark,
			String themedetail_school, String themedetail_date,
			String theme_comm_text, int theme_comm_nume) {
		super();
		this.themedetail_username = themedetail_username;
		this.themedeail_usersex = themedeail_usersex;
		this.themedeail_usermark = themedeail_usermark;
		this.themedetail_school = themedetail_school;
		this.themedetail_date = themedetail_date;
		this.theme_comm_text = theme_comm_text;
		this.theme_comm_nume = theme_comm_nume;
	}
}
