/*
 * Holds the URLs for update info, the two home-page ad images and the sponsor page, each passed
 * through AppContacts.url; with backend.url set to server S, UpdateInfo becomes S +
 * /common/object/android_ixuehao_version_info.
 */
package com.belrilor.ixuehao.activity.contants;

public class NetConfig {

    /**
     * 检查更新URL
     */
    public static final String UpdateInfo = AppContacts.url("http://203.0.113.10:8888/common/object/android_ixuehao_version_info");
    /**
     * 圈子首页广告图 URL
     */
    public static final String CircleHomeAd = AppContacts.url("http://203.0.113.10:8888/common/object/ixuehao_circle_ad_info");
    /**
     * 活动首页广告图 URL
     */
    public static final String ActivityHomeAd = AppContacts.url("http://203.0.113.10:8888/common/object/ixuehao_activity_ad_info");

    /**
     * 发起者页面
     */
    public static final String ReleaseSponsor = AppContacts.url("http://media.example/sponsor.html");


}
