package com.belrilor.ixuehao.message.entity;

import java.io.Serializable;

/**
 * Serializable holder for one chat payload. Fields are public and also have accessors, so a direct
 * field write and a setter change the same state.
 */
public class SendMessageEntity implements Serializable {

	/**
	 * Keep this value fixed. Changing it makes instances serialized earlier fail to deserialize
	 * with InvalidClassException.
	 */
	private static final long serialVersionUID = 9191167037518084907L;

	public String messageBoby;// 消息体

	public String poster;// 发送消息的人

	public int activityid;// 邀请活动的id

	public boolean activity;// 是否是邀请活动

	public String activitystart;// 活动开始日期

	public int invitetype;// 0,普通邀请。1，所有人邀请

	public String usericon;// 发送邀请的头像

	public String username;// 发送邀请的用户名

	public String userschool;// 发送邀请的学校

	public String userphone;// 发送邀请的电话

	public String receuser;// 接受邀请的人
	
	public boolean isGroup;// 是否是群

	public int topicsID;// 话题id

	public int circleID;// 版块id

	public String zoneTitle;// 校园空间

	public String topicsicon;// 话题icon

	public String postsicon;// 贴子的icon

	public int postsid;// 贴子的id

	public String url;// 贴子链接 或 h5页面地址 ,分享地址

	public String title;// 分享的东西的 名字

	public String share;// 分享 或者 贴子的内容

	public String pic;// 分享的图片地址

	public String id;
	
	/**
	 * Leaves int fields at 0, booleans false and Strings null until they are set by setters or
	 * field writes.
	 */
	public SendMessageEntity() {
	}

	/**
	 * Arguments are positional and follow field declaration order. Neighbours of the same type
	 * compile silently if swapped, such as topicsID/circleID or the usericon…receuser Strings.
	 */
	public SendMessageEntity(String messageBoby, String poster, int activityid,
			boolean activity, String activitystart, int invitetype,
			String usericon, String username, String userschool,
			String userphone, String receuser,boolean isGroup,
			int topicsID, int circleID, String zoneTitle, String topicsicon,
			String postsicon, int postsid, String url, String title,
			String share, String pic,String id) {
		super();
		this.messageBoby = messageBoby;
		this.poster = poster;
		this.activityid = activityid;
		this.activity = activity;
		this.activitystart = activitystart;
		this.invitetype = invitetype;
		this.usericon = usericon;
		this.username = username;
		this.userschool = userschool;
		this.userphone = userphone;
		this.receuser = receuser;
		this.isGroup = isGroup;
		this.topicsID = topicsID;
		this.circleID = circleID;
		this.zoneTitle = zoneTitle;
		this.topicsicon = topicsicon;
		this.postsicon = postsicon;
		this.postsid = postsid;
		this.url = url;
		this.title = title;
		this.share = share;
		this.pic = pic;
		this.id = id;
	}

	/**
	 * @return messageBoby
	 */
	public String getMessageBoby() {
		return messageBoby;
	}

	/**
	 * @param messageBoby
	 *            the messageBoby to set
	 */
	public void setMessageBoby(String messageBoby) {
		this.messageBoby = messageBoby;
	}

	/**
	 * @return poster
	 */
	public String getPoster() {
		return poster;
	}

	/**
	 * @param poster
	 *            the poster to set
	 */
	public void setPoster(String poster) {
		this.poster = poster;
	}

	/**
	 * @return activityid
	 */
	public int getActivityid() {
		return activityid;
	}

	/**
	 * @param activityid
	 *            the activityid to set
	 */
	public void setActivityid(int activityid) {
		this.activityid = activityid;
	}

	/**
	 * @return activity
	 */
	public boolean isActivity() {
		return activity;
	}

	/**
	 * @param activity
	 *            the activity to set
	 */
	public void setActivity(boolean activity) {
		this.activity = activity;
	}

	/**
	 * @return activitystart
	 */
	public String getActivitystart() {
		return activitystart;
	}

	/**
	 * @param activitystart
	 *            the activitystart to set
	 */
	public void setActivitystart(String activitystart) {
		this.activitystart = activitystart;
	}

	/**
	 * @return invitetype
	 */
	public int getInvitetype() {
		return invitetype;
	}

	/**
	 * @param invitetype
	 *            the invitetype to set
	 */
	public void setInvitetype(int invitetype) {
		this.invitetype = invitetype;
	}

	/**
	 * @return usericon
	 */
	public String getUsericon() {
		return usericon;
	}

