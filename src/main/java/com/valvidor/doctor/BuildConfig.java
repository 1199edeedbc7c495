package com.valvidor.doctor;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.valvidor.doctor";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "Pz";
  public static final int VERSION_CODE = 10101;
  public static final String VERSION_NAME = "1.1.1";
  // Fields from product flavor: Pz
  public static final boolean IS_DEBUG = false;
}
