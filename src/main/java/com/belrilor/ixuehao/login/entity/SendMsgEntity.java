/*
 * Groups a message text with its recipients and an ExtEntity of extra details; the array and ext
 * object are kept as the same references passed in, not copies.
 */
package com.belrilor.ixuehao.login.entity;

public class SendMsgEntity {
	
	public String msg;
	public UserPhoneEntity[] users;
	public ExtEntity ext;
	
	
	public String getMsg() {
		return msg;
	}
	public void setMsg(String msg) {
		this.msg = msg;
	}
	
	
	
	public UserPhoneEntity[] getUsers() {
		return users;
	}
	public void setUsers(UserPhoneEntity[] users) {
		this.users = users;
	}
	public ExtEntity getExt() {
		return ext;
	}
	public void setExt(ExtEntity ext) {
		this.ext = ext;
	}
	public SendMsgEntity(String msg, UserPhoneEntity[] users, ExtEntity ext) {
		super();
		this.msg = msg;
		this.users = users;
		this.ext = ext;
	}
	public SendMsgEntity() {
		super();
	}
	
	
}
