/*
 * Wraps the array of circle details returned by a circle search, exposing it through one getter
 * and setter.
 */
package com.belrilor.ixuehao.circle.entity;

import java.io.Serializable;
import java.util.Arrays;

public class SearchCircleEntity implements Serializable {

    private static final long serialVersionUID = -4661746582677063245L;
    private CircleDetailsEntity[] results;// 搜索小组返回对象集合

    /**
     * 空构造方法
     */
    public SearchCircleEntity() {}

    public SearchCircleEntity(CircleDetailsEntity[] results) {
        super();
        this.results = results;
    }

    public CircleDetailsEntity[] getResults() {
        return results;
    }

    public void setResults(CircleDetailsEntity[] results) {
        this.results = results;
    }

    @Override
    public String toString() {
        // Arrays.toString prints each result, or "null" when no array has been set.
        return "SearchCircleEntity [results=" + Arrays.toString(results) + "]";
    }
}
