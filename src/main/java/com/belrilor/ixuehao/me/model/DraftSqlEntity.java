/*
 * A row of the "mydraft" table, mapped through the ORM annotations, holding an owner phone plus
 * the draft's content, image list and label. The image list and label are each stored as a single
 * string column. The phone can only be set, while the other three can be both read and written.
 * The id column is the key and has no accessor here.
 */
package com.belrilor.ixuehao.me.model;

import com.tgb.lk.ahibernate.annotation.Column;
import com.tgb.lk.ahibernate.annotation.Id;
import com.tgb.lk.ahibernate.annotation.Table;

/**
 * 本地 "mydraft" 表的一行：某用户未发表的帖子草稿（DBHelper 中登记）
 */
@Table(name = "mydraft")
public class DraftSqlEntity {
    @Column(name = "id")
    @Id
    private int id;
    @Column(name = "phone")
    private String phone;
    @Column(name = "content")
    private String content;
    @Column(name = "imagelist")
    private String imagelist;
    @Column(name = "label")
    private String label;

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getImagelist() {
        return imagelist;
    }

    public void setImagelist(String imagelist) {
        this.imagelist = imagelist;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}
