/*
 * A Serializable type with private phone, id and for_relation fields but no accessors or
 * constructors. Only reflection can read or set these fields.
 */
package com.belrilor.ixuehao.circle.entity;

import java.io.Serializable;

public class IsJoinCircleEntity implements Serializable {
	private static final long serialVersionUID = 6267173603575366915L;
	private String phone;
	private int id;
	private ForRelationEntity[] for_relation;

}
