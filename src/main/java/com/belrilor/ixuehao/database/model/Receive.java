/*
 * LitePal-mapped row that keeps one received message as its type string plus the raw payload text,
 * leaving any JSON parsing to the code that reads it.
 */
package com.belrilor.ixuehao.database.model;

import org.litepal.crud.DataSupport;

/**
 * 收到的透传消息（本地 LitePal 表）：type 为 Config.app_msg_*，payload 为内容 JSON。
 */
public class Receive extends DataSupport {

	private int id;

	private String type;

	private String payload;

	public int getId() {
		return id;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getPayload() {
		return payload;
	}

	public void setPayload(String payload) {
		this.payload = payload;
	}
}
