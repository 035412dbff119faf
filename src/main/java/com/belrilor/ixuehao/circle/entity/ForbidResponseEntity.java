/*
 * A Serializable holder for a list of ForbigStatusEntity. The list reference is stored as passed.
 */
package com.belrilor.ixuehao.circle.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 添加用户禁言  响应
 * 
 *
 */
public class ForbidResponseEntity  implements Serializable {
	private static final long serialVersionUID = 8910220872918593481L;
	private List<ForbigStatusEntity> users;

	/**
	 * Leaves users null until setUsers is called.
	 */
	public ForbidResponseEntity() {
		super();
	}

	public ForbidResponseEntity(List<ForbigStatusEntity> users) {
		super();
		this.users = users;
	}

	public List<ForbigStatusEntity> getUsers() {
		return users;
	}

	public void setUsers(List<ForbigStatusEntity> users) {
		this.users = users;
	}

}
