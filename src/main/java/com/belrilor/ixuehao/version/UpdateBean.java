/*
 * Holds the version response that UpdateManager parses with fastjson: latest version name, release
 * notes, package address and the game list. Field names keep the server's snake_case keys, and
 * fastjson fills them through these getters and setters.
 */
package com.belrilor.ixuehao.version;

import java.util.List;

import com.belrilor.ixuehao.circle.entity.GamePrefectureEntity;

/**
 * 版本信息（common/object/android_ixuehao_version_info），同时带着游戏专区的列表。
 */
public class UpdateBean {

	/** 最新版本号，如 1.2.0 */
	private String version_name;
	/** 更新说明 */
	private String description;
	/** 安装包下载地址 */
	private String url;
	/**
	 * Stays null when the response carries no games key.
	 */
	private List<GamePrefectureEntity> games;

	public String getVersion_name() {
		return version_name;
	}

	public void setVersion_name(String version_name) {
		this.version_name = version_name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public List<GamePrefectureEntity> getGames() {
		return games;
	}

	public void setGames(List<GamePrefectureEntity> games) {
		this.games = games;
	}
}
