package com.belrilor.ixuehao.utils;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Callers cast SPUtils.get to the type of the default they pass (Long, Integer, Boolean) or call toString(). */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SPUtilsTest {

    @Test
    public void getReturnsTheStoredValueTypedLikeTheDefaultOrTheDefault() {
        Context c = RuntimeEnvironment.getApplication();
        assertEquals(1500L, (long) (Long) SPUtils.get(c, "app_delay", 1500L));
        assertEquals(-1, (int) (Integer) SPUtils.get(c, "13800000000_relative", -1));
        assertEquals("", SPUtils.get(c, "update_info", "").toString());

        SPUtils.put(c, "13800000000_timing", 123456789012L);
        SPUtils.put(c, "13800000000_relative", 2);
        SPUtils.put(c, "login", true);
        SPUtils.put(c, "update_info", "{\"games\":[]}");
        assertEquals(123456789012L, (long) (Long) SPUtils.get(c, "13800000000_timing", 0L));
        assertEquals(2, (int) (Integer) SPUtils.get(c, "13800000000_relative", -1));
        assertEquals(true, SPUtils.get(c, "login", false));
        assertEquals("{\"games\":[]}", SPUtils.get(c, "update_info", "").toString());

        SPUtils.remove(c, "login");
        assertEquals(false, SPUtils.get(c, "login", false));
    }
}
