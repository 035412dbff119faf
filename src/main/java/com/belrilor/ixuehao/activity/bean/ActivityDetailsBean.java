/*
 * Holds one activity's full details as a serializable bean: scalar fields for the activity, its
 * time, place, fee and codes, a nested ScheduleBean, and three arrays for ambassadors, interested
 * people and photos. Every getter and setter passes its value through with no check or conversion.
 * The nested ScheduleBean and PicsBean types are themselves Serializable, so they travel with the
 * bean when it is serialized.
 */
package com.belrilor.ixuehao.activity.bean;

import java.io.Serializable;

/**
 * 活动详情（GET /activity/{id} 的应答）
 */
public class ActivityDetailsBean implements Serializable {
	/**
	 * Fixed at 1L: a serialized instance can only be read back by a class with the same UID, so
	 * changing it breaks instances written earlier.
	 */
	private static final long serialVersionUID = 1L;
	private int id;// 活动ID
	private String name;// 活动名称
	/**
	 * An absent status reads as 0, the first listed state, because int fields default to 0.
	 */
	private int status;// 状态（0即将开始 1正在进行 2已经结束）
	private String school;// 学校
	private String poster;// 海报
	private String starter;// 发起人手机号
	/**
	 * Dates and times are fixed-width digit strings, so for equal widths plain string comparison
	 * gives time order without parsing.
	 */
	private String date;// 日期 yyyyMMdd
	private String time_start;// 开始时间 HHmm
	private String time_end;// 结束时间 HHmm
	private String address;// 地址
	private String province;// 省
	private String city;// 市
	private String type;// 类型
	private int need_fee;// 是否收费
	private int schedule_id;// 档期ID
	/**
	 * Null unless set; schedule_id is set separately, so the two are not kept in step by this
	 * class.
	 */
	private ScheduleBean schedule;// 档期
	private String content;// 详情
	private int budget;// 预算
	private String latitude;// 纬度
	private String longtitude;// 经度
	private String chat_id;// 活动群聊ID
	private int rank;// 排名
	private int support;// 赞助金额
	private String invite_code;// 邀请码
	private String special_invite_code;// 形象大使邀请码
	/**
	 * The three arrays start empty rather than null, so a bean whose array setters are never
	 * called can be looped over directly; a setter given null still stores null.
	 */
	private ParticipantsBean[] ambassadors = new ParticipantsBean[0];// 形象大使
	private ParticipantsBean[] participants = new ParticipantsBean[0];// 感兴趣的人
	private PicsBean[] pics = new PicsBean[0];// 活动照片

	public ActivityDetailsBean() {
	}

	/**
	 * Fills only the summary fields; the rest keep their defaults: null strings, 0 ints, null
	 * schedule and empty arrays.
	 */
	public ActivityDetailsBean(int id, String name, int status, String school, String poster) {
		this.id = id;
		this.name = name;
		this.status = status;
		this.school = school;
		this.poster = poster;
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

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getSchool() {
		return school;
	}

	public void setSchool(String school) {
		this.school = school;
	}

	public String getPoster() {
		return poster;
	}

	public void setPoster(String poster) {
		this.poster = poster;
	}

	public String getStarter() {
		return starter;
	}

	public void setStarter(String starter) {
		this.starter = starter;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	/**
	 * Accessor names copy the snake_case field names, so a binder that derives property names from
	 * accessors sees keys such as time_start and need_fee; renaming a method renames its key.
	 */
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

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public int getNeed_fee() {
		return need_fee;
	}

	public void setNeed_fee(int need_fee) {
		this.need_fee = need_fee;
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

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getBudget() {
		return budget;
	}

	public void setBudget(int budget) {
		this.budget = budget;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getLongtitude() {
		return longtitude;
	}

	public void setLongtitude(String longtitude) {
		this.longtitude = longtitude;
	}

	public String getChat_id() {
		return chat_id;
	}

	public void setChat_id(String chat_id) {
		this.chat_id = chat_id;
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

	public String getInvite_code() {
		return invite_code;
	}

	public void setInvite_code(String invite_code) {
		this.invite_code = invite_code;
	}

	public String getSpecial_invite_code() {
		return special_invite_code;
	}

	public void setSpecial_invite_code(String special_invite_code) {
		this.special_invite_code = special_invite_code;
	}

	/**
	 * Returns the stored array itself, not a copy, so writing into its elements changes this bean.
	 */
	public ParticipantsBean[] getAmbassadors() {
		return ambassadors;
	}

	public void setAmbassadors(ParticipantsBean[] ambassadors) {
		this.ambassadors = ambassadors;
	}

	public ParticipantsBean[] getParticipants() {
		return participants;
	}

	public void setParticipants(ParticipantsBean[] participants) {
		this.participants = participants;
	}

	public PicsBean[] getPics() {
		return pics;
	}

	public void setPics(PicsBean[] pics) {
		this.pics = pics;
	}
}
