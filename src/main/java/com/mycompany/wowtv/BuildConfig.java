package com.mycompany.wowtv;

public final class BuildConfig {
  public static final String APPLICATION_ID = "com.mycompany.wowtv";
  public static final String APP_ID = "wowtv";
  public static final String APP_IMG_URL = "http://ver.streaming.example/apps/Images/";
  public static final String APP_URL = "http://ver.streaming.example/apps/";
  public static final String BUILD_TYPE = "release";
  public static final boolean DEBUG = false;
  public static final String FLAVOR = "wowtv";
  public static final int VERSION_CODE = 13;
  public static final String VERSION_NAME = "1.0.12";
}
