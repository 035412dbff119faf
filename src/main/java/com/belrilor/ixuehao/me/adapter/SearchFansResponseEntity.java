/*
 * Serializable fan-search response holding one private boolean for whether two users follow each
 * other.
 */
package com.belrilor.ixuehao.me.adapter;

import java.io.Serializable;

/**
 * 搜索粉丝响应信息
 */
public class SearchFansResponseEntity implements Serializable {
	private static final long serialVersionUID = 4391322981568747149L;
	/* 是否相互关注 */
	private boolean eachother;
}
