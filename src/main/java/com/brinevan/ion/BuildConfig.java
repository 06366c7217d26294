package com.brinevan.ion;

public final class BuildConfig {

    public static final String APPLICATION_ID = "com.brinevan.ion";

    public static final String BUILD_TYPE = "release";

    public static final boolean DEBUG = false;

    public static final String FLAVOR = "rewards";

    public static final int VERSION_CODE = 500022;

    public static final String VERSION_NAME = "5.3.02";
}
