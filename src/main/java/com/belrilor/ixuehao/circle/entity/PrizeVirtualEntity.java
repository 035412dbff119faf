/*
 * Holds a virtual-prize claim as one memo string.
 */
package com.belrilor.ixuehao.circle.entity;

/**
 * 领取虚拟奖品的请求 {memo}
 */
public class PrizeVirtualEntity {

	private String memo;

	public PrizeVirtualEntity() {
	}

	public PrizeVirtualEntity(String memo) {
		this.memo = memo;
	}

	public String getMemo() {
		return memo;
	}

	public void setMemo(String memo) {
		this.memo = memo;
	}
}
