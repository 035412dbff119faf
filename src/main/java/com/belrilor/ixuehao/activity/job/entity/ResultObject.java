/*
 * Holds the job-and-company pairs of a search and grows as later pages are appended with addAll.
 */
package com.belrilor.ixuehao.activity.job.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * 职位搜索的返回：{"results":[{"job":{...},"company":{...}}]}
 */
public class ResultObject {

	private List<SearchResult> results = new ArrayList<SearchResult>();

	public List<SearchResult> getResults() {
		return results;
	}

	public void setResults(List<SearchResult> results) {
		// A null list becomes empty and any other list is copied, so appending pages never changes
		// the caller's list and the field never becomes null here.
		this.results = results == null ? new ArrayList<SearchResult>() : new ArrayList<SearchResult>(results);
	}

	/** 追加下一页的结果 */
	public void addAll(ResultObject other) {
		if (other != null) {
			results.addAll(other.getResults());
		}
	}
}
