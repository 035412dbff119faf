/*
 * Carries one reply nested under another reply: ids placing it in a circle, topic and reply
 * thread, the replier's and the replied-to user's name, sex, icon and school, the text, reply
 * type, timestamps and attached pictures. It is a mutable serializable bean whose fields are set
 * by the full constructor or one by one through setters, and read back through matching getters;
 * toString dumps all of them.
 */
package com.belrilor.ixuehao.circle.entity;

import java.io.Serializable;
import java.util.Arrays;

/**
 * 回复里面的回复内容
 *
 */
public class Reply_ReplysEntity implements Serializable {

    /**
     * Fixes the serialization stream version; altering it breaks deserialization of instances
     * written with the current value.
     */
    private static final long serialVersionUID = 3744685431834668374L;
    private int id;// 回复id
    private int circle_id;// 小组id
    private int topic_id;// 话题id
    /**
     * reply_id and reply_to_id are separate ints; nothing here checks that they differ or that
     * either is set, and both are 0 after the empty constructor.
     */
    private int reply_id;// 根回复id
    private int reply_to_id;// 回复id
    private String creator;// 用户id
    /**
     * sex and reply_to_sex are plain ints with no range check.
     */
    private int sex;// 用户性别
    private String icon;// 回复者图标
    private String school;// 回复者学校
    private String content;// 内容
    private String reply_to;// 被回复者用户名
    private int reply_to_sex;// 被回复者性别
    private String reply_to_icon;// 被回复者图标
    private String reply_to_school;// 被回复者学校
    /**
     * reply_type is free text; no values are checked here.
     */
    private String reply_type;// 回复类型
    private String created_at;// 创建时间
    private String updated_at;// 更新时间
    private PicsEntity[] pics;// 图片对象

    /**
     * 空构造方法
     */
    public Reply_ReplysEntity() {}

    /**
     * Assigns each of the 18 arguments to the field of the same name, storing the pics array by
     * reference, so later changes to that array show through this object.
     */
    public Reply_ReplysEntity(int id, int circle_id, int topic_id,
                              int reply_id, int reply_to_id, String creator, int sex,
                              String icon, String school, String content, String reply_to,
                              int reply_to_sex, String reply_to_icon,
                              String reply_to_school, String reply_type,
                              String created_at, String updated_at,
                              PicsEntity[] pics) {
        super();
        this.id = id;
        this.circle_id = circle_id;
        this.topic_id = topic_id;
        this.reply_id = reply_id;
        this.reply_to_id = reply_to_id;
        this.creator = creator;
        this.sex = sex;
        this.icon = icon;
        this.school = school;
        this.content = content;
        this.reply_to = reply_to;
        this.reply_to_sex = reply_to_sex;
        this.reply_to_icon = reply_to_icon;
        this.reply_to_school = reply_to_school;
        this.reply_type = reply_type;
        this.created_at = created_at;
        this.updated_at = updated_at;
        this.pics = pics;
    }

    /**
     * Each getter returns its field as stored and each setter overwrites it with no check, so null
     * strings and 0 ids are accepted.
     */
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getCircle_id() {
        return circle_id;
    }

    public void setCircle_id(int circle_id) {
        this.circle_id = circle_id;
    }

    public int getTopic_id() {
        return topic_id;
    }

    public void setTopic_id(int topic_id) {
        this.topic_id = topic_id;
    }

    public int getReply_id() {
        return reply_id;
    }

    public void setReply_id(int reply_id) {
        this.reply_id = reply_id;
    }

    public int getReply_to_id() {
        return reply_to_id;
    }

    public void setReply_to_id(int reply_to_id) {
        this.reply_to_id = reply_to_id;
    }

    public String getCreator() {
        return creator;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getSchool() {
        return school;
    }

    public void setSchool(String school) {
        this.school = school;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getReply_to() {
        return reply_to;
    }

    public void setReply_to(String reply_to) {
        this.reply_to = reply_to;
    }

    public int getReply_to_sex() {
        return reply_to_sex;
    }

    public void setReply_to_sex(int reply_to_sex) {
        this.reply_to_sex = reply_to_sex;
    }

    public String getReply_to_icon() {
        return reply_to_icon;
    }

    public void setReply_to_icon(String reply_to_icon) {
        this.reply_to_icon = reply_to_icon;
    }

    public String getReply_to_school() {
        return reply_to_school;
    }

    public void setReply_to_school(String reply_to_school) {
        this.reply_to_school = reply_to_school;
    }

    public String getReply_type() {
        return reply_type;
    }

    public void setReply_type(String reply_type) {
        this.reply_type = reply_type;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public String getUpdated_at() {
        return updated_at;
    }

    public void setUpdated_at(String updated_at) {
        this.updated_at = updated_at;
    }

    /**
     * Returns the stored array itself rather than a copy, so a caller modifying its elements
     * alters this reply.
     */
    public PicsEntity[] getPics() {
        return pics;
    }

    /**
     * Keeps the caller's array reference; null is accepted and later prints as "null" in toString.
     */
    public void setPics(PicsEntity[] pics) {
        this.pics = pics;
    }

    @Override
    public String toString() {
        // Lists all fields in declaration order; pics goes through Arrays.toString so each
        // PicsEntity prints via its own toString instead of the array's identity string.
        return "Reply_ReplysEntity [id=" + id + ", circle_id=" + circle_id
                + ", topic_id=" + topic_id + ", reply_id=" + reply_id
                + ", reply_to_id=" + reply_to_id + ", creator=" + creator
                + ", sex=" + sex + ", icon=" + icon + ", school=" + school
                + ", content=" + content + ", reply_to=" + reply_to
                + ", reply_to_sex=" + reply_to_sex + ", reply_to_icon="
                + reply_to_icon + ", reply_to_school=" + reply_to_school
                + ", reply_type=" + reply_type + ", created_at=" + created_at
                + ", updated_at=" + updated_at + ", pics="
                + Arrays.toString(pics) + "]";
    }
}
