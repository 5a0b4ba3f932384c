/*
 * Handles incoming GCM intents on the IntentService worker thread and turns data messages into a
 * single status-bar notification. The "message" extra is a comma-separated string whose first
 * field picks the kind: 1 opens a news story, 10 shows a special notice in HomeActivity, and 0
 * offers an app update. An "action" extra can instead clear the notification. Every kind posts
 * under NOTIFICATION_ID, so a new notification replaces the one shown, and each plays a sound
 * through the MediaPlayer kept in Utils.
 */
package com.zentabex.sylhettoday24.notification;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.text.Html;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.zentabex.sylhettoday24.R;
import com.zentabex.sylhettoday24.activity.HomeActivity;
import com.zentabex.sylhettoday24.activity.NewsDetailWebViewActivity;
import com.zentabex.sylhettoday24.support.URLGenerator;
import com.zentabex.sylhettoday24.support.Utils;

import java.io.IOException;

public class GCMNotificationIntentService extends IntentService {

    /**
     * Shared id for every notification posted here, so only the newest is visible and
     * clearNotification removes it.
     */
    public static final int NOTIFICATION_ID = 1;
    private NotificationManager mNotificationManager;


    public GCMNotificationIntentService() {
        super("GCMNotificationIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        String messageType = gcm.getMessageType(intent);


        // Send-error and deleted-message types are received but ignored; only regular messages can
        // produce a notification.
        if (!extras.isEmpty()) {
            if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {

            } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {

                String message;
                if (intent.getExtras() == null) {
                    message = "Empty Bundle";
                } else {
                    message = intent.getExtras().getString("message");
                }
                // A clear action takes priority over any message content.
                if (intent.getExtras() != null
                        && "com.zentabex.sylhettoday24.CLEAR_NOTIFICATION".equals(intent.getExtras().getString("action"))) {
                    clearNotification();
                } else {

                    // Fields are positional. Kind 1 needs at least 6 fields, for example
                    // "1,x,sports,খেলা,123,Headline", and kind 10 needs 3; trailing empty fields are
                    // kept. A headline containing a comma is cut at that comma.
                    String messageKind = message.split(",", -1)[0];
                    if (messageKind.equalsIgnoreCase("1")) {
                        // Skipped when the user turned news notifications off; a missing setting
                        // counts as on.
                        if (getNotificationSettings()) {
                            String categoryEn = message.split(",", -1)[2];
                            String categoryBn = message.split(",", -1)[3];
                            String newsID = message.split(",", -1)[4];
                            String newsHeadline = message.split(",", -1)[5];
                            URLGenerator urlGenerator = new URLGenerator();
                            // The story URL is built from the English category and the news id;
                            // field 1 is not read.
                            String fullNewsURL = urlGenerator.getFullNewsURL(categoryEn, newsID);

                            showNotification(newsHeadline, fullNewsURL, categoryBn, extras);
                        }

                    } else if (messageKind.equalsIgnoreCase("10")) {

                        // Special notices are suppressed while the home screen is open.
                        if (!Utils.IS_HOME_SCREEN_OPEN) {
                            String headLine = message.split(",", -1)[1];
                            String body = message.split(",", -1)[2];
                            if (!headLine.isEmpty()) {
                                showSpecialNotification(headLine, body, extras);
                            } else {
                                // With an empty headline the body also serves as the title text.
                                // For example, "10,,Hello" splits into "10", "" and "Hello", so
                                // "Hello" is shown.
                                headLine = body;
                                showSpecialNotification(headLine, body, extras);
                            }
                        }

                    } else if (messageKind.equalsIgnoreCase("0")) {
                        // Kind 0 carries no fields of its own; its text comes from resources. Any
                        // other kind is ignored.
                        String msg = getResources().getString(R.string.update_notification_string);
                        showAppUpdateNotification(msg);
                    }

                }
            }
        }


        // Ends the wakeful handling of this intent through the receiver once the message has been
        // handled.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }

    /**
     * Opens the story in NewsDetailWebViewActivity with the "categoryName" and "newsURLs" keys
     * that the list screens also use, plus "isFromNotification". It is only called with the
     * non-empty bundle from onHandleIntent.
     */
    private void showNotification(String newsHeadline, String fullNewsURL, String categoryBn, Bundle extras) {
        mNotificationManager = (NotificationManager)
                this.getSystemService(Context.NOTIFICATION_SERVICE);

        Intent intent = new Intent(this, NewsDetailWebViewActivity.class)
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                        Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if (extras != null) {
            // The GCM extras are copied first, so the explicit keys below overwrite any extras
            // with the same name.
            intent.putExtras(extras);
            intent.putExtra("categoryName", categoryBn);
            intent.putExtra("newsURLs", fullNewsURL);
            intent.putExtra("isFromNotification", true);
            intent.setAction("com.zentabex.sylhettoday24.DISPLAY_MESSAGE");
        }

        // Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent for this target and
        // replaces its extras, so a tap opens the latest story.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // The vibration pattern alternates wait and vibrate in milliseconds: wait 1 s, vibrate 1
        // s, wait 1 s, vibrate 1 s, wait 1 s. The LED blinks red, 3 s on and 3 s off.
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this)
                        .setSmallIcon(R.drawable.ic_launcher)
                        .setContentTitle(getResources().getString(R.string.app_name) + ": " + categoryBn)
                        .setStyle(new NotificationCompat.BigTextStyle()
                                .bigText(newsHeadline))
                        .setContentText(newsHeadline)
                        .setTicker(newsHeadline)
                        .setAutoCancel(true)
                        .setVibrate(new long[]{1000, 1000, 1000, 1000, 1000})
                        .setLights(Color.RED, 3000, 3000);

        mBuilder.setContentIntent(contentIntent);
        mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
        // An IOException from playback is ignored; the notification has already been posted.
        try {
            playSound();
        } catch (IOException e) {
        }
    }

    /**
     * A tap opens this app's store link, built by URLGenerator, through a view intent.
     */
    private void showAppUpdateNotification(String msg) {
        mNotificationManager = (NotificationManager)
                this.getSystemService(Context.NOTIFICATION_SERVICE);

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(
                new URLGenerator().getGooglePlayMarketLink(
                        getApplicationContext())));

        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_SINGLE_TOP);

        PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this)
                        .setSmallIcon(R.drawable.ic_launcher)
                        .setContentTitle(getResources().getString(R.string.app_name))
                        .setStyle(new NotificationCompat.BigTextStyle()
                                .bigText(msg))
                        .setContentText(msg)
                        .setTicker(msg)
                        .setAutoCancel(true)
                        .setVibrate(new long[]{1000, 1000, 1000, 1000, 1000})
                        .setLights(Color.RED, 3000, 3000);

        mBuilder.setContentIntent(contentIntent);
        mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
        try {
            playSound();
        } catch (IOException e) {
        }
    }

    /**
     * Headline and body are written into the GCM extras for HomeActivity to read. The headline is
     * rendered with Html.fromHtml, so it may carry markup. setOnlyAlertOnce stops the
     * notification's own alerts when it replaces one that is still shown.
     */
    private void showSpecialNotification(String headLine, String body, Bundle extras) {
        mNotificationManager = (NotificationManager)
                this.getSystemService(Context.NOTIFICATION_SERVICE);

        Intent intent = new Intent(this, HomeActivity.class)
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                        Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if (extras != null) {
            extras.putString("specialNotificationHeadline", headLine);
            extras.putString("specialNotificationBody", body);
            intent.putExtras(extras);
            intent.setAction("com.zentabex.sylhettoday24.DISPLAY_MESSAGE");
        }

        PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this)
                        .setSmallIcon(R.drawable.ic_launcher)
                        .setContentTitle(getResources().getString(R.string.app_name))
                        .setStyle(new NotificationCompat.BigTextStyle()
                                .bigText(Html.fromHtml(headLine)))
                        .setContentText(Html.fromHtml(headLine))
                        .setTicker(Html.fromHtml(headLine))
                        .setAutoCancel(true)
                        .setVibrate(new long[]{1000, 1000, 1000})
                        .setLights(Color.RED, 3000, 3000).setOnlyAlertOnce(true);

        mBuilder.setContentIntent(contentIntent);
        mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
        try {
            playSound();
        } catch (IOException e) {
        }
    }

    /**
     * Removes whichever notification is showing, since all of them share NOTIFICATION_ID.
     */
    private void clearNotification() {
        mNotificationManager = (NotificationManager)
                this.getSystemService(Context.NOTIFICATION_SERVICE);

        mNotificationManager.cancel(NOTIFICATION_ID);

    }

    private boolean getNotificationSettings() {
        SharedPreferences prefs = getSharedPreferences("sylhettoday24Preference",
                Context.MODE_PRIVATE);
        return prefs.getBoolean("notificationSettings", true);
    }

    /**
     * When the custom sound is turned off, the system default notification sound plays rather than
     * silence.
     */
    private Uri getNotificationSoundSettings() {
        SharedPreferences prefs = getSharedPreferences("sylhettoday24Preference",
                Context.MODE_PRIVATE);
        boolean isEnable = prefs.getBoolean("notificationSound", true);
        Uri path;
        if (isEnable) {
            // bundled raw sound resource of the app
            path = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.notification_sound);
        } else {
            path = Settings.System.DEFAULT_NOTIFICATION_URI;
        }
        return path;
    }

    /**
     * The player lives in Utils and is created only once, so the sound chosen at that moment stays
     * in use for later notifications. A sound that is still playing is not restarted.
     */
    private void playSound() throws IOException {
        if (Utils.mediaPlayer == null) {
            Utils.mediaPlayer = MediaPlayer.create(this, getNotificationSoundSettings());
        }
        if (!Utils.mediaPlayer.isPlaying()) {
            Utils.mediaPlayer.start();
        }

    }
}
