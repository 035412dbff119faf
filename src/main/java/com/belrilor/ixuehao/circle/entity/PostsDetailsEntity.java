/*
 * Holds one topic post as a mutable, serializable bean: author details, text, counters, forwarding
 * and activity flags, pictures, tags, and arrays of likes, replies and forwards. Every field is
 * read and written through a plain getter and setter pair, and the full constructor fills every
 * field except map. Other beans here embed it: the site and school search results list it as
 * topics, and the school message forward, reply and like wrappers use it for the topic involved.
 * No code here checks or links the counters, arrays and flags, so keeping them consistent is up to
 * whoever fills the object.
 */
package com.belrilor.ixuehao.circle.entity;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * 话题详情
 *
 */
public class PostsDetailsEntity implements Serializable {

    /**
     * Fixes the serialization stream version; changing it makes instances serialized with the
     * current value fail to deserialize with an InvalidClassException.
     */
    private static final long serialVersionUID = 7180798371001007241L;
    /**
     * The post id is an int while forward_id is a long, so comparing the two widens id to long.
     */
    private int id;
    private int school_id;
    private String creator;
    private int sex;
    private String icon;
    private String school;
    private String nickname;
    private String content;
    private int likes_count;
    private int replys_count;
    private int forwards_count;
    private int settop;
    /**
     * forward, forward_id, forward_content and reason are independent fields; setting the flag
     * neither sets nor clears the id or text, and nothing here ties them together.
     */
    private boolean forward;
    private long forward_id;
    private String reason;
    private String created_at;
    private String updated_at;
    /**
     * pics and tags are Lists while likes, replys and forwards are arrays; toString prints both
     * kinds by content, but only the arrays need Arrays.toString for that.
     */
    private List<String> pics;
    /**
     * isactivity and activity_id are not linked by any code here; with the flag false, activity_id
     * still holds whatever was last set, 0 by default.
     */
    private boolean isactivity;
    private LikesEntity[] likes;
    private PostsReplysEntity[] replys;
    private List<String> tags;
    private PostsForwardsEntity[] forwards;
    private String forward_content;
    private int activity_id;
    /**
     * Typed as Object, so any value can be stored, and toString prints it through that value's own
     * toString.
     */
    private Object origin;
    /**
     * map is the only field the full constructor leaves out; it stays null until setMap is called.
     */
    private Map<Object, Object> map;

    /**
     * 空构造方法
     */
    public PostsDetailsEntity() {}

