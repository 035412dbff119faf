/*
 * Data holder for the extra details carried in a SendMsgEntity: a flag, a user name and icon, an
 * invite type, a school, a phone and an ixuehao icon. Fields are public, so callers may use them
 * directly or through the getters and setters, which read and write the same fields with no
 * checks.
 */
package com.belrilor.ixuehao.login.entity;

public class ExtEntity {
	
	public boolean activity;
	public String username;
	public String usericon;
	public int invitetype;
	public String userschool;
	public String userphone;
	public String ixuehaoicon;
	
	
	
	
	public boolean isActivity() {
		return activity;
	}

	public void setActivity(boolean activity) {
		this.activity = activity;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getUsericon() {
		return usericon;
	}

	public void setUsericon(String usericon) {
		this.usericon = usericon;
	}

	public int getInvitetype() {
		return invitetype;
	}

	public void setInvitetype(int invitetype) {
		this.invitetype = invitetype;
	}

	public String getUserschool() {
		return userschool;
	}

	public void setUserschool(String userschool) {
		this.userschool = userschool;
	}

	

	public String getUserphone() {
		return userphone;
	}

	public void setUserphone(String userphone) {
		this.userphone = userphone;
	}

	public String getIxuehaoicon() {
		return ixuehaoicon;
	}

	public void setIxuehaoicon(String ixuehaoicon) {
		this.ixuehaoicon = ixuehaoicon;
	}

	/**
	 * Sets every field from the matching argument, in parameter order.
	 */
	public ExtEntity(boolean activity, String username, String usericon,
			int invitetype, String userschool, String userphone,
			String ixuehaoicon) {
		super();
		this.activity = activity;
		this.username = username;
		this.usericon = usericon;
		this.invitetype = invitetype;
		this.userschool = userschool;
		this.userphone = userphone;
		this.ixuehaoicon = ixuehaoicon;
	}

	/**
	 * Leaves activity false, invitetype 0 and every String null until set.
	 */
	public ExtEntity() {
		super();
	}
	
	
}
