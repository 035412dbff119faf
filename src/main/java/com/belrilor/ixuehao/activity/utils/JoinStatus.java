/*
 * Defines three constants, NON, DONE and STARTER, with no further members.
 */
package com.belrilor.ixuehao.activity.utils;

public enum JoinStatus {
	NON,DONE,STARTER
}
