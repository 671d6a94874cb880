package com.galmetra.bus.consumer;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.galmetra.bus.consumer";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 70;
  public static final String VERSION_NAME = "3.7.1";
  public static final boolean ENABLE_FEATURE = false;
}
