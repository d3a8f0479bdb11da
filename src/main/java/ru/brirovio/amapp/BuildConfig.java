package ru.brirovio.amapp;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "ru.brirovio.amapp";
  public static final String BUILD_TYPE = "release";
  public static final String API_BASE_URL = "https://service.example/api/v1/";
  public static final int VERSION_CODE = 14;
  public static final String VERSION_NAME = "1.0.3";
}
