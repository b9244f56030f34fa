package app.calvalix.timebooklogin;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String APPLICATION_ID = "app.calvalix.timebooklogin";
  public static final String BUILD_TYPE = "debug";
  public static final String FLAVOR = "ONE_C";
  public static final int VERSION_CODE = 115;
  public static final String VERSION_NAME = "2.5.0";
}
