/*
 * Four public String fields filled by one constructor. Declaring that constructor removes the
 * implicit no-argument one.
 */
package com.belrilor.ixuehao.circle.entity;

/**
 * 我的圈子实体类
 */
public class MyCircleEntity {
	public String myCircleName;
	public String myCircleMark;
	public String myCirclePeople;
	public String myCircleTheme;

	public MyCircleEntity(String myCircleName, String myCircleMark, String myCirclePeople, String myCircleTheme) {
		super();
		this.myCircleName = myCircleName;
		this.myCircleMark = myCircleMark;
		this.myCirclePeople = myCirclePeople;
		this.myCircleTheme = myCircleTheme;
	}

}
