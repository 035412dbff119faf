/*
 * Pairs one school's details with the list of topics found for it in a site search; both parts are
 * set via the constructor or setters and handed back by reference.
 */
package com.belrilor.ixuehao.circle.entity;

import java.io.Serializable;
import java.util.List;

public class SiteSearchSchoolsEntity implements Serializable {

    private static final long serialVersionUID = 7951945553229027664L;
    private SchoolDetailsEntity school;
    private List<PostsDetailsEntity> topics;

    /**
     * 空构造方法
     */
    public SiteSearchSchoolsEntity() {}

    public SiteSearchSchoolsEntity(SchoolDetailsEntity school,
                                   List<PostsDetailsEntity> topics) {
        super();
        this.school = school;
        this.topics = topics;
    }

    public SchoolDetailsEntity getSchool() {
        return school;
    }

    public void setSchool(SchoolDetailsEntity school) {
        this.school = school;
    }

    public List<PostsDetailsEntity> getTopics() {
        return topics;
    }

    public void setTopics(List<PostsDetailsEntity> topics) {
        this.topics = topics;
    }

    @Override
    public String toString() {
        // Prints the school and the topic list through their own toString, so each topic appears
        // in full.
        return "SiteSearchSchoolsEntity [school=" + school + ", topics="
                + topics + "]";
    }

}
