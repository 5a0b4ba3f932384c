package com.zentabex.sylhettoday24.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.widget.ListView;

import com.zentabex.sylhettoday24.Host;
import com.zentabex.sylhettoday24.R;
import com.zentabex.sylhettoday24.ad.ScheduleChecker;
import com.zentabex.sylhettoday24.support.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Constructor;
import java.util.TimerTask;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    @Before
    public void setUp() throws Exception {
        // Host.startServer starts the server only on its first call, so calling it before every
        // test has no effect after the first.
        Host.startServer();
    }

    @Test
    public void tabsFollowTheCachedCategoriesAndTheMenuOpensSettingsAndAbout() throws Exception {
        HomeActivity home = Host.launchToHome();

        PagerAdapter pages = ((ViewPager) home.findViewById(R.id.pager)).getAdapter();
        assertEquals(9, pages.getCount());
        assertEquals(home.getString(R.string.latestNewsNameBn), pages.getPageTitle(0).toString());
        assertEquals("জাতীয়", pages.getPageTitle(4).toString());
        assertTrue(Utils.IS_HOME_SCREEN_OPEN);

        shadowOf(home).clickMenuItem(R.id.action_settings);
        assertEquals(SettingsActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        shadowOf(home).clickMenuItem(R.id.action_about);
        assertEquals(AboutDeveloperActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void scrollingAListUpHidesTheActionBarAndDownShowsIt() throws Exception {
        HomeActivity home = Host.launchToHome();
        ListView list = (ListView) Host.page(home, 0).findViewById(R.id.scroll);
        Host.headlines(list);

        // Dragging from 340 to 40 moves the finger up the list, so the content scrolls up and
        // onUpOrCancelMotionEvent gets UP.
        drag(list, 340, 40);
        assertFalse(home.getSupportActionBar().isShowing());
        drag(list, 40, 340);
        assertTrue(home.getSupportActionBar().isShowing());
    }

    /**
     * Sends a down event at fromY, ten moves 10 ms apart at tenths of the way, and an up event at
     * toY. For 340 to 40 the moves land at 310, 280 and so on down to 40, with the up at 120 ms.
     * Idling the main looper then runs whatever the list posted.
     */
    private static void drag(ListView list, int fromY, int toY) {
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 100, fromY, 0));
        for (int step = 1; step <= 10; step++) {
            list.dispatchTouchEvent(MotionEvent.obtain(down, down + step * 10, MotionEvent.ACTION_MOVE,
                    100, fromY + (toY - fromY) * step / 10, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(down, down + 120, MotionEvent.ACTION_UP, 100, toY, 0));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void specialNotificationIsShownOnce() throws Exception {
        // The extras are put under literal key strings, so this test assumes the Utils key
        // constants hold these values.
        Intent special = Host.nextStarted(Host.launch())
                .putExtra("specialNotificationHeadline", "Head").putExtra("specialNotificationBody", "Body");
        // The flag is static and may already have been set by an earlier test in the same JVM.
        Utils.IS_SPECIAL_NOTIFICATION_SHOWN = false;

        Robolectric.buildActivity(HomeActivity.class, special).setup();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Head", shadowOf(dialog).getTitle().toString());
        assertEquals("Body", shadowOf(dialog).getMessage().toString());

        ShadowAlertDialog.reset();
        Robolectric.buildActivity(HomeActivity.class, special).setup();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void aScheduleTickShowsAnInterstitialOnlyWhileTheHomeScreenIsShown() throws Exception {
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class, Host.nextStarted(Host.launch())).setup();
        Intent started = shadowOf(home.get()).getNextStartedService();
        assertEquals(ScheduleChecker.class.getName(), started.getComponent().getClassName());
        // Setup only records the service start, so the test builds and creates the ScheduleChecker
        // itself from the recorded intent.
        ScheduleChecker checker = Robolectric.buildService(ScheduleChecker.class, started).create().get();
        // Cleared so that only entries written by the ticks below are counted.
        ShadowLog.clear();

        tick(checker);
        assertEquals(1, ShadowLog.getLogsForTag("InterstitialAd").size());

        // Pausing clears ScheduleChecker's listener, so this tick must add no entry.
        home.pause();
        tick(checker);
        assertEquals(1, ShadowLog.getLogsForTag("InterstitialAd").size());
        checker.onDestroy();
    }

    /** Runs the minute timer's task once, on the timer's side, then the main thread. */
    private static void tick(ScheduleChecker checker) throws Exception {
        // InvokeAdTask is an inner class reached by reflection, and its only constructor parameter
        // is the enclosing ScheduleChecker. Calling run directly on the test thread stands in for
        // the timer thread.
        Class<?> task = Class.forName(ScheduleChecker.class.getName() + "$InvokeAdTask");
        Constructor<?> constructor = task.getDeclaredConstructor(ScheduleChecker.class);
        constructor.setAccessible(true);
        ((TimerTask) constructor.newInstance(checker)).run();
        ShadowLooper.idleMainLooper();
    }
}
