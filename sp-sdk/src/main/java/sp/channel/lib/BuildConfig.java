package sp.channel.lib;

public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean("true");
    public static final String LIBRARY_PACKAGE_NAME = "sp.channel.lib";
    public static final String BUILD_TYPE = "debug";
}
