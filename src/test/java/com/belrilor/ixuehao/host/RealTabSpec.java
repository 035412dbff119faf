package com.belrilor.ixuehao.host;

import android.widget.TabHost;
import org.robolectric.annotation.Implements;

/** Replaces ShadowTabHost.ShadowTabSpec: real TabSpec.setIndicator/setContent (IntentContentStrategy). */
@Implements(TabHost.TabSpec.class)
public class RealTabSpec {
}
