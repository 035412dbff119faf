/*
 * Extends the friend-search profile with an integer mutual-follow value and its own private
 * interest_people array, which hides the inherited public field. The overridden accessors read and
 * write only this private copy.
 */
package com.belrilor.ixuehao.me.entity;

import com.belrilor.ixuehao.activity.bean.InterestPelpleBean;

import java.util.Arrays;

/**
 * 搜索用户信息，获取者相互关注关系
 */
public class SearchUserEntity extends SearchFriendEntity {
	private static final long serialVersionUID = -5354523775843333264L;
	
	public SearchUserEntity() {
		super();
	}

	public SearchUserEntity(InterestPelpleBean[] interest_people, int eachother) {
		super();
		this.interest_people = interest_people;
		this.eachother = eachother;
	}

	/** 感兴趣的联系人 */
	private InterestPelpleBean[] interest_people;
	/** 是否相互关注 */
	private int eachother;

	@Override
	public InterestPelpleBean[] getInterest_people() {
		return interest_people;
	}

	@Override
	public void setInterest_people(InterestPelpleBean[] interest_people) {
		this.interest_people = interest_people;
	}

	public int getEachother() {
		return eachother;
	}

	public void setEachother(int eachother) {
		this.eachother = eachother;
	}

	@Override
	public String toString() {
		// Prints only the two fields declared here; the inherited profile fields are left out.
		return "SearchUserEntity [interest_people=" + Arrays.toString(interest_people) + ", eachother=" + eachother
				+ "]";
	}

}
