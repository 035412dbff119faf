/*
 * Pairs an int id and a phone string with an array of For_Relation_Entity. Unlike most
 * neighbouring entities, it does not implement Serializable.
 */
package com.belrilor.ixuehao.circle.entity;

import java.util.Arrays;

public class GetCircleEntity {
	private For_Relation_Entity[] for_relation;
	private int id;
	private String phone;

	/**
	 * Fields start at their defaults: for_relation null, id 0 and phone null.
	 */
	public GetCircleEntity() {
		super();
	}

	public GetCircleEntity(For_Relation_Entity[] for_relation, int id, String phone) {
		super();
		this.for_relation = for_relation;
		this.id = id;
		this.phone = phone;
	}

	public For_Relation_Entity[] getFor_relation() {
		return for_relation;
	}

	public void setFor_relation(For_Relation_Entity[] for_relation) {
		this.for_relation = for_relation;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	@Override
	public String toString() {
		// Arrays.toString prints a null for_relation as "null".
		return "GetCircleEntity [for_relation=" + Arrays.toString(for_relation) + ", id=" + id + ", phone=" + phone
				+ "]";
	}

}
