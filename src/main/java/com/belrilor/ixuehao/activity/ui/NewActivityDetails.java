package com.belrilor.ixuehao.activity.ui;

/**
 * 活动详情：ActivityDetails 的界面，以此名打开（extras id | launcher+response | invite+invite_code+ActivityDetailsBean）
 */
public class NewActivityDetails extends ActivityDetails {
}
