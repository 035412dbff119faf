/*
 * Mutable holder for four private strings and an int type, each reached only through its getter
 * and setter. With only the implicit constructor, every string starts as null and type starts as
 * 0. Unlike the Serializable entities beside it, it cannot be stored in a Bundle with
 * putSerializable.
 */
package com.belrilor.ixuehao.circle.entity;

public class ThemeCommEntity {
	private String comm_item_name;
	private String comm_item_content;
	private String comm_item_to;
	private String comm_item_speak;
	private int type;

	public String getComm_item_speak() {
		return comm_item_speak;
	}

	public void setComm_item_speak(String comm_item_speak) {
		this.comm_item_speak = comm_item_speak;
	}

	public String getComm_item_to() {
		return comm_item_to;
	}

	public void setComm_item_to(String comm_item_to) {
		this.comm_item_to = comm_item_to;
	}

	public String getComm_item_content() {
		return comm_item_content;
	}

	public void setComm_item_content(String comm_item_content) {
		this.comm_item_content = comm_item_content;
	}

	public String getComm_item_name() {
		return comm_item_name;
	}

	public void setComm_item_name(String comm_item_name) {
		this.comm_item_name = comm_item_name;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

}
