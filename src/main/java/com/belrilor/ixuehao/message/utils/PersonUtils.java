/*
 * Keeps a set of selected person identifiers in SPUtils storage under one key, as a single
 * comma-joined string such as "a,b,". Every method except selected re-reads and re-parses that
 * string, so results always follow the stored value rather than a cached list. The instance is a
 * lazily created singleton.
 */
package com.belrilor.ixuehao.message.utils;

import android.content.Context;

import com.belrilor.ixuehao.utils.SPUtils;

import java.util.ArrayList;
import java.util.List;

public class PersonUtils {

	private static PersonUtils instance = null;

	private static String key = "select_person";

	private PersonUtils() {

	}

	public static PersonUtils getInstance() {
		if (instance == null) {
			synchronized (PersonUtils.class) {
				if (instance == null) {
					instance = new PersonUtils();
				}
			}
		}
		return instance;
	}

	/**
	 * Splits on commas, trims each piece and drops blanks. For example, "a, ,b," gives [a, b], and
	 * an empty stored string gives an empty list.
	 */
	public ArrayList<String> getSelectedList(Context context) {

		ArrayList<String> list = new ArrayList<String>();
		String str = (String) SPUtils.get(context, key, "");
		String[] strings = str.split(",");
		for (String string : strings) {
			if (!string.trim().isEmpty()) {
				list.add(string.trim());
			}
		}
		return list;
	}

	public boolean isSelected(Context context, String str) {
		List<String> strings = getSelectedList(context);

		// str must be non-null because it is trimmed before the lookup.
		return strings != null && strings.contains(str.trim()) ? true : false;
	}

	public void putSelect(Context context, String str) {
		List<String> strings = getSelectedList(context);
		// Existing entries are skipped, so each id is stored once. The new value is appended with
		// a trailing comma: "a," plus "b" becomes "a,b,".
		if (!strings.contains(str.trim())) {
			String source = (String) SPUtils.get(context, key, "");
			if (source != null) {
				StringBuffer stringBuffer = new StringBuffer(source);
				stringBuffer.append(str.trim()).append(",");
				SPUtils.put(context, key, stringBuffer.toString());
			}
		}
	}

	public void deleteSelect(Context context, String str) {
		List<String> strings = getSelectedList(context);
		if (strings != null) {
			// The list is rebuilt from the parsed entries and written back whole. Blank pieces in
			// the stored string disappear as a side effect.
			strings.remove(str.trim());
			StringBuffer stringBuffer = new StringBuffer("");
			for (String string : strings) {
				stringBuffer.append(string).append(",");
			}
			SPUtils.put(context, key, stringBuffer.toString());

		}
	}

	/**
	 * Checks only the caller's list, without reading storage. A null list or null str returns
	 * false.
	 */
	public boolean selected(Context context, List<String> list, String str) {
		return list != null && str != null && list.contains(str.trim()) ? true
				: false;
	}
	
	public void clear(Context context){
		// Storing an empty string makes getSelectedList return an empty list.
		SPUtils.put(context, key, "");
	}
}
