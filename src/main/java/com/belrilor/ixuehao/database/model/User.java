/*
 * Local LitePal copy of one user's profile: display fields such as nickname, icon, school, sign
 * and qrcode, plus the fan count and the mutual-follow flag. Every field is a plain getter/setter
 * pair, and writes reach the table only through the DataSupport save or update calls.
 */
package com.belrilor.ixuehao.database.model;

import org.litepal.crud.DataSupport;

/**
 * 用户资料缓存（本地 LitePal 表），按 phone 查找。
 */
public class User extends DataSupport {

	/**
	 * Primary key filled in by LitePal on save; with no setter it stays 0 on rows not yet saved.
	 */
	private int id;

	private String phone;
	/** 版本（毫秒时间戳），新版本才覆盖旧记录 */
	private String version;

	/**
	 * Stored as given; nothing in this class reads or checks it.
	 */
	private String token;

	private String nickname;

	private String icon;

	private String school;
	/** 1 男 */
	private int sex;

	private String ixuehao;

	private String birthday;

	private String sign;

	private String qrcode;

	/**
	 * Java default 0 until set, so a fresh row shows no fans rather than an unknown count.
	 */
	private int fans_count;
	/** 是否互相关注 */
	private boolean eachother;

	public int getId() {
		return id;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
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

	public String getIxuehao() {
		return ixuehao;
	}

	public void setIxuehao(String ixuehao) {
		this.ixuehao = ixuehao;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public String getQrcode() {
		return qrcode;
	}

	public void setQrcode(String qrcode) {
		this.qrcode = qrcode;
	}

	public int getFans_count() {
		return fans_count;
	}

	public void setFans_count(int fans_count) {
		this.fans_count = fans_count;
	}

	public boolean isEachother() {
		return eachother;
	}

	public void setEachother(boolean eachother) {
		this.eachother = eachother;
	}
}
