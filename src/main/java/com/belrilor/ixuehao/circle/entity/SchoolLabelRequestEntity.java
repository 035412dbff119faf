/*
 * Request body for changing a school's tags: the caller's phone, the school and the complete tag
 * list. The two constructors let a JSON mapper build it empty or a caller fill it in one step.
 */
package com.belrilor.ixuehao.circle.entity;

/**
 * 修改学校标签的请求 {phone, school, tags: 全部标签}
 */
public class SchoolLabelRequestEntity {

	private String phone;
	private String school;
	/**
	 * Holds the list reference it is given, so later changes to that list show up here.
	 */
	private java.util.List<String> tags;

	public SchoolLabelRequestEntity() {
	}

	public SchoolLabelRequestEntity(String phone, String school, java.util.List<String> tags) {
		this.phone = phone;
		this.school = school;
		this.tags = tags;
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

	public java.util.List<String> getTags() {
		return tags;
	}

	public void setTags(java.util.List<String> tags) {
		this.tags = tags;
	}
}
