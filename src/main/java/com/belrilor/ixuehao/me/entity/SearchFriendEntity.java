/*
 * Serializable user profile returned by friend search, with text, integer and two array fields.
 * Every field is public and also has a plain getter and setter, so callers may use either path;
 * SameSchoolAdapter reads icon and nickname directly. SearchUserEntity extends it and hides
 * interest_people with its own private field. On such an object, the field declared here and the
 * overridden accessors refer to different arrays.
 */
package com.belrilor.ixuehao.me.entity;

import com.belrilor.ixuehao.activity.bean.InterestPelpleBean;

import java.io.Serializable;
import java.util.Arrays;

/**
 * 查找好友返回的用户信息
 */
public class SearchFriendEntity implements Serializable {

	/**
	 * A fixed serial version keeps serialized forms readable as long as the class layout stays
	 * compatible.
	 */
	private static final long serialVersionUID = -705656375711183905L;
	/** 昵称 */
	public String nickname;
	/** 手机号码 */
	public String phone;
	/** 用户头像 */
	public String icon;
	/** 学校 */
	public String school;
	/** 性别 */
	public int sex;
	/** 积分 */
	public int jifen;
	/** 学分 */
	public int xuefen;
	/** 生日 */
	public String birthday;
	/** 个人签名 */
	public String sign;
	/** 个人二维码 */
	public String qrcode;
	/** 粉丝数 */
	public int fans_count;
	/** 学号 */
	public String ixuehao;
	/** 感兴趣的事物 */
	public InterestEntity[] interest_things;
	/** 感兴趣的联系人 */
	public InterestPelpleBean[] interest_people;

	/**
	 * Leaves strings and arrays null and numbers zero until they are set.
	 */
	public SearchFriendEntity() {
		super();
	}

	/**
	 * Stores every argument as given; the two arrays are kept by reference, not copied.
	 */
	public SearchFriendEntity(String nickname, String phone, String icon, String school, int sex, int jifen, int xuefen,
			String birthday, String sign, String qrcode, int fans_count, String ixuehao,
			InterestEntity[] interest_things, InterestPelpleBean[] interest_people) {
		super();
		this.nickname = nickname;
		this.phone = phone;
		this.icon = icon;
		this.school = school;
		this.sex = sex;
		this.jifen = jifen;
		this.xuefen = xuefen;
		this.birthday = birthday;
		this.sign = sign;
		this.qrcode = qrcode;
		this.fans_count = fans_count;
		this.ixuehao = ixuehao;
		this.interest_things = interest_things;
		this.interest_people = interest_people;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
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

	/**
	 * Returns the stored array itself, so edits to its elements change this entity.
	 */
	public InterestEntity[] getInterest_things() {
		return interest_things;
	}

	public void setInterest_things(InterestEntity[] interest_things) {
		this.interest_things = interest_things;
	}

	/**
	 * On a SearchUserEntity this is overridden and returns the subclass's own array, not the
	 * public field declared here.
	 */
	public InterestPelpleBean[] getInterest_people() {
		return interest_people;
	}

	public void setInterest_people(InterestPelpleBean[] interest_people) {
		this.interest_people = interest_people;
	}

	/**
	 * Exposes the serialization version constant through a static getter.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	@Override
	public String toString() {
		// Arrays are printed element by element with Arrays.toString, which prints null for an
		// unset array.
		return "SearchFriendEntity [nickname=" + nickname + ", phone=" + phone + ", icon=" + icon + ", school="
				+ school + ", sex=" + sex + ", jifen=" + jifen + ", xuefen=" + xuefen + ", birthday=" + birthday
				+ ", sign=" + sign + ", qrcode=" + qrcode + ", fans_count=" + fans_count + ", ixuehao=" + ixuehao
				+ ", interest_things=" + Arrays.toString(interest_things) + ", interest_people=" + Arrays.toString(interest_people) + "]";
	}

}
