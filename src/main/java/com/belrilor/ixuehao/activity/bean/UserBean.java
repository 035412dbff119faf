/*
 * Holds a user's profile as a Serializable value object. It has text fields such as phone, school
 * and nickname, int counters such as jifen, xuefen and fans_count, and the arrays interest_things
 * and interest_people. It is built either by the fifteen-argument constructor, whose arguments
 * follow field order, or by the no-argument constructor plus setters. toString lists every field
 * and expands both arrays element by element.
 */
package com.belrilor.ixuehao.activity.bean;

import java.io.Serializable;
import java.util.Arrays;

public class UserBean implements Serializable {
	private static final long serialVersionUID = 3712286668877032689L;
	private String phone;// 手机号码*;
	private String icon;// 头像*;
	private String school;// 学校*;
	private String nickname;// 昵称;
	/**
	 * sex is a plain int, so values other than 0 and 1 are stored without checking. The default is
	 * 0, which the field comment lists as female.
	 */
	private int sex;// 性別：(0女, 1男) ;
	private int jifen;// 积分*;
	private int xuefen;// 学分*;
	/**
	 * birthday is kept as a String, so no conversion from a timestamp happens in this class.
	 */
	private String birthday;// 生日：0表示时间戳;
	private String sign;// 个性签名*;
	private String qrcode;// 二维码;
	private int fans_count;// 粉丝数*;
	private String ixuehao;// 学号;
	private InterestThingsBean[] interest_things;
	private InterestPelpleBean[] interest_people;
	/**
	 * This eachother is a single flag on the user, separate from the flag that each
	 * InterestPelpleBean in interest_people carries.
	 */
	private boolean eachother;// 是否互相关注*

	public UserBean() {
	}

	/**
	 * The arrays interestThings and interestPeople are stored by reference, so later changes the
	 * caller makes to those arrays show through the getters.
	 */
	public UserBean(String phone, String icon, String school,
			String nickname, int sex, int jifen, int xuefen, String birthday,
			String sign, String qrcode, int fans_count, String ixuehao,
			InterestThingsBean[] interestThings,
			InterestPelpleBean[] interestPeople, boolean eachother) {
		super();
		this.phone = phone;
		this.icon = icon;
		this.school = school;
		this.nickname = nickname;
		this.sex = sex;
		this.jifen = jifen;
		this.xuefen = xuefen;
		this.birthday = birthday;
		this.sign = sign;
		this.qrcode = qrcode;
		this.fans_count = fans_count;
		this.ixuehao = ixuehao;
		this.interest_things = interestThings;
		this.interest_people = interestPeople;
		this.eachother = eachother;
	}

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

	public String getSchool() {
		return school;
	}

	public void setSchool(String school) {
		this.school = school;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public int getJifen() {
		return jifen;
	}

	public void setJifen(int jifen) {
		this.jifen = jifen;
	}

	public int getXuefen() {
		return xuefen;
	}

	public void setXuefen(int xuefen) {
		this.xuefen = xuefen;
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

	public String getIxuehao() {
		return ixuehao;
	}

	public void setIxuehao(String ixuehao) {
		this.ixuehao = ixuehao;
	}

	public InterestThingsBean[] getInterest_things() {
		return interest_things;
	}

	public void setInterest_things(InterestThingsBean[] interestThings) {
		this.interest_things = interestThings;
	}

	public InterestPelpleBean[] getInterest_people() {
		return interest_people;
	}

	public void setInterest_people(InterestPelpleBean[] interestPeople) {
		this.interest_people = interestPeople;
	}

	/**
	 * Named getEachother rather than isEachother, the same as in InterestPelpleBean.
	 */
	public boolean getEachother() {
		return eachother;
	}

	public void setEachother(boolean eachother) {
		this.eachother = eachother;
	}

	@Override
	public String toString() {
		// Arrays.toString calls each element's toString, so an interest_people entry appears as
		// InterestPelpleBean [phone=..., eachother=...], and null arrays print as null.
		return "UserBean [phone=" + phone + ", icon=" + icon + ", school="
				+ school + ", nickname=" + nickname + ", sex=" + sex
				+ ", jifen=" + jifen + ", xuefen=" + xuefen + ", birthday="
				+ birthday + ", sign=" + sign + ", qrcode=" + qrcode
				+ ", fans_count=" + fans_count + ", ixuehao=" + ixuehao
				+ ", interest_things=" + Arrays.toString(interest_things)
				+ ", interest_people=" + Arrays.toString(interest_people)
				+ ", eachother=" + eachother + "]";
	}

}
