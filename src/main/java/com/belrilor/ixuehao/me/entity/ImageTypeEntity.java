/*
 * A row of the "imagetype" table, mapped column by column through the ORM annotations; only type
 * can be set and only url can be read or written.
 */
package com.belrilor.ixuehao.me.entity;

import com.tgb.lk.ahibernate.annotation.Column;
import com.tgb.lk.ahibernate.annotation.Id;
import com.tgb.lk.ahibernate.annotation.Table;

/**
 * 本地 "imagetype" 表的一行：圈子类型名称与其图片链接（DBHelper 中登记）
 */
@Table(name = "imagetype")
public class ImageTypeEntity {
    @Column(name = "id")
    @Id
    private int id;
    @Column(name = "type")
    private String type;
    @Column(name = "url")
    private String url;

    public void setType(String type) {
        this.type = type;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
