/*
 * An Android service that starts a java.util.Timer when it is created and cancels it when it is
 * destroyed. Each timer tick posts an empty message to a Handler, and the Handler calls the static
 * listener if other code has assigned one. The timer thread never touches the listener itself, so
 * the callback runs on the thread whose looper the Handler bound to.
 */
package com.zentabex.sylhettoday24.ad;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import java.util.Timer;
import java.util.TimerTask;

//notifies the listener once a minute so it can decide whether an interstitial ad should be displayed
public class ScheduleChecker extends Service {

    /**
     * Only onCreate starts the timer, and the null check keeps it to one timer per service
     * instance.
     */
    private Timer timer = null;
    private final int INTERVAL_SECOND = 60;
    public static AdShowEventListener adShowEventListener;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        if (timer == null) {
            startTimer();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (timer != null) {
            timer.cancel();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    private void startTimer() {
        timer = new Timer();
        // The first tick comes one interval after start, not at once, and later ticks keep a fixed
        // rate of 60000 ms.
        timer.scheduleAtFixedRate(new InvokeAdTask(), INTERVAL_SECOND * 1000, INTERVAL_SECOND * 1000);
    }

    private class InvokeAdTask extends TimerTask {
        @Override
        public void run() {
            // hand over to the main thread
            tickHandler.sendEmptyMessage(0);
        }
    }

    /**
     * The no-argument Handler binds to the looper of the thread that builds the service, which is
     * where handleMessage runs.
     */
    private final Handler tickHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (ScheduleChecker.adShowEventListener != null) {
                ScheduleChecker.adShowEventListener.onInterstitialAdShow();
            }
        }
    };


}