    /**
     * Assigns each argument straight to its field in declaration order, storing the given lists
     * and arrays by reference rather than copying them; map is not a parameter.
     */
    public PostsDetailsEntity(int id, int school_id, String creator, int sex,
                              String icon, String school, String nickname, String content,
                              int likes_count, int replys_count, int forwards_count,
                              int settop, boolean forward, long forward_id,
                              String reason, String created_at, String updated_at,
                              List<String> pics, boolean isactivity, LikesEntity[] likes,
                              PostsReplysEntity[] replys, List<String> tags,
                              PostsForwardsEntity[] forwards, String forward_content,
                              int activity_id, Object origin) {
        // Explicit call to Object's constructor, which does the same as the implicit one.
        super();
        this.id = id;
        this.school_id = school_id;
        this.creator = creator;
        this.sex = sex;
        this.icon = icon;
        this.school = school;
        this.nickname = nickname;
        this.content = content;
        this.likes_count = likes_count;
        this.replys_count = replys_count;
        this.forwards_count = forwards_count;
        this.settop = settop;
        this.forward = forward;
        this.forward_id = forward_id;
        this.reason = reason;
        this.created_at = created_at;
        this.updated_at = updated_at;
        this.pics = pics;
        this.isactivity = isactivity;
        this.likes = likes;
        this.replys = replys;
        this.tags = tags;
        this.forwards = forwards;
        this.forward_content = forward_content;
        this.activity_id = activity_id;
        this.origin = origin;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getSchool_id() {
        return school_id;
    }

    public void setSchool_id(int school_id) {
        this.school_id = school_id;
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

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getLikes_count() {
        return likes_count;
    }

    public void setLikes_count(int likes_count) {
        this.likes_count = likes_count;
    }

    public int getReplys_count() {
        return replys_count;
    }

    public void setReplys_count(int replys_count) {
        this.replys_count = replys_count;
    }

    public int getForwards_count() {
        return forwards_count;
    }

    public void setForwards_count(int forwards_count) {
        this.forwards_count = forwards_count;
    }

    public int getSettop() {
        return settop;
    }

    public void setSettop(int settop) {
        this.settop = settop;
    }

    /**
     * Boolean getters use the is prefix, which is why this one is isForward and the isactivity
     * field yields isIsactivity.
     */
    public boolean isForward() {
        return forward;
    }

    public void setForward(boolean forward) {
        this.forward = forward;
    }

    public long getForward_id() {
        return forward_id;
    }

    public void setForward_id(long forward_id) {
        this.forward_id = forward_id;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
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

    public List<String> getPics() {
        return pics;
    }

    public void setPics(List<String> pics) {
        this.pics = pics;
    }

    public boolean isIsactivity() {
        return isactivity;
    }

    public void setIsactivity(boolean isactivity) {
        this.isactivity = isactivity;
    }

    /**
     * Returns the stored array itself, so changing its elements through the result changes this
     * object; the same holds for the other array and list getters.
     */
    public LikesEntity[] getLikes() {
        return likes;
    }

    public void setLikes(LikesEntity[] likes) {
        this.likes = likes;
    }

    public PostsReplysEntity[] getReplys() {
        return replys;
    }

    public void setReplys(PostsReplysEntity[] replys) {
        this.replys = replys;
    }

    public List<String> getTags() {
        return tags;
    }

    public void setTags(List<String> tags) {
        this.tags = tags;
    }

    public PostsForwardsEntity[] getForwards() {
        return forwards;
    }

    public void setForwards(PostsForwardsEntity[] forwards) {
        this.forwards = forwards;
    }

    public String getForward_content() {
        return forward_content;
    }

    public void setForward_content(String forward_content) {
        this.forward_content = forward_content;
    }

    public int getActivity_id() {
        return activity_id;
    }

    public void setActivity_id(int activity_id) {
        this.activity_id = activity_id;
    }

    public Object getOrigin() {
        return origin;
    }

    public void setOrigin(Object origin) {
        this.origin = origin;
    }

    /**
     * Returns null unless setMap was called, since neither constructor sets it.
     */
    public Map<Object, Object> getMap() {
        return map;
    }

    public void setMap(Map<Object, Object> map) {
        this.map = map;
    }

    @Override
    public String toString() {
        // Joins every field in declaration order; the three arrays go through Arrays.toString so
        // their elements are printed (a null array prints as "null"), while lists, origin and map
        // use their own toString, and nested entities print their full toString inline.
        return "PostsDetailsEntity [id=" + id + ", school_id=" + school_id
                + ", creator=" + creator + ", sex=" + sex + ", icon=" + icon
                + ", school=" + school + ", nickname=" + nickname
                + ", content=" + content + ", likes_count=" + likes_count
                + ", replys_count=" + replys_count + ", forwards_count="
                + forwards_count + ", settop=" + settop + ", forward="
                + forward + ", forward_id=" + forward_id + ", reason=" + reason
                + ", created_at=" + created_at + ", updated_at=" + updated_at
                + ", pics=" + pics + ", isactivity=" + isactivity + ", likes="
                + Arrays.toString(likes) + ", replys="
                + Arrays.toString(replys) + ", tags=" + tags + ", forwards="
                + Arrays.toString(forwards) + ", forward_content="
                + forward_content + ", activity_id=" + activity_id
                + ", origin=" + origin + ", map=" + map + "]";
    }
}