	/**
	 * @param usericon
	 *            the usericon to set
	 */
	public void setUsericon(String usericon) {
		this.usericon = usericon;
	}

	/**
	 * @return username
	 */
	public String getUsername() {
		return username;
	}

	/**
	 * @param username
	 *            the username to set
	 */
	public void setUsername(String username) {
		this.username = username;
	}

	/**
	 * @return userschool
	 */
	public String getUserschool() {
		return userschool;
	}

	/**
	 * @param userschool
	 *            the userschool to set
	 */
	public void setUserschool(String userschool) {
		this.userschool = userschool;
	}

	/**
	 * @return userphone
	 */
	public String getUserphone() {
		return userphone;
	}

	/**
	 * @param userphone
	 *            the userphone to set
	 */
	public void setUserphone(String userphone) {
		this.userphone = userphone;
	}

	/**
	 * @return receuser
	 */
	public String getReceuser() {
		return receuser;
	}

	/**
	 * @param receuser
	 *            the receuser to set
	 */
	public void setReceuser(String receuser) {
		this.receuser = receuser;
	}

	/**
	 * Named for a boolean JavaBean property "group", so tools reading properties see "group" while
	 * tools reading fields see "isGroup".
	 */
	public boolean isGroup() {
		return isGroup;
	}

	public void setGroup(boolean isGroup) {
		this.isGroup = isGroup;
	}

	/**
	 * @return topicsID
	 */
	public int getTopicsID() {
		return topicsID;
	}

	/**
	 * @param topicsID
	 *            the topicsID to set
	 */
	public void setTopicsID(int topicsID) {
		this.topicsID = topicsID;
	}

	/**
	 * @return circleID
	 */
	public int getCircleID() {
		return circleID;
	}

	/**
	 * @param circleID
	 *            the circleID to set
	 */
	public void setCircleID(int circleID) {
		this.circleID = circleID;
	}

	/**
	 * @return zoneTitle
	 */
	public String getZoneTitle() {
		return zoneTitle;
	}

	/**
	 * @param zoneTitle
	 *            the zoneTitle to set
	 */
	public void setZoneTitle(String zoneTitle) {
		this.zoneTitle = zoneTitle;
	}

	/**
	 * @return topicsicon
	 */
	public String getTopicsicon() {
		return topicsicon;
	}

	/**
	 * @param topicsicon
	 *            the topicsicon to set
	 */
	public void setTopicsicon(String topicsicon) {
		this.topicsicon = topicsicon;
	}

	/**
	 * @return postsicon
	 */
	public String getPostsicon() {
		return postsicon;
	}

	/**
	 * @param postsicon
	 *            the postsicon to set
	 */
	public void setPostsicon(String postsicon) {
		this.postsicon = postsicon;
	}

	/**
	 * @return postsid
	 */
	public int getPostsid() {
		return postsid;
	}

	/**
	 * @param postsid
	 *            the postsid to set
	 */
	public void setPostsid(int postsid) {
		this.postsid = postsid;
	}

	/**
	 * @return url
	 */
	public String getUrl() {
		return url;
	}

	/**
	 * @param url
	 *            the url to set
	 */
	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * @return title
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * @param title
	 *            the title to set
	 */
	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * @return share
	 */
	public String getShare() {
		return share;
	}

	/**
	 * @param share
	 *            the share to set
	 */
	public void setShare(String share) {
		this.share = share;
	}

	/**
	 * @return pic
	 */
	public String getPic() {
		return pic;
	}

	/**
	 * @param pic
	 *            the pic to set
	 */
	public void setPic(String pic) {
		this.pic = pic;
	}

	/**
	 * @return id
	 */
	public String getId() {
		return id;
	}

	/**
	 * @param id the id to set
	 */
	public void setId(String id) {
		this.id = id;
	}

	@Override
	public String toString() {
		// id is not part of this string.
		return "SendMessageEntity [messageBoby=" + messageBoby + ", poster="
				+ poster + ", activityid=" + activityid + ", activity="
				+ activity + ", activitystart=" + activitystart
				+ ", invitetype=" + invitetype + ", usericon=" + usericon
				+ ", username=" + username + ", userschool=" + userschool
				+ ", userphone=" + userphone + ", receuser=" + receuser + ", isGroup="+isGroup
				+ ", topicsID=" + topicsID + ", circleID=" + circleID
				+ ", zoneTitle=" + zoneTitle + ", topicsicon=" + topicsicon
				+ ", postsicon=" + postsicon + ", postsid=" + postsid
				+ ", url=" + url + ", title=" + title + ", share=" + share
				+ ", pic=" + pic + "]";
	}

}
