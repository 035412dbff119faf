/*
 * Request body for checking users: a map from phone number to local version, kept as the
 * constructor received it and returned as is.
 */
package com.belrilor.ixuehao.activity.cmd;

import java.util.Map;

/**
 * 核对用户的请求体: {"users": {手机号: 本地版本号}}
 */
public class CheckUser {

    private Map<String, String> users;

    public CheckUser(Map<String, String> users) {
        this.users = users;
    }

    public Map<String, String> getUsers() {
        return users;
    }
}
