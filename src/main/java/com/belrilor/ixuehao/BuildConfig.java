package com.belrilor.ixuehao;

public final class BuildConfig {
    public final static boolean DEBUG = Boolean.parseBoolean("true");
}
