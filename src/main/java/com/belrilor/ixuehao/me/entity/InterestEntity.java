/*
 * Serializable holder for a single interest string, reachable both through the public field and
 * through its getter and setter.
 */
package com.belrilor.ixuehao.me.entity;

import java.io.Serializable;

/**
 * 用户的一个兴趣 {"interest": ...}（用户信息中的 interest_things）
 */
public class InterestEntity implements Serializable {
	private static final long serialVersionUID = 1L;

	public String interest;

	public String getInterest() {
		return interest;
	}

	public void setInterest(String interest) {
		this.interest = interest;
	}
}
