package com.yd.klkgmnq.net.nearme.gamecenter;

public final class BuildConfig {
    public final static boolean DEBUG = Boolean.parseBoolean("true");
    public final static String APPLICATION_ID = "com.yd.klkgmnq.net.nearme.gamecenter";
    public final static String BUILD_TYPE = "debug";
    public final static int VERSION_CODE = 1;
    public final static String VERSION_NAME = "2.0";

}
