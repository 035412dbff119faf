package com.belrilor.ixuehao.host;

import android.app.ActivityGroup;
import org.robolectric.annotation.Implements;

/** Replaces ShadowActivityGroup (getCurrentActivity() returned a never-set field): real ActivityGroup code. */
@Implements(ActivityGroup.class)
public class RealActivityGroup extends ParentAwareActivity {
}
