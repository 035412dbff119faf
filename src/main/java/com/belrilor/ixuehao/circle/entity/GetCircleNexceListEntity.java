/*
 * Holds one array of GetCircleNexceEntity under for_relation, with accessors and two constructors.
 * The array is stored by reference.
 */
package com.belrilor.ixuehao.circle.entity;

public class GetCircleNexceListEntity {

	private GetCircleNexceEntity[] for_relation;

	public GetCircleNexceEntity[] getFor_relation() {
		return for_relation;
	}

	public void setFor_relation(GetCircleNexceEntity[] for_relation) {
		this.for_relation = for_relation;
	}

	public GetCircleNexceListEntity(GetCircleNexceEntity[] for_relation) {
		super();
		this.for_relation = for_relation;
	}

	/**
	 * Leaves for_relation null.
	 */
	public GetCircleNexceListEntity() {
		super();
	}

}
