/*
 * A row of the "mymessage" table, mapped through the ORM annotations, that pairs the sender's
 * name, image and frommd with the receiver's toname, toimage and tomd. Each has a getter and
 * setter except tomd, which can only be set. The id column is the key and has no accessor here, so
 * rows are told apart by whatever the ORM assigns to it.
 */
package com.belrilor.ixuehao.me.model;

import com.tgb.lk.ahibernate.annotation.Column;
import com.tgb.lk.ahibernate.annotation.Id;
import com.tgb.lk.ahibernate.annotation.Table;

/**
 * 会话的双方信息：发送方与接收方（用户或群）的名称、头像和环信用户名（DBHelper 中登记为 "mymessage" 表）
 */
@Table(name = "mymessage")
public class MessageSqlEntity {
    @Column(name = "id")
    @Id
    private int id;
    @Column(name = "fromname")
    private String fromname;
    @Column(name = "fromimage")
    private String fromimage;
    @Column(name = "frommd")
    private String frommd;
    @Column(name = "toname")
    private String toname;
    @Column(name = "toimage")
    private String toimage;
    @Column(name = "tomd")
    private String tomd;

    public String getFromname() {
        return fromname;
    }

    public void setFromname(String fromname) {
        this.fromname = fromname;
    }

    public String getFromimage() {
        return fromimage;
    }

    public void setFromimage(String fromimage) {
        this.fromimage = fromimage;
    }

    public String getFrommd() {
        return frommd;
    }

    public void setFrommd(String frommd) {
        this.frommd = frommd;
    }

    public String getToname() {
        return toname;
    }

    public void setToname(String toname) {
        this.toname = toname;
    }

    public String getToimage() {
        return toimage;
    }

    public void setToimage(String toimage) {
        this.toimage = toimage;
    }

    public void setTomd(String tomd) {
        this.tomd = tomd;
    }
}
