package com.belrilor.ixuehao.circle.entity;

import java.io.Serializable;

/**
 * 赞信息对象
 *
 */
public class SchoolMessageLikesEntity implements Serializable {

    /**
     * Both references stay null after the no-arg constructor until their setters are called.
     */
    private PostsDetailsEntity topic;// 被赞话题
    private PostsForwardsEntity like;// 赞信息
    /**
     * Defaults to 0 when the value is never set.
     */
    private long date;// 时间

    /**
     * 空构造方法
     */
    public SchoolMessageLikesEntity() {

    }

    /**
     * Stores the references as given. No copy is made and nulls are not checked.
     */
    public SchoolMessageLikesEntity(PostsDetailsEntity topic, PostsForwardsEntity like, long date) {
        super();
        this.topic = topic;
        this.like = like;
        this.date = date;
    }


    /**
     * @return the topic
     */
    public PostsDetailsEntity getTopic() {
        return topic;
    }

    /**
     * @param topic the topic to set
     */
    public void setTopic(PostsDetailsEntity topic) {
        this.topic = topic;
    }

    /**
     * @return the like
     */
    public PostsForwardsEntity getLike() {
        return like;
    }

    /**
     * @param like the like to set
     */
    public void setLike(PostsForwardsEntity like) {
        this.like = like;
    }

    /**
     * @return the date
     */
    public long getDate() {
        return date;
    }

    /**
     * @param date the date to set
     */
    public void setDate(long date) {
        this.date = date;
    }


}
