/*
 * Serializable pairing of a company and a part-time job, together forming one search result, plus
 * a public isFull flag.
 */
package com.belrilor.ixuehao.activity.job.entity;

import java.io.Serializable;

public class SearchResult implements Serializable {
	public boolean isFull=false;
	private CompanyEntity company;
	private PartTimeJobEntity job;

	public void setCompany(CompanyEntity company) {
		this.company = company;
	}

	public void setJob(PartTimeJobEntity job) {
		this.job = job;
	}

	public CompanyEntity getCompany() {
		return company;
	}

	public PartTimeJobEntity getJob() {
		return job;
	}
	/**
	 * Equality looks only at the two jobs' ids compared with ==. It casts o and reads both jobs
	 * without checks, so it expects a SearchResult with a job on each side.
	 */
	@Override
	public boolean equals(Object o) {
		SearchResult other = (SearchResult) o;
		return job.getId() == other.getJob().getId();
	}
}
