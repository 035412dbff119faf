/*
 * Adds no fields, so a search-result activity carries exactly what its parent bean holds.
 */
package com.belrilor.ixuehao.circle.entity;

import com.belrilor.ixuehao.activity.bean.ActivityDetailsFastBean;

/**
 * 搜索结果中的一个活动，与活动列表项相同
 */
public class SiteSearchActivitisEntity extends ActivityDetailsFastBean {
	private static final long serialVersionUID = 1L;
}
