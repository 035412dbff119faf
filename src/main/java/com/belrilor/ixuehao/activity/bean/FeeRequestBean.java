/*
 * Wraps a List of FeeBean records in the field consume. The list is stored by reference, so later
 * changes the caller makes to it show through getConsume.
 */
package com.belrilor.ixuehao.activity.bean;

import java.io.Serializable;
import java.util.List;

/* 广告消费记录
 * consume:[]
 * {
 * id:id,//广告的ID*
 * face:face,//广告花费,同eface*
 * clicks:clicks,//点击次数*
 * displays:displays//展示次数*
 * 
 * }
 * */
public class FeeRequestBean implements Serializable{
	private static final long serialVersionUID = -7708499670015552641L;
	private List<FeeBean> consume;

	public FeeRequestBean() {
	}

	public FeeRequestBean(List<FeeBean> consume) {
		super();
		this.consume = consume;
	}

	public List<FeeBean> getConsume() {
		return consume;
	}

	public void setConsume(List<FeeBean> consume) {
		this.consume = consume;
	}

	@Override
	public String toString() {
		// String concatenation prints a null list as consume=null and otherwise uses the list's
		// own toString.
		return "FeeRequestBean [consume=" + consume + "]";
	}

	
}
