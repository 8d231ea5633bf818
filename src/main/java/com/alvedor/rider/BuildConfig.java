package com.alvedor.rider;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.alvedor.rider";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "pembinaspizza";
    public static final int VERSION_CODE = 14;
    public static final String VERSION_NAME = "1.9.5";
}
