/*
 * Adds nothing to InterestEntity but its own serialVersionUID, so both expose the same fields.
 */
package com.belrilor.ixuehao.activity.bean;

import com.belrilor.ixuehao.me.entity.InterestEntity;

/**
 * 用户信息中的一个兴趣 {interest}：与 me.entity.InterestEntity 相同
 */
public class InterestThingsBean extends InterestEntity {
	private static final long serialVersionUID = 1L;
}
