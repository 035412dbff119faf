package com.belrilor.ixuehao.host;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * SDK 35's ActivityThread.performLaunchActivity() (the path LocalActivityManager uses via startActivityNow) asks
 * SdkSandboxActivityAuthority.isSdkSandboxActivityIntent(mSystemContext, intent) when the aconfig flag
 * sandbox_activity_sdk_based_context is on (it is, in android-all 15). Under Robolectric mSystemContext is null (NPE)
 * and, once set, IPackageManager.getSdkSandboxPackageName() is unsupported. Turning the flag off skips the check:
 * no app activity is an SDK-sandbox activity anyway.
 */
@Implements(className = "com.android.sdksandbox.flags.Flags", isInAndroidSdk = false)
public class NoSdkSandboxActivityContext {
    @Implementation
    protected static boolean sandboxActivitySdkBasedContext() {
        return false;
    }
}
