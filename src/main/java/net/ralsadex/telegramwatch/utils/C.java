package net.ralsadex.telegramwatch.utils;

import android.content.Context;

import net.ralsadex.telegramwatch.models.WatchParameters;

public class C {
    public static final String PUSH_WORKER_TAG = "PushWorker";

    public static String BASE_URL = "https://skills.apps.primary.example/";
    static  String BASE_URL_EU = "https://skills.apps.secondary.example/";
    public static final String SPF_COUNTRY_CODE = "SPF_COUNTRY_CODE";
    public static final String LINK_TO_UPDATE_SETTINGS = WatchParameters.getInstance().getUrlToUpdateLink();
    public static final String LAST_VOLUME_VALUE = "LAST_VOLUME_VALUE";
    public static final int TIME_TO_HIDE_BTN_PANEL_IMG_PREVIEW = 2200;
    public static final String LAST_PUSH_MSG_TIME = "LAST_PUSH_MSG_TIME";
    public static final String IS_NEED_NOTIFY = "IS_NEED_NOTIFY";
    public static final String NOTIFICATION_PERIOD_TIME = "NOTIFICATION_PERIOD_TIME_2";
    public static final String IS_START_AFTER_REBOOT = "IS_START_AFTER_REBOOT";
    public static final String IS_DEBUG_SESSION = "IS_DEBUG_SESSION";
    public static final String DENIED_STICKER = "DENIED_STICKER";
    public static final String THEME_MODE = "THEME_MODE";
    public static final String RECENT_EMOJI = "RECENT_EMOJI";
    public static final Integer RECENTLY_ELEMENT_COUNT = 10;
    public static final int ACCESS_WAIT = 0;
    public static final int ACCESS_DENIED = 1;
    public static final int ACCESS_ALLOWED = 2;

    public static String[] FILES_EXTENSIONS = {
            "png",
            "jpg"
    };
    public static String getBaseUrl(Context context) {

        if (context == null) {
            return BASE_URL;
        }
        SharedPreferencesHelper sp = new SharedPreferencesHelper(context);
        String code = sp.getCustomValue(SPF_COUNTRY_CODE);
        if ((code.toLowerCase().equals("ru") || code.toLowerCase().equals("by")) || code.isEmpty()) {
            return BASE_URL;
        } else {
            return BASE_URL_EU;
        }
    }

}
