package com.belrilor.ixuehao.version;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** An update is offered only when the server's version is numerically newer, part by part. */
public class UpdateManagerTest {

    @Test
    public void comparesVersionPartsAsNumbers() {
        assertTrue(UpdateManager.compareVersion("1.10", "1.9") > 0);
        assertTrue(UpdateManager.compareVersion("1.2", "1.10.1") < 0);
        assertTrue(UpdateManager.compareVersion("2.0", "1.9.9") > 0);
        assertEquals(0, UpdateManager.compareVersion("1.0", "1"));
        assertEquals(0, UpdateManager.compareVersion("1.0", "1.0.0"));
    }
}
