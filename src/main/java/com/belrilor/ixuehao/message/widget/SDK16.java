package com.belrilor.ixuehao.message.widget;

import android.annotation.TargetApi;
import android.view.View;

// Keeps the API 16 call in its own class so it is only loaded where postOnAnimation exists.
@TargetApi(16)
public class SDK16 {
    public static void postOnAnimation(View view, Runnable action) {
        view.postOnAnimation(action);
    }
}
