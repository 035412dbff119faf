/*
 * A plain data holder for an offer, with getters and setters only. Unlike JobResponseBean it does
 * not implement Serializable, so it cannot be put into an Intent as a Serializable extra. Every
 * field except has_lunch is a String and can be null until set.
 */
package com.belrilor.ixuehao.other;

/**
 * 录用通知（offer），job_date 为毫秒时间
 */
public class OfferBean {

	private String type;
	private String name;
	private String title;
	private String salary;
	/**
	 * Kept as a String, so parsing the millisecond value, and handling a malformed one, is left to
	 * the caller.
	 */
	private String job_date;
	private String contact;
	/**
	 * Stored as given; no format check is made.
	 */
	private String contact_phone;
	private String company;
	/**
	 * Defaults to false when never set; its accessors are isHas_lunch and setHas_lunch.
	 */
	private boolean has_lunch;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSalary() {
		return salary;
	}

	public void setSalary(String salary) {
		this.salary = salary;
	}

	public String getJob_date() {
		return job_date;
	}

	public void setJob_date(String job_date) {
		this.job_date = job_date;
	}

	public String getContact() {
		return contact;
	}

	public void setContact(String contact) {
		this.contact = contact;
	}

	public String getContact_phone() {
		return contact_phone;
	}

	public void setContact_phone(String contact_phone) {
		this.contact_phone = contact_phone;
	}

	public String getCompany() {
		return company;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public boolean isHas_lunch() {
		return has_lunch;
	}

	public void setHas_lunch(boolean has_lunch) {
		this.has_lunch = has_lunch;
	}

}
