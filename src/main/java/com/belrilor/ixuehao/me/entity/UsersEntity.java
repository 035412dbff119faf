/*
 * Serializable wrapper around an array of phone entries, stored and returned by reference without
 * copying; toString renders the array through Arrays.toString.
 */
package com.belrilor.ixuehao.me.entity;

import java.io.Serializable;
import java.util.Arrays;

/**
 * 批量带返回联系人
 */
public class UsersEntity implements Serializable {
	private static final long serialVersionUID = -3979454042467232168L;

	public UsersEntity() {
		super();
	}

	public UsersEntity(UserPhoneEntity[] users) {
		super();
		this.users = users;
	}

	private UserPhoneEntity[] users;

	public UserPhoneEntity[] getUsers() {
		return users;
	}

	public void setUsers(UserPhoneEntity[] users) {
		this.users = users;
	}

	@Override
	public String toString() {
		return "UsersEntity [users=" + Arrays.toString(users) + "]";
	}

}
