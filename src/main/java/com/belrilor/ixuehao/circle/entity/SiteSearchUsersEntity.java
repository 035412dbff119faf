/*
 * Holds one user's profile as a plain data carrier. Every field except eachother is public and
 * also has a getter and setter, so callers can set values directly, through setters, or all at
 * once through the full constructor. The class is Serializable with a fixed serialVersionUID, so
 * instances can be passed in a Bundle or Intent and read back as long as the field layout stays
 * compatible. toString prints every field and expands both arrays element by element.
 */
package com.belrilor.ixuehao.circle.entity;

import com.belrilor.ixuehao.activity.bean.InterestPelpleBean;
import com.belrilor.ixuehao.me.entity.InterestEntity;

import java.io.Serializable;
import java.util.Arrays;

/**
 * 校园圈，用户信息实体类
 */
public class SiteSearchUsersEntity implements Serializable {
	/**
	 * Fixed serialization id; changing it, or changing fields incompatibly, makes previously
	 * serialized instances fail to deserialize.
	 */
	private static final long serialVersionUID = 6685722841336938443L;
	public String nickname;
	public String phone;
	public String icon;
	public String school;
	public int sex;
	public int jifen;
	public int xuefen;
	public String birthday;
	public String sign;
	public String qrcode;
	public int fans_count;
	public String ixuehao;
	/**
	 * The constructor and setter store the caller's array reference without copying, so later
	 * changes to that array show up here too; the same holds for interest_people.
	 */
	public InterestEntity[] interest_things;
	/**
	 * Serializing this object succeeds only if every non-null element of both arrays is itself
	 * serializable at runtime.
	 */
	public InterestPelpleBean[] interest_people;

	/**
	 * The only private field; it is read and written only through getEachother, setEachother and
	 * the full constructor.
	 */
	private boolean eachother;

	public SiteSearchUsersEntity() {
	}

	/**
	 * Assigns each argument to the field of the same name in parameter order, with no checks; null
	 * strings and null arrays are kept as given.
	 */
	public SiteSearchUsersEntity(String nickname, String phone, String icon,
			String school, int sex, int jifen, int xuefen, String birthday,
			String sign, String qrcode, int fans_count, String ixuehao,
			InterestEntity[] interest_things,
			InterestPelpleBean[] interest_people, boolean eachother) {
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
		this.eachother = eachother;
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

	public InterestEntity[] getInterest_things() {
		return interest_things;
	}

	public void setInterest_things(InterestEntity[] interest_things) {
		this.interest_things = interest_things;
	}

	public InterestPelpleBean[] getInterest_people() {
		return interest_people;
	}

	public void setInterest_people(InterestPelpleBean[] interest_people) {
		this.interest_people = interest_people;
	}

	public boolean getEachother() {
		return eachother;
	}

	public void setEachother(boolean eachother) {
		this.eachother = eachother;
	}

	@Override
	public String toString() {
		// Arrays.toString prints "null" for a null array instead of throwing, and string
		// concatenation does the same for null fields, so this can be called on a partly filled
		// instance.
		return "SiteSearchUsersEntity [nickname=" + nickname + ", phone="
				+ phone + ", icon=" + icon + ", school=" + school + ", sex="
				+ sex + ", jifen=" + jifen + ", xuefen=" + xuefen
				+ ", birthday=" + birthday + ", sign=" + sign + ", qrcode="
				+ qrcode + ", fans_count=" + fans_count + ", ixuehao="
				+ ixuehao + ", interest_things="
				+ Arrays.toString(interest_things) + ", interest_people="
				+ Arrays.toString(interest_people) + ", eachother=" + eachother
				+ "]";
	}

}
