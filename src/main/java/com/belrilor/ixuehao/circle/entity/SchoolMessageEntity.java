/*
 * Groups a cursor value with separate lists of forward, reply and like notices for a school, each
 * element pairing a topic with the action taken on it. Values are set through the constructor or
 * setters and returned by reference.
 */
package com.belrilor.ixuehao.circle.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 校内消息实体
 *
 */
public class SchoolMessageEntity implements Serializable {

    private static final long serialVersionUID = -2552144232250919804L;
    /**
     * cursor is a long and is 0 when the empty constructor is used.
     */
    private long cursor;// 游标
    private List<SchoolMessageForwardsEntity> forwards;// 转发信息
    private List<SchoolMessageReplysEntity> replys;// 回复信息
    private List<SchoolMessageLikesEntity> likes;// 赞信息

    /**
     * 空构造方法
     */
    public SchoolMessageEntity() {}

    /**
     * Stores cursor and the three lists by reference, without copying or null checks.
     */
    public SchoolMessageEntity(long cursor,
                               List<SchoolMessageForwardsEntity> forwards,
                               List<SchoolMessageReplysEntity> replys,
                               List<SchoolMessageLikesEntity> likes,
                               String date) {
        super();
        this.cursor = cursor;
        this.forwards = forwards;
        this.replys = replys;
        this.likes=likes;
    }

    public long getCursor() {
        return cursor;
    }

    public void setCursor(long cursor) {
        this.cursor = cursor;
    }

    public List<SchoolMessageForwardsEntity> getForwards() {
        return forwards;
    }

    public void setForwards(List<SchoolMessageForwardsEntity> forwards) {
        this.forwards = forwards;
    }

    public List<SchoolMessageReplysEntity> getReplys() {
        return replys;
    }

    public void setReplys(List<SchoolMessageReplysEntity> replys) {
        this.replys = replys;
    }

    @Override
    public String toString() {
        return "SchoolMessageEntity [cursor=" + cursor + ", forwards="
                + forwards + ", replys=" + replys + "]";
    }

    /**
     * Returns the stored list itself, so adding to it changes this object.
     */
    public List<SchoolMessageLikesEntity> getLikes() {
        return likes;
    }

    public void setLikes(List<SchoolMessageLikesEntity> likes) {
        this.likes = likes;
    }

}
