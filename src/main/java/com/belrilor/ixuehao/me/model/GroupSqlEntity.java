/*
 * Maps one row of the mygroup table through the ahibernate annotations, with one annotated field
 * per column and id as the key. The fields are public, and every column except id has a getter and
 * setter. AddPersonalActivity fills one of these after it creates a chat group and stores it
 * through GroupDaoImpl.
 */
package com.belrilor.ixuehao.me.model;

import com.tgb.lk.ahibernate.annotation.Column;
import com.tgb.lk.ahibernate.annotation.Id;
import com.tgb.lk.ahibernate.annotation.Table;

import java.util.List;

@Table(name = "mygroup")
public class GroupSqlEntity {
    /**
     * No getter or setter exists for id; the group creation path leaves it at 0 when it inserts.
     */
    @Column(name = "id")
    @Id
    public int id;
    @Column(name = "name")
    public String name;
    @Column(name = "groupid")
    public String groupid;
    @Column(name = "activityid")
    public String activityid;
    @Column(name = "groupimage")
    public String groupimage;
    @Column(name = "grouptype")
    public String grouptype;
    /**
     * A list-typed column named mumbers; the group creation path leaves it null.
     */
    @Column(name = "mumbers")
    public List<String> mumbers;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getGroupid() {
        return groupid;
    }

    public void setGroupid(String groupid) {
        this.groupid = groupid;
    }

    public String getActivityid() {
        return activityid;
    }

    public void setActivityid(String activityid) {
        this.activityid = activityid;
    }

    public String getGroupimage() {
        return groupimage;
    }

    public void setGroupimage(String groupimage) {
        this.groupimage = groupimage;
    }

    public String getGrouptype() {
        return grouptype;
    }

    public void setGrouptype(String grouptype) {
        this.grouptype = grouptype;
    }

    public List<String> getMumbers() {
        return mumbers;
    }

    public void setMumbers(List<String> mumbers) {
        this.mumbers = mumbers;
    }
}
