/*
 * Holds the user fields jsonlogin parses from a login reply; the ixuehao value it also reads goes
 * to the database but not here.
 */
package com.belrilor.ixuehao.login.entity;

public class UserEntity  {
	public String token;//	令牌
	public String phone;//	个人手机号
	public String icon;//	头像
	public String school;//	学校
	public int sex;//	性别
	public String nickname;//	昵称
	
	public UserEntity(String token, String phone, String icon, String school,
			int sex, String nickname) {
		super();
		this.token = token;
		this.phone = phone;
		this.icon = icon;
		this.school = school;
		this.sex = sex;
		this.nickname = nickname;
	}
	
	
}
