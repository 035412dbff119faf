/*
 * Holds one job evaluation that OtherUtils.postAppraisal serializes to JSON: the record id, the
 * user's phone and four evaluation strings. Its getters follow the field names, so fastjson writes
 * keys such as eval_hr that match those fields.
 */
package com.belrilor.ixuehao.other.bean;

import java.io.Serializable;

/**
 * HR测评的记录
 * 
 */
public class AppraisalBean implements Serializable{
	
	/**
	 * A fixed value keeps Java serialization compatible across builds as long as it stays
	 * unchanged.
	 */
	private static final long serialVersionUID = -2801332518058115665L;
	
	private long id;
	private String phone;
	private String evaluation;
	private String eval_position;
	private String eval_contact;
	private String eval_hr;
	
	/**
	 * Lets deserializers create an empty instance and fill it through the setters.
	 */
	public AppraisalBean(){
		
	}
	
	public AppraisalBean(long id, String phone, String evaluation,
			String eval_position, String eval_contact, String eval_hr) {
		super();
		this.id = id;
		this.phone = phone;
		this.evaluation = evaluation;
		this.eval_position = eval_position;
		this.eval_contact = eval_contact;
		this.eval_hr = eval_hr;
	}


	public long getId() {
		return id;
	}


	public void setId(long id) {
		this.id = id;
	}


	public String getPhone() {
		return phone;
	}


	public void setPhone(String phone) {
		this.phone = phone;
	}


	public String getEvaluation() {
		return evaluation;
	}


	public void setEvaluation(String evaluation) {
		this.evaluation = evaluation;
	}


	public String getEval_position() {
		return eval_position;
	}


	public void setEval_position(String eval_position) {
		this.eval_position = eval_position;
	}


	public String getEval_contact() {
		return eval_contact;
	}


	public void setEval_contact(String eval_contact) {
		this.eval_contact = eval_contact;
	}


	public String getEval_hr() {
		return eval_hr;
	}


	public void setEval_hr(String eval_hr) {
		this.eval_hr = eval_hr;
	}


	@Override
	public String toString() {
		return "AppraisalBean [id=" + id + ", phone=" + phone + ", evaluation="
				+ evaluation + ", eval_position=" + eval_position
				+ ", eval_contact=" + eval_contact + ", eval_hr=" + eval_hr
				+ "]";
	}

	
}
