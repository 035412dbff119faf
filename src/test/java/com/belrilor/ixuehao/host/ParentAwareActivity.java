package com.belrilor.ixuehao.host;

import android.app.Activity;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

/**
 * ShadowActivity.getParent() returns a field that only ShadowActivity.setParent() fills, so a child activity
 * started by LocalActivityManager (whose Activity.mParent IS set by attach()) sees null. Fall back to the real
 * Activity.mParent. Everything else is inherited from ShadowActivity.
 */
@Implements(Activity.class)
public class ParentAwareActivity extends ShadowActivity {
    @Implementation
    @Override
    protected Activity getParent() {
        Activity p = super.getParent();
        return p != null ? p : ReflectionHelpers.<Activity>getField(realActivity, "mParent");
    }
}
