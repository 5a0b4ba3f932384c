/*
 * Redirects each incoming push intent to GCMNotificationIntentService in this package and starts
 * it with startWakefulService, which holds a wake lock until that service completes the wakeful
 * intent.
 */
package com.zentabex.sylhettoday24.notification;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

/**
 * Receives the GCM push and hands it, holding a wake lock, to GCMNotificationIntentService.
 */
public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        ComponentName comp = new ComponentName(context.getPackageName(),
                GCMNotificationIntentService.class.getName());
        startWakefulService(context, intent.setComponent(comp));
        // Reports success to the sender when the broadcast is ordered.
        setResultCode(Activity.RESULT_OK);
    }
}
