/*
 * Holds one row of an activity list: a lighter set of the fields ActivityDetailsBean carries plus
 * participants_count, with getters and setters that pass values through unchanged. For
 * advertisement rows type and content take other meanings, so type has to be checked before
 * content is read as text.
 */
package com.belrilor.ixuehao.activity.bean;

import java.io.Serializable;

/**
 * 活动列表的一行（search_fast 的 results）
 */
public class ActivityDetailsFastBean implements Serializable {
	/**
	 * Changing this fixed UID makes earlier serialized rows unreadable.
	 */
	private static final long serialVersionUID = 1L;
	private int id;// 活动ID
	private String name;// 活动名称
	private String school;// 学校
	private int status;// 状态（0即将开始 1正在进行 2已经结束）
	private String starter;// 发起人手机号
	private String poster;// 海报
	private String type;// 类型（广告行：hot、same、game）
	private String content;// 内容（游戏广告为对象ID）
	/**
	 * Equal-length yyyyMMdd strings sort in date order as plain strings.
	 */
	private String date;// 日期 yyyyMMdd
	private String time_start;// 开始时间 HHmm
	private String time_end;// 结束时间 HHmm
	/**
	 * Stored separately and not derived from participants.length, so the count and the array can
	 * disagree.
	 */
	private int participants_count;// 感兴趣人数
	/**
	 * Both arrays start empty instead of null, so a new row can be iterated without checks until a
	 * setter stores null.
	 */
	private ParticipantsBean[] participants = new ParticipantsBean[0];// 感兴趣的人
	private ParticipantsBean[] ambassadors = new ParticipantsBean[0];// 形象大使
	private int rank;// 排名
	private int support;// 赞助金额
	private int schedule_id;// 档期ID
	/**
	 * Null until set; setting schedule_id alone does not fill it.
	 */
	private ScheduleBean schedule;// 档期

	/**
	 * The only constructor: every field is filled through setters.
	 */
	public ActivityDetailsFastBean() {
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSchool() {
		return school;
	}

	public void setSchool(String school) {
		this.school = school;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getStarter() {
		return starter;
	}

	public void setStarter(String starter) {
		this.starter = starter;
	}

	public String getPoster() {
		return poster;
	}

	public void setPoster(String poster) {
		this.poster = poster;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getTime_start() {
		return time_start;
	}

	public void setTime_start(String time_start) {
		this.time_start = time_start;
	}

	public String getTime_end() {
		return time_end;
	}

	public void setTime_end(String time_end) {
		this.time_end = time_end;
	}

	public int getParticipants_count() {
		return participants_count;
	}

	public void setParticipants_count(int participants_count) {
		this.participants_count = participants_count;
	}

	/**
	 * Returns the stored array, not a copy.
	 */
	public ParticipantsBean[] getParticipants() {
		return participants;
	}

	public void setParticipants(ParticipantsBean[] participants) {
		this.participants = participants;
	}

	public ParticipantsBean[] getAmbassadors() {
		return ambassadors;
	}

	public void setAmbassadors(ParticipantsBean[] ambassadors) {
		this.ambassadors = ambassadors;
	}

	public int getRank() {
		return rank;
	}

	public void setRank(int rank) {
		this.rank = rank;
	}

	public int getSupport() {
		return support;
	}

	public void setSupport(int support) {
		this.support = support;
	}

	public int getSchedule_id() {
		return schedule_id;
	}

	public void setSchedule_id(int schedule_id) {
		this.schedule_id = schedule_id;
	}

	public ScheduleBean getSchedule() {
		return schedule;
	}

	public void setSchedule(ScheduleBean schedule) {
		this.schedule = schedule;
	}
}
