/*
 * Builds the contact map from the local user rows, putting a fresh, empty User under each row's
 * usermd value.
 */
package com.belrilor.ixuehao.message.db;

import android.content.Context;

import com.belrilor.ixuehao.me.dao.impl.UserDaoImpl;
import com.belrilor.ixuehao.me.model.UserSqlEntity;
import com.belrilor.ixuehao.message.entity.User;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 联系人：本地 myuser 表里聊过天的用户，以聊天id（手机号的md5）为键。
 */
public class UserDao {

	private UserDaoImpl userDao;

	public UserDao(Context context) {
		userDao = new UserDaoImpl(context);
	}

	public Map<String, User> getContactList() {
		Map<String, User> users = new HashMap<String, User>();
		List<UserSqlEntity> list = userDao.find();
		// A null result yields an empty map; rows sharing one usermd collapse into a single entry.
		if (list != null) {
			for (UserSqlEntity entity : list) {
				users.put(entity.getUsermd(), new User());
			}
		}
		return users;
	}
}
