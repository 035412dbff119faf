/*
 * String keys for prize types: no prize, phone credit, virtual item, cash and physical goods, each
 * compared by its literal value.
 */
package com.belrilor.ixuehao.circle.listener;

public interface IPrizeConstants {

	/**
	 * 奖品类型：未中奖
	 */
	public static final String THANKS = "thanks";
	
	/**
	 * 奖品类型：话费
	 */
	public static final String PHONE = "phone";
	
	/**
	 * 奖品类型：虚拟物品
	 */
	public static final String VIRTUAL = "virtual";
	
	/**
	 * 奖品类型：现金
	 */
	public static final String CASH = "cash";
	
	/**
	 * 奖品类型：实物
	 */
	public static final String GOODS = "goods";
}
