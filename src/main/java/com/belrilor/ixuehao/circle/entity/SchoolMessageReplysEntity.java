/*
 * Pairs a topic with one reply made to it, as held in the reply list of the school message bean;
 * both parts are set via the constructor or setters and read back unchanged.
 */
package com.belrilor.ixuehao.circle.entity;

import java.io.Serializable;

/**
 * 回复信息对象
 *
 */
public class SchoolMessageReplysEntity implements Serializable {

    private static final long serialVersionUID = 2518065266883623270L;
    private PostsDetailsEntity topic;// 被回复话题
    private PostsReplysEntity reply;// 回复信息

    /**
     * 空构造方法
     */
    public SchoolMessageReplysEntity() {

    }

    public SchoolMessageReplysEntity(PostsDetailsEntity topic, PostsReplysEntity reply) {
        super();
        this.topic = topic;
        this.reply = reply;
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
     * @return the reply
     */
    public PostsReplysEntity getReply() {
        return reply;
    }

    /**
     * @param reply the reply to set
     */
    public void setReply(PostsReplysEntity reply) {
        this.reply = reply;
    }

    @Override
    public String toString() {
        // Prints both parts through their own toString, so the whole topic, with its likes,
        // replies and forwards, is dumped inline.
        return "SchoolMessageReplysEntity [topic=" + topic + ", reply=" + reply
                + "]";
    }

}
