package com.belrilor.ixuehao.activity.bean;

import java.io.Serializable;

/**
 * One entry of the data list in GameRequestObject: a game's play count and total duration.
 */
public class GameRequestBean implements Serializable {
	private static final long serialVersionUID = 4611781520396351204L;
	private String id;// 游戏ID
	private long times;// 游戏次数
	private long duration;// 游戏时长

	public GameRequestBean() {
	}

	public GameRequestBean(String id, long times, long duration) {
		this.id = id;
		this.times = times;
		this.duration = duration;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public long getTimes() {
		return times;
	}

	public void setTimes(long times) {
		this.times = times;
	}

	public long getDuration() {
		return duration;
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}
}
