/*
 * A Serializable data holder for one applied-for job, with plain getters and setters only. The
 * snake_case field has_lunch produces the accessor names isHas_lunch and setHas_lunch.
 */
package com.belrilor.ixuehao.other;

import java.io.Serializable;

/**
 * 我的工作：报名过的一个职位（type 为 part 时是兼职），status 是报名状态
 */
public class JobResponseBean implements Serializable {

	/**
	 * A fixed serial version keeps stored instances readable while it stays the same; changing it
	 * makes older serialized data fail to load.
	 */
	private static final long serialVersionUID = 1L;

	private long id;
	/**
	 * type and status are free strings, and nothing here checks their values.
	 */
	private String type;
	private String status;
	private String title;
	private String company;
	private String salary;
	/**
	 * Defaults to false when never set.
	 */
	private boolean has_lunch;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getCompany() {
		return company;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public String getSalary() {
		return salary;
	}

	public void setSalary(String salary) {
		this.salary = salary;
	}

	public boolean isHas_lunch() {
		return has_lunch;
	}

	public void setHas_lunch(boolean has_lunch) {
		this.has_lunch = has_lunch;
	}

}
