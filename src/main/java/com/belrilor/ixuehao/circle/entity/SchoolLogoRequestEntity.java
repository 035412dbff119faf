/*
 * Request body for changing a school's badge image: phone, school and icon, built either empty for
 * a JSON mapper or all at once through the three-argument constructor.
 */
package com.belrilor.ixuehao.circle.entity;

/**
 * 修改学校校徽的请求 {phone, school, icon}
 */
public class SchoolLogoRequestEntity {

	private String phone;
	private String school;
	private String icon;

	public SchoolLogoRequestEntity() {
	}

	public SchoolLogoRequestEntity(String phone, String school, String icon) {
		this.phone = phone;
		this.school = school;
		this.icon = icon;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getSchool() {
		return school;
	}

	public void setSchool(String school) {
		this.school = school;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}
}
