/*
 * Bundles the results of a site-wide search into four lists: schools with their topics, users,
 * circle topics and activities. Each list is set through the constructor or a setter and returned
 * as stored, with no copying or null checks, so an object made with the empty constructor has all
 * four null.
 */
package com.belrilor.ixuehao.circle.entity;

import com.belrilor.ixuehao.activity.bean.ActivityDetailsFastBean;

import java.io.Serializable;
import java.util.List;

public class SiteSearchEntity implements Serializable {

    private static final long serialVersionUID = -9094570109142798460L;
    /**
     * Unlike the other three lists, each school entry nests its own list of topics alongside the
     * school details.
     */
    private List<SiteSearchSchoolsEntity> schools;
    private List<SiteSearchUsersEntity> users;// 用户
    private List<PostsDetailsEntity> topics;// 小组话题
    /**
     * activitys holds a bean from the activity package rather than a circle entity.
     */
    private List<ActivityDetailsFastBean> activitys;// 活动

    /**
     * 空构造方法
     */
    public SiteSearchEntity() {}

    public SiteSearchEntity(List<SiteSearchSchoolsEntity> schools,
                            List<SiteSearchUsersEntity> users,
                            List<PostsDetailsEntity> topics,
                            List<ActivityDetailsFastBean> activitys) {
        super();
        this.schools = schools;
        this.users = users;
        this.topics = topics;
        this.activitys = activitys;
    }

    public List<SiteSearchSchoolsEntity> getSchools() {
        return schools;
    }

    public void setSchools(List<SiteSearchSchoolsEntity> schools) {
        this.schools = schools;
    }

    public List<SiteSearchUsersEntity> getUsers() {
        return users;
    }

    public void setUsers(List<SiteSearchUsersEntity> users) {
        this.users = users;
    }

    public List<PostsDetailsEntity> getTopics() {
        return topics;
    }

    public void setTopics(List<PostsDetailsEntity> topics) {
        this.topics = topics;
    }

    public List<ActivityDetailsFastBean> getActivitys() {
        return activitys;
    }

    public void setActivitys(List<ActivityDetailsFastBean> activitys) {
        this.activitys = activitys;
    }

    @Override
    public String toString() {
        // Prints each list through its own toString, so every element's toString appears,
        // including full topic dumps.
        return "SiteSearchEntity [schools=" + schools + ", users=" + users
                + ", topics=" + topics + ", activitys=" + activitys + "]";
    }

}
