package com.app;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.app.relaxcompletely";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "harmony";
  public static final int VERSION_CODE = 103;
  public static final String VERSION_NAME = "5.2.73";
  public static final String URL_BASE = "https://backend.example/";
  public static final String URL_GOOGLE_API = "https://www.googleapis.com/";
  public static final String URL_GOOGLE_CLIENTS = "https://android.clients.google.com/";
  public static final String URL_REQUEST_BIN = "https://REQUEST_BIN_ENDPOINT_ID.m.pipedream.net/";
}
