package net.ralsadex.telegramwatch;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "net.ralsadex.telegramwatch";
    public static final String BUILD_TYPE = "release";
    public static final int VERSION_CODE = 127;
    public static final String VERSION_NAME = "1.2.7.240418.1430";
}
