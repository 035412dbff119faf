package com.belrilor.ixuehao.activity.bean;

/**
 * 变更活动的请求体（PUT /activity/{id}，带活动群聊ID）
 */
public class ChangeActivityBean {
	private String phone;// 发起人手机号
	private String name;// 活动名称
	private String date;// 日期 yyyyMMdd
	private String time_start;// 开始时间 HHmm
	private String time_end;// 结束时间 HHmm
	private String address;// 地址
	private String province;// 省
	private String city;// 市
	private String school;// 学校
	private String type;// 类型
	private int need_fee;// 是否收费
	private int schedule_id;// 档期ID
	private String content;// 详情
	private String poster;// 海报
	private int budget;// 预算
	private String latitude;// 纬度
	private String longtitude;// 经度
	private String chat_id;// 活动群聊ID

	public ChangeActivityBean() {
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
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

	public String getSchool() {
		return school;
	}

	public void setSchool(String school) {
		this.school = school;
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

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getPoster() {
		return poster;
	}

	public void setPoster(String poster) {
		this.poster = poster;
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
}
