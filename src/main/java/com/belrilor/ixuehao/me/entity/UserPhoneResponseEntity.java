package com.belrilor.ixuehao.me.entity;

/**
 * 批量查询用户 /user/multi 的一条结果 {"phone": ..., "info": 用户或 null}；info 为 null 表示该号码未注册
 */
public class UserPhoneResponseEntity extends UsersResponseEntity {
	private static final long serialVersionUID = 1L;
}
