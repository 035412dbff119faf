/*
 * Wraps a List of GameRequestBean entries in the field data, keeping the same reference passed to
 * the constructor or setter.
 */
package com.belrilor.ixuehao.activity.bean;

import java.io.Serializable;
import java.util.List;

public class GameRequestObject implements Serializable{
	private static final long serialVersionUID = -3397610887730804562L;
	private List<GameRequestBean> data;

	public GameRequestObject() {
	}

	public GameRequestObject(List<GameRequestBean> game_list_public) {
		super();
		this.data = game_list_public;
	}

	public List<GameRequestBean> getData() {
		return data;
	}

	public void setData(List<GameRequestBean> data) {
		this.data = data;
	}

	@Override
	public String toString() {
		// With the no-argument constructor data stays null and prints as data=null.
		return "GameRequestObject [data=" + data + "]";
	}

	
}
