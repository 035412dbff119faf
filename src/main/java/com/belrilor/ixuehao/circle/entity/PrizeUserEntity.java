/*
 * Describes one selectable user for a prize: phone, icon, nickname, school and sex. It is
 * Serializable with a fixed version id.
 */
package com.belrilor.ixuehao.circle.entity;

import java.io.Serializable;

/**
 * 可选的领奖同学 {phone, icon, nickname, school, sex}
 */
public class PrizeUserEntity implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * The phone serves as the user's identity in the prize requests shown above.
	 */
	private String phone;
	private String icon;
	private String nickname;
	private String school;
	/**
	 * Defaults to 0 when absent; the class gives the code no meaning.
	 */
	private int sex;

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getSchool() {
		return school;
	}

	public void setSchool(String school) {
		this.school = school;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}
}
