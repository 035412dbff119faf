package com.belrilor.ixuehao.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The server checks an SMS code as MD5(code + "ixuehao") in lower-case hex; chat names are MD5(phone). */
public class MD5UtilTest {

    @Test
    public void givesLowerCaseHexOfUtf8Bytes() {
        assertEquals("1ce2ebcabeec9e01450d6c9da142ce61", MD5Util.getmd5("1234ixuehao"));
        assertEquals("5daad257487f1b493114181a22e37eb5", MD5Util.getmd5("13800000000"));
        assertEquals("a7bac2239fcdcb3a067903d8077c4a07", MD5Util.getmd5("中文"));
    }
}
