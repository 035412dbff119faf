/*
 * Empty subclass of me.entity.UserPhoneEntity, giving the login package its own type with the
 * parent's fields.
 */
package com.belrilor.ixuehao.login.entity;

/**
 * 消息接收人 {"phone": ...}（SendMsgEntity.users）；与 me.entity.UserPhoneEntity 同一结构
 */
public class UserPhoneEntity extends com.belrilor.ixuehao.me.entity.UserPhoneEntity {
	private static final long serialVersionUID = 1L;

	public UserPhoneEntity() {
		super();
	}
}
