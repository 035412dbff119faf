/*
 * Pairs a phone string with an int isAmbassador flag, matching one entry of the member array in
 * the header comment.
 */
package com.belrilor.ixuehao.activity.bean;

import java.io.Serializable;

/* 
 * member:[{
 * phone:phone,//手机号码
 * isAmbassador:isAmbassador,//是否是校园大使
 * }]
 * */
@SuppressWarnings("serial")
public class ParticipantsBean implements Serializable {
	private String phone;// 手机号码;
	/**
	 * Only 0 and 1 carry meaning per the field comment, yet the setter stores any int unchecked,
	 * and the default is 0.
	 */
	private int isAmbassador;// 是否是校园大使（0不是校园大使 1是）;

	public ParticipantsBean() {
	}

	public ParticipantsBean(String phone, int isAmbassador) {
		super();
		this.phone = phone;
		this.isAmbassador = isAmbassador;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone =phone;
	}

	public int getIsAmbassador() {
		return isAmbassador;
	}

	public void setIsAmbassador(int isAmbassador) {
		this.isAmbassador = isAmbassador;
	}

	@Override
	public String toString() {
		return "ParticipantsBean [phone=" + phone + ", isAmbassador="
				+ isAmbassador + "]";
	}

	
}
