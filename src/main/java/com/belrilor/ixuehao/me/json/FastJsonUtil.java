/*
 * Parses JSON text with fastjson into either a list of a given class or a single instance,
 * printing any exception. On an exception, getGroup returns an empty list and gett returns null.
 */
package com.belrilor.ixuehao.me.json;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.List;

public class FastJsonUtil {
	/**
	 * 获取对象集合
	 */
	public static <T> List<T> getGroup(String json,Class<T> clss){
		List<T> list = new ArrayList<T>();
		try {
			list = JSON.parseArray(json, clss);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return list;
	}
	
	/**
	 * 获取单个对象
	 */
	public static <T> T gett(String json,Class<T> cla){
		T t = null;
		try {
			t = JSON.parseObject(json, cla);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return t;
	}
}
