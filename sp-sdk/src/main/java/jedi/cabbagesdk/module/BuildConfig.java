package jedi.cabbagesdk.module;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean(null);
  public static final String APPLICATION_ID = "com.pp.hjcsgw";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "mianyou";
}
