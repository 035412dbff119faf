/*
 * Two static arrays paired by index; they must keep the same length and order, or a province would
 * map to another province's schools.
 */
package com.belrilor.ixuehao.login.utils;

/**
 * 省份与其学校: CITIES[i] 是 PROVINCES[i] 的学校 (与服务端的学校数据一致)
 */
public class AddressData {

	public static final String[] PROVINCES = { "北京市", "上海市", "广东省", "湖北省" };

	public static final String[][] CITIES = {
			{ "清华大学", "北京大学", "中国人民大学" },
			{ "复旦大学", "同济大学" },
			{ "中山大学", "华南理工大学", "深圳大学" },
			{ "武汉大学", "华中科技大学" } };
}
