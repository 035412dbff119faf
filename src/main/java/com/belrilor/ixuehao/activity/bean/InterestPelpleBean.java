/*
 * Pairs a phone string with a boolean eachother flag as a Serializable value object, matching one
 * entry of the interest_people array sketched in the header comment.
 */
package com.belrilor.ixuehao.activity.bean;

import java.io.Serializable;

/* 
 * interest_people:[{
 * phone:phone,//手机号码
 * eachother:eachother//是否互相关注（true false）
 * }]
 * */
public class InterestPelpleBean implements Serializable {
	private static final long serialVersionUID = 5452092960808474976L;
	private String phone;
	/**
	 * Left unset, eachother defaults to false.
	 */
	private boolean eachother;

	public InterestPelpleBean() {
	}

	public InterestPelpleBean(String phone, boolean eachother) {
		super();
		this.phone = phone;
		this.eachother = eachother;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public boolean getEachother() {
		return eachother;
	}

	public void setEachother(boolean eachother) {
		this.eachother = eachother;
	}

	@Override
	public String toString() {
		// eachother prints as true or false, and a null phone prints as null.
		return "InterestPelpleBean [phone=" + phone + ", eachother=" + eachother
				+ "]";
	}

	
}
