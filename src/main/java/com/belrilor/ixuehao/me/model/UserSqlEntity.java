/*
 * Maps one row of the myuser table through the ahibernate annotations and holds a user's nickname,
 * usermd and image value. The fields are private behind getters and setters, except id, the key
 * column, which has none.
 */
package com.belrilor.ixuehao.me.model;

import com.tgb.lk.ahibernate.annotation.Column;
import com.tgb.lk.ahibernate.annotation.Id;
import com.tgb.lk.ahibernate.annotation.Table;

@Table(name = "myuser")
public class UserSqlEntity {
    /**
     * Only the mapping annotations reach id.
     */
    @Column(name = "id")
    @Id
    private int id;
    @Column(name = "nickname")
    private String nickname;
    @Column(name = "usermd")
    private String usermd;
    @Column(name = "userimage")
    private String userimage;

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getUsermd() {
        return usermd;
    }

    public void setUsermd(String usermd) {
        this.usermd = usermd;
    }

    public String getUserimage() {
        return userimage;
    }

    public void setUserimage(String userimage) {
        this.userimage = userimage;
    }
}
