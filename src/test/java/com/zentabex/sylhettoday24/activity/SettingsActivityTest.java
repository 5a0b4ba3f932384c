package com.zentabex.sylhettoday24.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zentabex.sylhettoday24.Host;
import com.zentabex.sylhettoday24.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    private SharedPreferences prefs;
    private SettingsActivity settings;

    @Before
    public void setUp() throws Exception {
        Host.startServer();
        // Lets the launcher screen run until it starts its next screen, so whatever it prepares is
        // in place before the settings screen is built.
        Host.nextStarted(Host.launch());
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("sylhettoday24Preference", Context.MODE_PRIVATE);
        settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    /** Opens the preferred categories dialog, taps the given rows and confirms. */
    private AlertDialog choose(int... rows) {
        settings.findViewById(R.id.preferenceCategoryLayout).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ListView list = (ListView) dialog.findViewById(R.id.dialogListView);
        for (int row : rows) {
            // The row index is passed as both the position and the id of the click.
            list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        }
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs whatever the confirm click posted to the main thread before the caller checks
        // results.
        ShadowLooper.idleMainLooper();
        return dialog;
    }

    @Test
    public void notificationSwitchHidesItsOptionsAndTheSoundChoiceIsSaved() {
        View dependent = settings.findViewById(R.id.checkBoxDependentLayout);

        settings.findViewById(R.id.checkboxNotification).performClick();
        // Turning notifications off hides the dependent options and writes false at once, with no
        // confirm step.
        assertEquals(View.INVISIBLE, dependent.getVisibility());
        assertFalse(prefs.getBoolean("notificationSettings", true));
        settings.findViewById(R.id.checkboxNotification).performClick();
        assertEquals(View.VISIBLE, dependent.getVisibility());

        ((RadioGroup) settings.findViewById(R.id.notificationSoundRadioGroup)).check(R.id.radioSystemSound);
        assertFalse(prefs.getBoolean("notificationSound", true));
    }

    @Test
    public void aChangedChoiceIsUploadedAndStoredAndShownOnAGoodAnswer() throws Exception {
        choose(0, 1);

        Host.waitForToast(R.string.string_successful_transfer);
        assertEquals("5.7.", prefs.getString("newsPreferenceID", null));
        assertEquals("জাতীয়   খেলা   ",
                ((TextView) settings.findViewById(R.id.preferenceSelectedCategoryTV)).getText().toString());
    }

    @Test
    public void anUnchangedChoiceSendsNothingAndOfflineOnlyToasts() throws Exception {
        AlertDialog dialog = choose();
        // No new dialog appears when nothing changed, so the latest dialog is still the chooser
        // itself.
        assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());

        // goOffline clears the active network, which ConnectionDetector reads as offline.
        Host.goOffline();
        choose(0);
        assertEquals(settings.getString(R.string.alert_no_internet), ShadowToast.getTextOfLatestToast());
        assertNull(prefs.getString("newsPreferenceID", null));
    }

    @Test
    public void aZeroAnswerOrAnErrorShowsTheFailureToastAndStoresNothing() throws Exception {
        // a user id that the server never gave: it answers 0
        prefs.edit().putString("serverUserID", "777").commit();
        choose(0);
        Host.waitForToast(R.string.string_failure_transfer);
        assertNull(prefs.getString("newsPreferenceID", null));

        // The failure toast from the first case would already satisfy waitForToast, so toasts are
        // reset first.
        ShadowToast.reset();
        // The proxy points at a closed port inside this block and is restored when the block ends.
        try (AutoCloseable unreachable = Host.serverUnreachable()) {
            choose(1);
            Host.waitForToast(R.string.string_failure_transfer);
        }
        // No dialog may be left showing after the request fails.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(prefs.getString("newsPreferenceID", null));
    }
}
