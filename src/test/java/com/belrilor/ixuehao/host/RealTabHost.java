package com.belrilor.ixuehao.host;

import android.widget.TabHost;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Replaces Robolectric's ShadowTabHost (which only records TabSpecs and never starts tab content) with a
 * pass-through: no @Implementation methods, so every TabHost method runs the real framework code.
 * Extends ShadowViewGroup so the View/ViewGroup shadows keep working for TabHost instances.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {
}
