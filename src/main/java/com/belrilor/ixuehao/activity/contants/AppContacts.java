package com.belrilor.ixuehao.activity.contants;

/**
 * 用于使用http请求时
 *
 */
public class AppContacts {

    public static final String TOKEN = "YOUR_QINIU_UPLOAD_TOKEN";
    /*
     * 活动
     */
    public static final String PLACE_URL = "http://api.map.baidu.com/place/v2/suggestion?query="; //place

    public static final String AK="&output=json&ak=YOUR_BAIDU_AK";
    public static final String CITY="&region=";
    public static final String ACTIVITY_SCHEDULE_URL = AppContacts.COMMON+"activity/schedule?date="; // 活动日程
    public static final String ACTIVITY_ACTIVITY_URL = AppContacts.COMMON+"activity"; // 活动创建
    public static final String ACTIVITY_HOME_URL = AppContacts.COMMON+"search"; // 精准搜索
    public static final String ACTIVITY_HOME_FAST_URL = AppContacts.COMMON+"search_fast"; // 活动 列表展示
    public static final String ACTIVITY_COMMON = AppContacts.COMMON;
    public static final String ACTIVITY_HOME = "http://192.168.0.124:8080/JsonProject/servlet/AvitityHome?pageNum="; //ACTIVITY_HOME+pageNum 本地版
    
    /**
     * 服务器
     */
    public static final String CIRCLE = "http://203.0.113.30:8888/";
    public static final String USER = "http://203.0.113.10:8888/";
    public static final String CHECK = "http://203.0.113.20:8008/";
    public static final String COMMON = "http://203.0.113.10:8888/";
    public static final String QINIU = "http://media.example/";
    public static final String AD = "http://203.0.113.40:8008/";

}
