package com.belrilor.ixuehao.activity.ui;

/**
 * 变更活动：NewReleaseActivity 的变更模式（extras ActivityDetailsBean、groupID）
 */
public class ChangeActivity extends NewReleaseActivity {
}
