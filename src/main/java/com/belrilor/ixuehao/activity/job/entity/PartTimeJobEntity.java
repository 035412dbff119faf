/*
 * Job posting from a search result, Serializable so a whole posting can travel as an Intent or
 * Bundle extra. Apart from id and has_lunch, every server value is kept as a String, numbers and
 * dates included, so any arithmetic, date comparison or numeric sort needs parsing first.
 */
package com.belrilor.ixuehao.activity.job.entity;

import java.io.Serializable;

/**
 * 兼职/全职职位（搜索结果中的 job）
 */
public class PartTimeJobEntity implements Serializable {

	/**
	 * Fixed at 1L, like CompanyEntity, so changing a field's type breaks reading copies serialized
	 * before.
	 */
	private static final long serialVersionUID = 1L;

	/** 本地标记：当前用户已报名 */
	public boolean isOk;

	/**
	 * A long: ids above Integer.MAX_VALUE (2147483647) stay correct only as long as callers keep
	 * the value as long and do not cast it to int.
	 */
	private long id;
	private String title;
	private String type;
	private String work_type;
	private String sex;
	/**
	 * num, distance and the salary fields are text, so sorting them as strings puts "10" before
	 * "9".
	 */
	private String num;
	private String date;
	private String date_memo;
	private String deadline;
	private String created_at;
	private String city;
	private String distance;
	private String salary;
	private String salary_end;
	private String salary_unit;
	private String description;
	private String request;
	private String address;
	/**
	 * Coordinates are Strings here but doubles in SchooleEntity, so working out a distance needs
	 * Double.parseDouble on these, which throws on null or non-numeric text.
	 */
	private String latitude;
	private String longtitude;
	private String contact;
	private String contact_way;
	private boolean has_lunch;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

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

	public String getWork_type() {
		return work_type;
	}

	public void setWork_type(String work_type) {
		this.work_type = work_type;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getNum() {
		return num;
	}

	public void setNum(String num) {
		this.num = num;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getDate_memo() {
		return date_memo;
	}

	public void setDate_memo(String date_memo) {
		this.date_memo = date_memo;
	}

	public String getDeadline() {
		return deadline;
	}

	public void setDeadline(String deadline) {
		this.deadline = deadline;
	}

	public String getCreated_at() {
		return created_at;
	}

	public void setCreated_at(String created_at) {
		this.created_at = created_at;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public String getSalary() {
		return salary;
	}

	public void setSalary(String salary) {
		this.salary = salary;
	}

	public String getSalary_end() {
		return salary_end;
	}

	public void setSalary_end(String salary_end) {
		this.salary_end = salary_end;
	}

	public String getSalary_unit() {
		return salary_unit;
	}

	public void setSalary_unit(String salary_unit) {
		this.salary_unit = salary_unit;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getRequest() {
		return request;
	}

	public void setRequest(String request) {
		this.request = request;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getLongtitude() {
		return longtitude;
	}

	public void setLongtitude(String longtitude) {
		this.longtitude = longtitude;
	}

	public String getContact() {
		return contact;
	}

	public void setContact(String contact) {
		this.contact = contact;
	}

	public String getContact_way() {
		return contact_way;
	}

	public void setContact_way(String contact_way) {
		this.contact_way = contact_way;
	}

	/**
	 * Named getHas_lunch rather than isHas_lunch, so code reading this property must use that
	 * name; it returns false when never set.
	 */
	public boolean getHas_lunch() {
		return has_lunch;
	}

	public void setHas_lunch(boolean has_lunch) {
		this.has_lunch = has_lunch;
	}

}
