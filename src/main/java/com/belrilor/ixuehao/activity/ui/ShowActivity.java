/*
 * Declares a BaseActivity subclass that adds no members of its own.
 */
package com.belrilor.ixuehao.activity.ui;

import com.belrilor.ixuehao.base.BaseActivity;

public class ShowActivity extends BaseActivity {
}
