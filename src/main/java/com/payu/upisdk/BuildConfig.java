package com.payu.upisdk;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String LIBRARY_PACKAGE_NAME = "com.payu.upisdk";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_CODE = "77";
  public static final String VERSION_NAME = "1.8.21";
}
