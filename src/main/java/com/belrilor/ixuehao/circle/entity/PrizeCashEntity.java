/*
 * Holds a cash-prize claim: card number, bank, name and phone, with no format checks.
 */
package com.belrilor.ixuehao.circle.entity;

/**
 * 领取现金的请求 {card, bank, name, phone}
 */
public class PrizeCashEntity {

	private String card;
	private String bank;
	private String name;
	private String phone;

	public PrizeCashEntity() {
	}

	/**
	 * Argument order is card, bank, name, phone; all four are strings, so swapped arguments still
	 * compile.
	 */
	public PrizeCashEntity(String card, String bank, String name, String phone) {
		this.card = card;
		this.bank = bank;
		this.name = name;
		this.phone = phone;
	}

	public String getCard() {
		return card;
	}

	public void setCard(String card) {
		this.card = card;
	}

	public String getBank() {
		return bank;
	}

	public void setBank(String bank) {
		this.bank = bank;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}
}
