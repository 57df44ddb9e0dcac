/*
 * Shared keys and values: the preference file name and its keys, content category strings, four
 * playback buffer values, log event tags and four integer status codes. Fields without final can
 * be reassigned at runtime by any class; the final ones cannot.
 */
package com.talroza.newhometv;

public class Constant {
    public static String VTV_CHANNEL = "K\u00eanh VTV";
    public static String LIVE_TV_TITLE = "Live TV";
    public static String KEY_USER_NAME = "key_username";
    public static String KEY_ACTIVATE_APP = "key_activate";
    public static String AUTO_LOGIN = "auto_login";
    public static String MAC_ID_APP = "mac_id";
    /**
     * App.setDefaultToken writes the token into this preference file and BaseActivity clears it
     * from the same file, both under the TOKEN key.
     */
    public static String SHARE_PREF_NAME = "tvmax411";
    public static String TOKEN = "token";
    public static String LAST_CHANNEL = "lastchannel";
    public static String LAST_CHANNEL_NUMBER = "lastchannelnumber";
    public static final String VTVCAB = "vtvcab";
    public static final String LIVE = "live";
    public static final String ESOPIDE = "esopide";
    public static final String CATCH = "catch";
    public static final String MOVIE = "movie";
    public static final String MUSIC = "music";
    public static final String GUIDE = "guide";
    public static final String YOUTUBE = "youtube";
    /**
     * Kept as a String, not an int.
     */
    public static final String NUMBER_MOVIE_LIMIT = "150";

    /**
     * Minimum below maximum; the playback start and resume values further down are smaller than
     * both.
     */
    public static final int MIN_BUFFER_DURATION = 20000;
    public static final int MAX_BUFFER_DURATION = 50000;
    public static final int MIN_PLAYBACK_START_BUFFER = 6000;
    public static final int MIN_PLAYBACK_RESUME_BUFFER = 7000;

    public static final String LOG_CHANNEL_CATCHUP = "CHANNEL_CATCHUP";
    public static final String LOG_CHANNEL_PLAY = "CHANNEL_PLAY";
    public static final String LOG_CHANNEL_DIE_ALL = "CHANNEL_DIE_ALL";
    public static final String LOG_CHANNEL_DIE_ONE = "CHANNEL_DIE_ONE";

    public static String LANGUAGE_CODE = "language";

    public static final int ACC_PAUSE = 401;
    public static final int ACC_CANCEL = 402;
    public static final int ACC_END = 403;
    public static final int ACC_FAIL = 404;
}
