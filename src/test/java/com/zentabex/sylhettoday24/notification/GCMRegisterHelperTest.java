/*
 * Checks GCMRegisterHelper, which reports a registration id to the activity it is given through
 * GCMRegistrationListener and stores the id with the app's version code in the preference file. A
 * fresh registration reports from a later main-looper turn, so registerAndWait polls the looper
 * until a report arrives. An id already cached for this version is reported at once without a new
 * registration. ListenerActivity records every report so the tests can check the count, order and
 * values.
 */
package com.zentabex.sylhettoday24.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GCMRegisterHelperTest {

    public static class ListenerActivity extends Activity implements GCMRegistrationListener {
        /**
         * Each report is kept as a [regId, gcmHasChanged] pair in arrival order.
         */
        final List<List<Object>> reports = new ArrayList<>();
        @Override public void onGCMRegistrationComplete(String regId, boolean gcmHasChanged) {
            reports.add(Arrays.asList(regId, gcmHasChanged));
        }
    }

    private static final String REGISTERED = "com.zentabex.sylhettoday24:YOUR_GCM_SENDER_ID";
    private ListenerActivity activity;
    private SharedPreferences prefs;
    private int version;

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(ListenerActivity.class).get();
        prefs = activity.getSharedPreferences("sylhettoday24Preference", Context.MODE_PRIVATE);
        // The current versionCode; a cached id counts only when its stored version equals this.
        version = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
    }

    private void registerAndWait() throws InterruptedException {
        new GCMRegisterHelper(activity).registerGCM();
        // Gives up after ten seconds, so a missing callback fails the assertion instead of hanging
        // the test.
        long end = System.currentTimeMillis() + 10000;
        while (activity.reports.isEmpty() && System.currentTimeMillis() < end) {
            // Runs the callback that was posted to the main looper.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void registersWhenNothingIsCachedForThisVersion() throws Exception {
        // The first pass starts with nothing cached; the second overwrites the first pass's id
        // with one stored for another version, which must count as nothing cached.
        for (boolean cachedForOldVersion : new boolean[]{false, true}) {
            activity.reports.clear();
            if (cachedForOldVersion) {
                prefs.edit().putString("regIDPreference", "old").putInt("appVersionPreference", version + 1).commit();
            }
            registerAndWait();

            // Exactly one report per pass, flagged as changed.
            assertEquals(Arrays.asList(Arrays.asList(REGISTERED, true)), activity.reports);
            assertEquals(REGISTERED, prefs.getString("regIDPreference", null));
            assertEquals(version, prefs.getInt("appVersionPreference", -1));
        }
    }

    /** GCM's client when its service can't be reached. */
    @Implements(GoogleCloudMessaging.class)
    public static class ShadowUnreachableGcm {
        @Implementation
        protected String register(String... senderIds) throws IOException {
            throw new IOException("SERVICE_NOT_AVAILABLE");
        }
    }

    @Test
    @Config(shadows = ShadowUnreachableGcm.class, instrumentedPackages = "com.google.android.gms.gcm")
    public void aFailedRegistrationIsNeitherStoredNorReportedAsNew() throws Exception {
        registerAndWait();

        // A failure is reported once, as an empty id that is not new.
        assertEquals(Arrays.asList(Arrays.asList("", false)), activity.reports);
        assertNull(prefs.getString("regIDPreference", null));
    }

    @Test
    public void cachedIdForThisVersionIsReportedUnchanged() throws Exception {
        prefs.edit().putString("regIDPreference", "cached").putInt("appVersionPreference", version).commit();
        new GCMRegisterHelper(activity).registerGCM();

        // Checked before any looper idling, so the cached id is reported on the calling thread.
        assertEquals(Arrays.asList(Arrays.asList("cached", false)), activity.reports);
        // Waits and idles to catch any second, late report.
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, activity.reports.size());
        assertEquals("cached", prefs.getString("regIDPreference", null));
    }
}
