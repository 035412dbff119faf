/*
 * Serializable holder for the fields of a user's resume; all are public Strings, set and read
 * directly with no checks.
 */
package com.belrilor.ixuehao.activity.job.entity;

import java.io.Serializable;

public class UserResumeEntity implements Serializable {
	public String realName;
	public String phoneNum;
	public String emailAddress;
	public String grade; // 年级
	public String major; // 专业
	public String eduction;
	public String interesting; // 兴趣爱好
	public String arrangment; // 课余安排
	public String homeAddress;
}
