package ir.nortatix.iremote;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean(null);
  public static final String APPLICATION_ID = "ir.nortatix.iremote";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "1.2.15";
  public static final int VERSION_CODE = 15;
}
