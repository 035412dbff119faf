/*
 * Shows a standard OK/cancel dialog and keeps per-key string sets in preferences through SPUtils,
 * each stored as one comma-terminated string such as "a,b,". getValueToList splits that string and
 * drops empty pieces, and isSelect, putValue and deleteValue all start from that list.
 */
package com.belrilor.ixuehao.circle.utils;

import android.content.Context;
import android.content.DialogInterface;

import com.belrilor.ixuehao.utils.SPUtils;
import com.belrilor.ixuehao.widget.CustomDialog;

import java.util.ArrayList;

public class CommonUtils {
	
	
	/**
	 * 展示dialog的通用效果
	 * @param mcontext
	 * @param errMsg 错误消息
	 * @param positiveListener 确定按钮
	 * @param negativeListener 取消按钮
	 */
	public static void showDialog(Context mcontext,String errMsg,
			DialogInterface.OnClickListener positiveListener,
			DialogInterface.OnClickListener negativeListener){
		CustomDialog.Builder iBuilder = new CustomDialog.Builder(
				mcontext);
		iBuilder.setMessage(errMsg);
		iBuilder.setPositiveButton("确定", positiveListener);
		iBuilder.setNegativeButton("取消", negativeListener);
		iBuilder.create().show();
	}
	
	public static boolean isSelect(Context mContext,String key,String item){
		ArrayList<String> list = getValueToList(mContext, key);
		if(list == null || list.size() == 0){
			return false;
		}
		return list.contains(item);
	}
	
	public static void putValue(Context mContext,String key,Object item){
		ArrayList<String> list = getValueToList(mContext, key);
		// Duplicates are skipped; adding c to "a,b," stores "a,b,c,".
		if(list == null || list.contains(item)){
			return;
		}
		// Appends to the raw stored string rather than to the parsed list, and assumes the stored
		// value is a String.
		StringBuffer sb = new StringBuffer((String)getValue(mContext, key, ""));
		sb.append(item).append(",");
		SPUtils.put(mContext, key, sb.toString());
	}
	
	public static Object getValue(Context mContext,String key,Object defaultObject){
		return SPUtils.get(mContext, key, defaultObject);
		
	}
	public static void deleteValue(Context mContext,String key,String item){
		ArrayList<String> list = getValueToList(mContext, key);
		if(list == null || !list.contains(item)){
			return;
		}
		// Removes the first match and rewrites the whole string, so deleting b from "a,b,c,"
		// stores "a,c,".
		list.remove(item);
		StringBuffer sb = new StringBuffer();
		for (String item1 : list) {
			if((!item1.isEmpty())){
				sb.append(item1).append(",");
			}
		}
		SPUtils.put(mContext, key, sb.toString());
	}
	
	public static void remove(Context mContext,String key){
		SPUtils.remove(mContext, key);
	}
	
	private static ArrayList<String> getValueToList(Context mContext,String key){
		String string =  (String) getValue(mContext, key, "");
		ArrayList<String> list = new ArrayList<String>();
		// Splitting "a,b," gives a and b; an empty stored string gives a single empty piece, which
		// is dropped, so the list is never null.
		String[] temp = string.split(",");
		for (String item : temp) {
			if(!item.isEmpty()){
				list.add(item);
			}
		}
		return list;
	}

}
