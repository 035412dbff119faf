/*
 * Declares an empty class with no fields or methods.
 */
package com.belrilor.ixuehao.activity.ui;

public class ShareWindow {}
