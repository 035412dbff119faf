/*
 * Turns server JSON into user and activity objects. getfriend and getfriends each read one user
 * object, including its interest_things array (parsed by fastjson) and its interest_people array
 * (read entry by entry). getfriend returns the result in a one-element list and getfriends returns
 * it on its own. getAttend and getActivityList map each entry of a results array. If the input is
 * null, or a key is missing or has the wrong type, the method prints the exception and returns
 * null.
 */
package com.belrilor.ixuehao.me.json;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.belrilor.ixuehao.activity.bean.ActivityDetailsBean;
import com.belrilor.ixuehao.activity.bean.InterestPelpleBean;
import com.belrilor.ixuehao.me.entity.InterestEntity;
import com.belrilor.ixuehao.me.entity.SearchFriendEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonFriend {

	/**
	 * Shared by every call to getfriend, which replaces it with a new array sized to that call's
	 * interest_things before passing it to the entity.
	 */
	private static InterestEntity[] mEntities;
	
	/**
	 * 返回的是结果集合
	 */
	public static List<SearchFriendEntity> getfriend(JSONObject jsonObject,Context context) {
		List<SearchFriendEntity> list = new ArrayList<SearchFriendEntity>();
		try {
			// Every key below is required, because getString, getInt and getJSONArray throw on a
			// missing key. One absent field makes the method return null rather than a partial
			// entity.
			if (jsonObject != null) {
				
					String nickname = jsonObject.getString("nickname");
					String phone = jsonObject.getString("phone");
					String icon = jsonObject.getString("icon");
					String school = jsonObject.getString("school");
					int sex = jsonObject.getInt("sex");
					int jifen = jsonObject.getInt("jifen");
					int xuefen = jsonObject.getInt("xuefen");
					String birthday = jsonObject.getString("birthday");
					String sign = jsonObject.getString("sign");
					String qrcode = jsonObject.getString("qrcode");
					int fans_count = jsonObject.getInt("fans_count");
					String ixuehao = jsonObject.getString("ixuehao");
					JSONArray interest_things_jsonArray = jsonObject.getJSONArray("interest_things");
					// fastjson turns the array text into a list, which is then copied into an
					// array of the same length; three interests give a three-slot array.
					List<InterestEntity> interest_things_List=JSON.parseArray(interest_things_jsonArray.toString(), InterestEntity.class);
					mEntities = new InterestEntity[interest_things_List.size()];
					for (int k = 0; k < interest_things_List.size(); k++) {
						mEntities[k] = interest_things_List.get(k);
					}

					
					JSONArray interest_people_jsonArray = jsonObject.getJSONArray("interest_people");
					// Each interest_people entry must have a phone and a boolean eachother. An
					// array of two entries yields two beans, in the same order.
					InterestPelpleBean[] interestPelpleBeans = new InterestPelpleBean[interest_people_jsonArray.length()];
					 for(int z = 0; z < interest_people_jsonArray.length(); z++) {
						 JSONObject interestPelpleBean = null;
						 interestPelpleBean = interest_people_jsonArray.getJSONObject(z);
						 interestPelpleBeans[z] = new InterestPelpleBean();
						 interestPelpleBeans[z].setPhone(interestPelpleBean.getString("phone"));
						 interestPelpleBeans[z].setEachother(interestPelpleBean.getBoolean("eachother"));
					 }
				
				SearchFriendEntity entity = new SearchFriendEntity(nickname,phone,
						icon,school,sex,jifen,xuefen, birthday, sign,
						qrcode, fans_count, ixuehao,mEntities,interestPelpleBeans);
				// When parsing succeeds, the list holds exactly this one entity.
				list.add(entity);
				return list;
			} else {
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * 返回的是单个对象
	 */
	public static SearchFriendEntity getfriends(JSONObject jsonObject,Context context) {
		try {
			if (jsonObject != null) {
					String nickname = jsonObject.getString("nickname");
					String phone = jsonObject.getString("phone");
					String icon = jsonObject.getString("icon");
					String school = jsonObject.getString("school");
					int sex = jsonObject.getInt("sex");
					int jifen = jsonObject.getInt("jifen");
					int xuefen = jsonObject.getInt("xuefen");
					String birthday = jsonObject.getString("birthday");
					String sign = jsonObject.getString("sign");
					String qrcode = jsonObject.getString("qrcode");
					int fans_count = jsonObject.getInt("fans_count");
					String ixuehao = jsonObject.getString("ixuehao");
					JSONArray interest_things_jsonArray = jsonObject.getJSONArray("interest_things");
					List<InterestEntity> interest_things_List=JSON.parseArray(interest_things_jsonArray.toString(), InterestEntity.class);
					// Unlike getfriend, this method puts the interests into a local array that is
					// created fresh on each call.
					InterestEntity[] mEntitiesd = new InterestEntity[interest_things_List.size()];
					for (int k = 0; k < interest_things_List.size(); k++) {
						mEntitiesd[k] = interest_things_List.get(k);
					}
					
					JSONArray interest_people_jsonArray = jsonObject.getJSONArray("interest_people");
					InterestPelpleBean[] interestPelpleBeans = new InterestPelpleBean[interest_people_jsonArray.length()];
					 for(int z = 0; z < interest_people_jsonArray.length(); z++) {
						 JSONObject interestPelpleBean = null;
						 interestPelpleBean = interest_people_jsonArray.getJSONObject(z);
						 interestPelpleBeans[z] = new InterestPelpleBean();
						 interestPelpleBeans[z].setPhone(interestPelpleBean.getString("phone"));
						 interestPelpleBeans[z].setEachother(interestPelpleBean.getBoolean("eachother"));
					 }
				
				return new SearchFriendEntity(nickname,phone,
						icon,school,sex,jifen,xuefen, birthday, sign,
						qrcode, fans_count, ixuehao, mEntitiesd, interestPelpleBeans);
			} else {
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	/**
	 * 关注
	 */
	public static List<SearchFriendEntity> getAttend(JSONObject jsonObject,Context context) {
		// A null jsonObject falls through to return null rather than this empty list, while an
		// empty results array does return an empty list.
		List<SearchFriendEntity> list = new ArrayList<SearchFriendEntity>();  
		try {
			if (jsonObject != null) {
				JSONArray jsonArray = jsonObject.getJSONArray("results");
				//重复取值（循环)
				for (int i = 0; i < jsonArray.length(); i++) {
					// Only the twelve profile fields are read and set here; interest_things and
					// interest_people are left unset on these entities.
					SearchFriendEntity entity = new SearchFriendEntity();
					JSONObject jo = jsonArray.getJSONObject(i);

					String nickname = jo.getString("nickname");
					entity.setNickname(nickname);
					String phone = jo.getString("phone");
					entity.setPhone(phone);
					String icon = jo.getString("icon");
					entity.setIcon(icon);
					String school = jo.getString("school");
					entity.setSchool(school);
					int sex = jo.getInt("sex");
					entity.setSex(sex);
					int jifen = jo.getInt("jifen");
					entity.setJifen(jifen);
					int xuefen = jo.getInt("xuefen");
					entity.setXuefen(xuefen);
					String birthday = jo.getString("birthday");
					entity.setBirthday(birthday);
					String sign = jo.getString("sign");
					entity.setSign(sign);
					String qrcode = jo.getString("qrcode");
					entity.setQrcode(qrcode);
					int fans_count = jo.getInt("fans_count");
					entity.setFans_count(fans_count);
					String ixuehao = jo.getString("ixuehao");
					entity.setIxuehao(ixuehao);
					list.add(entity);
				}
				return list;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}
	
	/**
	 * 活动
	 */
	public static List<ActivityDetailsBean> getActivityList(JSONObject jsonObject) {
		List<ActivityDetailsBean> list = new ArrayList<ActivityDetailsBean>();
		try {
			if (jsonObject != null) {
				// Each results entry must supply id, name, status, school and poster. Only
				// JSONException is caught here, and any failure returns null, discarding the
				// entries already parsed.
				JSONArray jsonArray = jsonObject.getJSONArray("results");
				// 重复取值（循环)
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jo = jsonArray.getJSONObject(i);
					int id = jo.getInt("id");
					String name = jo.getString("name");
					int status = jo.getInt("status");
					String school = jo.getString("school");
					String poster = jo.getString("poster");
					ActivityDetailsBean entity = new ActivityDetailsBean(id, name, status,
							school,poster);
					list.add(entity);
				}
				return list;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
}
