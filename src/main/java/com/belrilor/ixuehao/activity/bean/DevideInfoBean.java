/*
 * Carries eight device and app description strings as a Serializable value object. The full
 * constructor can set them all at once; otherwise use the no-argument constructor and then the
 * setters one by one. toString lists every field in declaration order.
 */
package com.belrilor.ixuehao.activity.bean;

import java.io.Serializable;

/* 
 * 设备信息
 * devide_info:{
 * imei:imei,//手机noid
 * os_ver:os_ver,//操作系统版本
 * type:type,//手机类型
 * resolution:resolution,//像素.点数
 * brand:brand,//手机品牌
 * model:model,//手机型号
 * mac:mac,//手机mac地址
 * app_ver:app_ver //应用版本
 * }
 * */

public class DevideInfoBean implements Serializable {
	/**
	 * A fixed serialVersionUID keeps instances written earlier readable after edits to the class,
	 * as long as the field layout stays compatible.
	 */
	private static final long serialVersionUID = -1060547130542840647L;
	/**
	 * Field names match the keys in the header comment, and accessor names such as getOs_ver and
	 * getApp_ver keep the underscore.
	 */
	private String imei;
	private String os_ver;
	private String type;
	private String resolution;
	private String brand;
	private String model;
	private String mac;
	private String app_ver;

	public DevideInfoBean() {
	}

	/**
	 * Arguments are assigned by position in field order. Because all eight are Strings, swapping
	 * two of them, for example brand and model, still compiles and silently stores each in the
	 * other's field.
	 */
	public DevideInfoBean(String imei, String os_ver, String type,
			String resolution, String brand, String model, String mac,
			String app_ver) {
		super();
		this.imei = imei;
		this.os_ver = os_ver;
		this.type = type;
		this.resolution = resolution;
		this.brand = brand;
		this.model = model;
		this.mac = mac;
		this.app_ver = app_ver;
	}

	public String getImei() {
		return imei;
	}

	public void setImei(String imei) {
		this.imei = imei;
	}

	public String getOs_ver() {
		return os_ver;
	}

	public void setOs_ver(String os_ver) {
		this.os_ver = os_ver;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getResolution() {
		return resolution;
	}

	public void setResolution(String resolution) {
		this.resolution = resolution;
	}

	public String getBrand() {
		return brand;
	}

	public void setBrand(String brand) {
		this.brand = brand;
	}

	public String getModel() {
		return model;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public String getMac() {
		return mac;
	}

	public void setMac(String mac) {
		this.mac = mac;
	}

	public String getApp_ver() {
		return app_ver;
	}

	public void setApp_ver(String app_ver) {
		this.app_ver = app_ver;
	}

	@Override
	public String toString() {
		// Null fields print as null rather than being skipped.
		return "DevideInfoBean [imei=" + imei + ", os_ver=" + os_ver
				+ ", type=" + type + ", resolution=" + resolution + ", brand="
				+ brand + ", model=" + model + ", mac=" + mac + ", app_ver="
				+ app_ver + "]";
	}

}
