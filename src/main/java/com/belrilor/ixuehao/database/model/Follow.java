/*
 * LitePal-mapped row with only String fields; extending DataSupport gives it the save, update and
 * query methods, so a setter changes only this object until one of those is called.
 */
package com.belrilor.ixuehao.database.model;

import org.litepal.crud.DataSupport;

/**
 * 好友关系（本地 LitePal 表）：from_phone 关注了 to_phone。
 */
public class Follow extends DataSupport {

	/**
	 * Primary key assigned by LitePal when the row is saved; there is no setter, so an unsaved
	 * instance reports 0.
	 */
	private int id;

	private String from_phone;

	private String to_phone;
	/** 版本（毫秒时间戳），新版本才覆盖旧记录 */
	private String version;
	/** Config.follow / Config.cancel */
	private String type;

	public int getId() {
		return id;
	}

	public String getFrom_phone() {
		return from_phone;
	}

	public void setFrom_phone(String from_phone) {
		this.from_phone = from_phone;
	}

	public String getTo_phone() {
		return to_phone;
	}

	public void setTo_phone(String to_phone) {
		this.to_phone = to_phone;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
