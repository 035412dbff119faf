/*
 * Keeps, for each chat name, two lists of image addresses in shared preferences: remote URLs under
 * the trimmed name plus "_remote" and local paths under the trimmed name plus "_local". Each list
 * is stored as one string of entries that each end in a comma. The two lists are matched by
 * position, so entry i of one belongs with entry i of the other. putChatImage appends a pair,
 * deleteImage removes a pair and rewrites both strings, getIndex finds a position, and clear drops
 * both keys.
 */
package com.belrilor.ixuehao.message.utils;

import com.belrilor.ixuehao.base.BaseApplication;
import com.belrilor.ixuehao.utils.SPUtils;
import com.belrilor.ixuehao.widget.imagechooser.log.L;

import java.util.ArrayList;

/**
 * 聊天图片的帮助类
 * 
 */
public class ChatImageUtils {

	/**
	 * Created on first use by getInstance, which checks for null again inside the class lock so
	 * that racing first callers still end up with one instance.
	 */
	private static ChatImageUtils instance = null;
	/**
	 * Key suffixes: the name "alice" gives the keys "alice_local" and "alice_remote".
	 */
	private String LOCAL = "_local";
	private String REMOTE = "_remote";

	private ChatImageUtils() {
		super();
	}

	public static ChatImageUtils getInstance() {
		if (null == instance) {
			synchronized (ChatImageUtils.class) {
				if (null == instance) {
					instance = new ChatImageUtils();
				}
			}
		}
		return instance;
	}

	/**
	 * 获取一个人发送过的所有远程图片的地址
	 * @param name
	 * @return
	 */
	public ArrayList<String> getAllRemoteImages(String name){
		// A stored value such as "r1,r2," splits into "r1" and "r2". An unset key reads as "" and
		// splits into one empty entry, which the isEmpty check drops, so a new name yields an
		// empty list.
		String str = SPUtils.get(BaseApplication.getInstance(), name.trim()+REMOTE, "").toString();
		String[] strings = str.split(",");
		ArrayList<String> pathlists = new ArrayList<String>();
		for (int i = 0; i < strings.length; i++) {
			if (!strings[i].isEmpty()) {
				pathlists.add(strings[i]);
			}
		}

		return pathlists;
	}
			
	/**
	 * 获取一个人发送过的所有本地图片的路径
	 * @param name
	 * @return
	 */
	public ArrayList<String> getAllLocalImages(String name) {
		// Parses the local key the same way the remote list is parsed.
		String str = SPUtils.get(BaseApplication.getInstance(), name.trim()+LOCAL, "").toString();
		String[] strings = str.split(",");
		ArrayList<String> pathlists = new ArrayList<String>();
		for (int i = 0; i < strings.length; i++) {
			if (!strings[i].isEmpty()) {
				pathlists.add(strings[i]);
			}
		}
		return pathlists;

	}

	/**
	 * 根据图片的路径,获取图片在所有发送过图片中的索引
	 * @param name
	 * @param url
	 * @return
	 */
	public int getIndex(String name, String url) {
		String localStr = (String) SPUtils.get(BaseApplication.getInstance(), name.trim()+LOCAL, "");
		String remoteStr = (String) SPUtils.get(BaseApplication.getInstance(), name.trim()+REMOTE, "");
		int index = 0;
		// contains is only a substring test, so each loop confirms with an exact match after
		// trimming. The local list is searched first. If url is in neither list, or only matches
		// part of an entry, the result stays 0.
		if (localStr.contains(url)) {
			String[] strings = localStr.split(",");
			for (int i = 0; i < strings.length; i++) {
				if (strings[i].trim().equals(url)) {
					index = i;
					break;
				}
			}
		}else if(remoteStr.contains(url)){
			String[] strings = remoteStr.split(",");
			for (int i = 0; i < strings.length; i++) {
				if (strings[i].trim().equals(url)) {
					index = i;
					break;
				}
			}
		}
		return index;
	}

	/**
	 * 保存一个人消息中的图片的路径
	 * @param name
	 * @param remoteUrl
	 * @param localurl
	 */
	public void putChatImage(String name, String remoteUrl,String localurl) {
		L.i("name=="+ name+",remote=="+remoteUrl+",local=="+localurl);
		String mrs = (String) SPUtils.get(BaseApplication.getInstance(), name.trim()+REMOTE, "");
		String mls = (String) SPUtils.get(BaseApplication.getInstance(), name.trim()+LOCAL, "");
		if (mls == null) {
			mls ="";
		}
		
		if (mrs == null) {
			mrs ="";
		}
		
		// If either address is already stored, neither is added, which keeps both lists the same
		// length. A null remoteUrl skips its check, and append then writes the text "null" as its
		// entry.
		if ((remoteUrl != null && mrs.contains(remoteUrl))|| mls.contains(localurl)) {
			return;
		}
		StringBuffer strRemote = new StringBuffer();
		// Re-reads the stored string and appends "url,". Across two calls the value grows from ""
		// to "r1," and then "r1,r2,".
		strRemote.append(SPUtils.get(BaseApplication.getInstance(), name.trim()+REMOTE, ""));
		strRemote.append(remoteUrl).append(",");
		
		SPUtils.put(BaseApplication.getInstance(), name.trim()+REMOTE, strRemote.toString());
		
		StringBuffer strLocal = new StringBuffer();
		strLocal.append(SPUtils.get(BaseApplication.getInstance(), name.trim()+LOCAL, ""));
		strLocal.append(localurl).append(",");
		
		SPUtils.put(BaseApplication.getInstance(), name.trim()+LOCAL, strLocal.toString());
	}

	/**
	 * 删除一个人消息中的图片的路径
	 * @param name
	 * @param url
	 */
	public void deleteImage(String name, String url) {
		ArrayList<String> remotePathList = getAllRemoteImages(name);
		ArrayList<String> localPathList = getAllLocalImages(name);
		// Removes the first position where either the remote or the local entry equals url, from
		// both lists. For example, remote [r1,r2] and local [l1,l2] with url "l2" leave [r1] and
		// [l1], which are stored as "r1," and "l1,".
		for (int i = 0; i < remotePathList.size(); i++) {
			if (remotePathList.get(i).equals(url) || localPathList.get(i).equals(url)) {
				remotePathList.remove(i);
				localPathList.remove(i);
				break;
			}
		}
		StringBuffer strRemote = new StringBuffer();
		StringBuffer strLocal = new StringBuffer();
		for (int i = 0; i < localPathList.size(); i++) {
			strRemote.append(remotePathList.get(i)).append(",");
			strLocal.append(localPathList.get(i)).append(",");
		}
		SPUtils.put(BaseApplication.getInstance(), name.trim()+REMOTE, strRemote.toString());
		SPUtils.put(BaseApplication.getInstance(), name.trim()+LOCAL, strLocal.toString());

	}

	/**
	 * 清空聊天的记录
	 * @param name
	 */
	public void clear(String name) {
		// After removal, later reads fall back to the "" default and return empty lists.
		SPUtils.remove(BaseApplication.getInstance(), name.trim()+REMOTE);
		SPUtils.remove(BaseApplication.getInstance(), name.trim()+LOCAL);
	}
}
