/*
 * Carries every release field plus chat_id, so an update body differs from a release body by this
 * one key.
 */
package com.belrilor.ixuehao.activity.bean;

/**
 * 变更活动的请求体（PUT /activity/{id}）：发布活动的字段，带活动群聊ID
 */
public class ChangeActivityBean extends ReleaseActivityBean {
	private static final long serialVersionUID = 1L;
	private String chat_id;// 活动群聊ID

	public String getChat_id() {
		return chat_id;
	}

	public void setChat_id(String chat_id) {
		this.chat_id = chat_id;
	}
}
