package com.belrilor.ixuehao.activity.ui;

/**
 * 发布活动：NewReleaseActivity 的发布模式（不带 ActivityDetailsBean 打开）
 */
public class ReleaseActivity extends NewReleaseActivity {
}
