/*
 * Gathers app-wide constants: the preference file and key names, intent extra keys, a broadcast
 * action name, and the network timeout and retry numbers. It also keeps mutable static flags and
 * one shared MediaPlayer, plain global state that any class can read or change with no locking.
 */
package com.zentabex.sylhettoday24.support;

import android.media.MediaPlayer;

public class Utils
{
    /**
     * NavigationAdapter opens its preferences with this same file name as a literal.
     */
    public static final String PREF_APP_NAME = "sylhettoday24Preference";
    public static final String PREF_REG_ID = "regIDPreference";
    public static final String PREF_APP_VERSION = "appVersionPreference";
    /**
     * Holds the JSON category list that NavigationAdapter turns into tab titles.
     */
    public static final String PREF_NEWS_CATEGORY_LIST = "newsCatList";
    public static final String PREF_USER_CHOICE_CATEGORY_IDS = "newsPreferenceID";
    public static final String PREF_NOTIFICATION_SETTINGS = "notificationSettings";
    public static final String PREF_NOTIFICATION_APP_SOUND = "notificationSound";
    public static final String PREF_SERVER_USER_ID = "serverUserID";
    public static final String SENDER_ID = "YOUR_GCM_SENDER_ID";
      public static final String PLAY_APP = "market://search?q=pub:Sample%20Publisher";
    public static final String DISPLAY_MESSAGE_ACTION = "com.zentabex.sylhettoday24.DISPLAY_MESSAGE";
    public static final String CCS_MSG_CODE = "message";
    public static final String EXTRA_IS_FROM_NOTIFICATION = "isFromNotification";
    public static final String EXTRA_KEY_SPECIAL_NOTIFICATION_HEADING="specialNotificationHeadline";
    public static final String EXTRA_KEY_SPECIAL_NOTIFICATION_BODY="specialNotificationBody";
    public static final String EXTRA_KEY_NEWS_URLS="newsURLs";
    public static final String EXTRA_KEY_NEWS_CATEGORY_NAME="categoryName";

    /**
     * 4000 milliseconds, that is 4 seconds.
     */
    public static final int INITIAL_TIME_OUT_MS=4000;
    public static final int RETRY_COUNT=10;

    public static boolean SHOW_NEWS=false;
    public static boolean SHOW_MORE_NEWS=false;
    public static boolean SHOW_UPDATE_NEWS=false;
    public static boolean IS_HOME_SCREEN_OPEN = false;
    public static boolean IS_SPECIAL_NOTIFICATION_SHOWN = false;
    /**
     * Null until some code assigns a player.
     */
    public static MediaPlayer mediaPlayer=null;
}
