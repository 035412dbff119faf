/*
 * A Serializable holder for a list of ForbidEntity. The list reference is stored as passed.
 */
package com.belrilor.ixuehao.circle.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 添加用户禁言  请求
 *
 */
public class ForbidRequestEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	private List<ForbidEntity> users;

	/**
	 * Leaves users null until setUsers is called.
	 */
	public ForbidRequestEntity() {
		super();
	}

	public ForbidRequestEntity(List<ForbidEntity> users) {
		super();
		this.users = users;
	}

	public List<ForbidEntity> getUsers() {
		return users;
	}

	public void setUsers(List<ForbidEntity> users) {
		this.users = users;
	}

}
