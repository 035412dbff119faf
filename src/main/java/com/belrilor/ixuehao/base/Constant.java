/*
 * Holds fixed ids for the new-friends and group entries of the message list.
 */
package com.belrilor.ixuehao.base;

public class Constant {
    /** 新的朋友邀请消息item的ID */
    public static final String NEW_FRIENDS_USERNAME = "item_new_friends";
    /** 群聊消息item的ID */
    public static final String GROUP_USERNAME = "item_groups";
}
