/*
 * Clicks each contact row on the about screen and checks the started intent's action and data
 * against the string resources. It then checks the store-search menu item, with and without an
 * activity able to handle it, and finally Up. Each getNextStartedActivity call removes the intent
 * it returns, so every check sees only what the click just before it started.
 */
package com.zentabex.sylhettoday24.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.zentabex.sylhettoday24.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class AboutDeveloperActivityTest {

    @Test
    public void contactsOpenDialBrowseAndMailAndMenuOpensStoreSearch() {
        AboutDeveloperActivity about = Robolectric.buildActivity(AboutDeveloperActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(about);

        about.findViewById(R.id.phoneTV).performClick();
        Intent dial = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:" + about.getString(R.string.company_phone), dial.getDataString());

        about.findViewById(R.id.websiteTV).performClick();
        assertEquals("http://" + about.getString(R.string.company_web), shadow.getNextStartedActivity().getDataString());

        about.findViewById(R.id.emailTV).performClick();
        Intent mail = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:" + about.getString(R.string.company_mail), mail.getDataString());

        shadow.clickMenuItem(R.id.action_visit_apps);
        assertTrue(shadow.getNextStartedActivity().getDataString().startsWith("market://search?q=pub:"));
        // a device without an app store
        shadowOf(about.getApplication()).checkActivities(true);
        shadow.clickMenuItem(R.id.action_visit_apps);
        // With checkActivities on, an unresolvable start is refused, so the test expects no
        // started intent and no exception escaping the click.
        assertNull(shadow.getNextStartedActivity());

        shadow.clickMenuItem(android.R.id.home);
        assertTrue(about.isFinishing());
    }
}
