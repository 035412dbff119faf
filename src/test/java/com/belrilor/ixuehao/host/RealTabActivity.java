package com.belrilor.ixuehao.host;

import android.app.TabActivity;
import org.robolectric.annotation.Implements;

/**
 * Replaces ShadowTabActivity, whose getTabHost() returns a NEW detached TabHost instead of the
 * layout's @android:id/tabhost. With this, TabActivity.getTabHost()/onContentChanged() run for real.
 */
@Implements(TabActivity.class)
public class RealTabActivity extends RealActivityGroup {
}
