package com.belrilor.ixuehao.message.entity;

/**
 * 聊天联系人（BaseApplication 的联系人表以聊天id为键保存）。
 */
public class User {
}
