package com.belrilor.ixuehao.activity.contants;

/**
 * 用于使用http请求时
 *
 */
public class AppContacts {

    public static final String TOKEN = "YOUR_QINIU_UPLOAD_TOKEN";
    /**
     * 服务器
     */
    public static final String CIRCLE = AppContacts.url("http://203.0.113.30:8888/");
    public static final String USER = AppContacts.url("http://203.0.113.10:8888/");
    public static final String CHECK = AppContacts.url("http://203.0.113.20:8008/");
    public static final String COMMON = AppContacts.url("http://203.0.113.10:8888/");
    public static final String QINIU = AppContacts.url("http://media.example/");
    public static final String AD = AppContacts.url("http://203.0.113.40:8008/");
    /*
     * 活动
     */
    public static final String PLACE_URL = AppContacts.url("http://api.map.baidu.com/place/v2/suggestion?query="); //place

    public static final String AK="&output=json&ak=YOUR_BAIDU_AK";
    public static final String CITY="&region=";
    public static final String ACTIVITY_SCHEDULE_URL = AppContacts.COMMON+"activity/schedule?date="; // 活动日程
    public static final String ACTIVITY_ACTIVITY_URL = AppContacts.COMMON+"activity"; // 活动创建
    public static final String ACTIVITY_HOME_URL = AppContacts.COMMON+"search"; // 精准搜索
    public static final String ACTIVITY_HOME_FAST_URL = AppContacts.COMMON+"search_fast"; // 活动 列表展示
    public static final String ACTIVITY_COMMON = AppContacts.COMMON;
    public static final String ACTIVITY_HOME = "http://192.168.0.124:8080/JsonProject/servlet/AvitityHome?pageNum="; //ACTIVITY_HOME+pageNum 本地版
    

    /**
     * The setting: the system property {@value #SERVER_SETTING} (e.g. "http://127.0.0.1:8888") points every fixed
     * server address, image host and the place API at one server; without it a URL stays as written.
     */
    public static final String SERVER_SETTING = "backend.url";

    public static String url(String url) {
        String server = System.getProperty(SERVER_SETTING);
        if (server == null || server.isEmpty()) {
            return url;
        }
        int path = url.indexOf('/', "http://".length());
        return server.replaceAll("/+$", "") + (path < 0 ? "/" : url.substring(path));
    }
}
