/*
 * Plain holder of eight public values, all set by the constructor and read directly.
 */
package com.belrilor.ixuehao.circle.adapter;

public class CircleEntity {
	public String tu;
	public String name;
	public String title;
	public String jing;
	public String time;
	public int zan;
	public int messageint;
	public int sex;

	/**
	 * The arguments come in a different order from the fields: name, jing, tu, title, time, zan,
	 * messageint, sex.
	 */
	public CircleEntity(String name, String jing, String tu, String title,
			String time, int zan, int messageint, int sex) {
		this.name = name;
		this.jing = jing;
		this.tu = tu;
		this.title = title;
		this.time = time;
		this.zan = zan;
		this.messageint = messageint;
		this.sex = sex;
	}

}
