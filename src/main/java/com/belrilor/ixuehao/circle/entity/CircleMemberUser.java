/*
 * Wraps an array of CircleMemberPhone in a public field that is also reachable through the getter
 * and setter. The array reference is stored as passed.
 */
package com.belrilor.ixuehao.circle.entity;

public class CircleMemberUser {
	public CircleMemberPhone[] users;

	public CircleMemberUser(CircleMemberPhone[] users) {
		super();
		this.users = users;
	}

	/**
	 * Leaves users null.
	 */
	public CircleMemberUser() {
		super();
	}

	public CircleMemberPhone[] getUsers() {
		return users;
	}

	public void setUsers(CircleMemberPhone[] users) {
		this.users = users;
	}

}
