/*
 * Checks the notifications the GCM intent service builds from comma-separated push messages; the
 * first field picks the kind. Code "1" is a news story that opens the detail screen, "10" is a
 * special message that opens the home screen, and "0" opens the app's market listing; the clear
 * action removes what was posted. push() sends the broadcast as GCM would, idles the main looper
 * so the receiver starts the service, then runs that service on the test thread. setUp resets the
 * static fields in Utils, because they outlive each test.
 */
package com.zentabex.sylhettoday24.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.zentabex.sylhettoday24.activity.HomeActivity;
import com.zentabex.sylhettoday24.activity.NewsDetailWebViewActivity;
import com.zentabex.sylhettoday24.support.URLGenerator;
import com.zentabex.sylhettoday24.support.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class GCMNotificationIntentServiceTest {

    /**
     * Data source for the app's own notification sound, which the player is expected to use when
     * app sound is on.
     */
    private static final Uri APP_SOUND = Uri.parse("android.resource://com.zentabex.sylhettoday24/2131034112");
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Shadow of the notification service, through which the tests count and read posted
     * notifications.
     */
    private ShadowNotificationManager notifications;

    @Before
    public void setUp() {
        // The media player and the home-open flag are static, so values from an earlier test would
        // leak in.
        Utils.mediaPlayer = null;
        Utils.IS_HOME_SCREEN_OPEN = false;
        for (Uri uri : new Uri[]{APP_SOUND, Settings.System.DEFAULT_NOTIFICATION_URI}) {
            // ShadowMediaPlayer can only prepare a source that has media info registered; each one
            // here lasts 100 ms with no preparation delay.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, uri), new ShadowMediaPlayer.MediaInfo(100, 0));
        }
        notifications = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /** Pushes a message as GCM delivers it: a broadcast to the receiver, which starts the service. */
    private void push(String message, String action) {
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE")
                .addCategory(context.getPackageName()).putExtra("message", message);
        if (action != null) intent.putExtra("action", action);
        context.sendBroadcast(intent);
        // Runs the receiver, which starts the service.
        ShadowLooper.idleMainLooper();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(GCMNotificationIntentService.class.getName(), started.getComponent().getClassName());
        // Runs the service's handling on this thread, so the notification is posted by the time
        // push returns.
        Robolectric.buildIntentService(GCMNotificationIntentService.class, started).handleIntent();
    }

    private Intent opened() {
        // Every kind posts under id 1, so a later push replaces the earlier one and this reads the
        // latest notification.
        return shadowOf(notifications.getNotification(1).contentIntent).getSavedIntent();
    }

    private void setPref(String key, boolean value) {
        context.getSharedPreferences("sylhettoday24Preference", Context.MODE_PRIVATE).edit().putBoolean(key, value).commit();
    }

    @Test
    public void newsMessageOpensTheStoryUnlessNotificationsAreOff() {
        // Fields: kind, a field not checked here, category English name, Bangla name, story id,
        // headline.
        push("1,x,national,জাতীয়,48334,Headline", null);

        assertEquals(1, notifications.size());
        Notification n = notifications.getNotification(1);
        assertEquals("Daily News: জাতীয়", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Headline", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent intent = opened();
        assertEquals(NewsDetailWebViewActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(new URLGenerator().getFullNewsURL("national", "48334"), intent.getStringExtra("newsURLs"));
        assertEquals("জাতীয়", intent.getStringExtra("categoryName"));
        assertTrue(intent.getBooleanExtra("isFromNotification", false));
        // App sound is on by default, so the player is set to the app's own sound.
        assertEquals(DataSource.toDataSource(context, APP_SOUND), shadowOf(Utils.mediaPlayer).getDataSource());
        assertTrue(Utils.mediaPlayer.isPlaying());

        // An empty headline still yields a story link built from category and id.
        push("1,x,national,জাতীয়,48336,", null);
        assertEquals(new URLGenerator().getFullNewsURL("national", "48336"), opened().getStringExtra("newsURLs"));

        // The clear action removes the posted notification.
        push("com.zentabex.sylhettoday24.CLEAR_NOTIFICATION", "com.zentabex.sylhettoday24.CLEAR_NOTIFICATION");
        assertEquals(0, notifications.size());

        // With notifications turned off, a news message posts nothing.
        setPref("notificationSettings", false);
        push("1,x,national,জাতীয়,48335,Other", null);
        assertEquals(0, notifications.size());
    }

    @Test
    public void specialMessageOpensHomeUnlessHomeIsOpen() {
        // A special message is dropped while the home screen is open.
        Utils.IS_HOME_SCREEN_OPEN = true;
        push("10,Head,Body", null);
        assertEquals(0, notifications.size());

        Utils.IS_HOME_SCREEN_OPEN = false;
        push("10,Head,Body", null);
        Intent intent = opened();
        assertEquals(HomeActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("Head", intent.getStringExtra("specialNotificationHeadline"));
        assertEquals("Body", intent.getStringExtra("specialNotificationBody"));

        // An empty headline is replaced by the body, both in the extra and in the notification
        // text.
        push("10,,Body", null);
        assertEquals("Body", opened().getStringExtra("specialNotificationHeadline"));
        assertEquals("Body", notifications.getNotification(1).extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        push("10,Head,", null);
        // An empty body arrives as an empty string, not null.
        assertEquals("", opened().getStringExtra("specialNotificationBody"));
    }

    @Test
    public void updateMessageOpensTheMarketWithTheSystemSoundWhenAppSoundIsOff() {
        // With app sound turned off, the system's default notification sound plays instead.
        setPref("notificationSound", false);
        push("0", null);

        Intent intent = opened();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse(new URLGenerator().getGooglePlayMarketLink(context)), intent.getData());
        assertEquals(DataSource.toDataSource(context, Settings.System.DEFAULT_NOTIFICATION_URI),
                shadowOf(Utils.mediaPlayer).getDataSource());
        assertTrue(Utils.mediaPlayer.isPlaying());
    }
}
