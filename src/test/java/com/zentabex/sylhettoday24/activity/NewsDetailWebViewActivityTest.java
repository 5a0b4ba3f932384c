/*
 * Opens the story screen with a category name and a story URL under literal extra keys. It then
 * checks the subtitle, the URL the WebView last loaded, and Up in both cases: a plain close that
 * starts nothing, or, with the notification flag set, a start of HomeActivity before finishing.
 */
package com.zentabex.sylhettoday24.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.zentabex.sylhettoday24.support.URLGenerator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NewsDetailWebViewActivityTest {

    /**
     * Built through the same URLGenerator the activity uses, so getAppNewsDetails(STORY) yields
     * the exact URL the activity should load.
     */
    private static final String STORY = new URLGenerator().getFullNewsURL("sports", "48300");

    private NewsDetailWebViewActivity open(boolean fromNotification) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewsDetailWebViewActivity.class)
                .putExtra("categoryName", "খেলা").putExtra("newsURLs", STORY);
        // Left out rather than set to false, so the plain case relies on the extra's default.
        if (fromNotification) {
            intent.putExtra("isFromNotification", true);
        }
        return Robolectric.buildActivity(NewsDetailWebViewActivity.class, intent).setup().get();
    }

    @Test
    public void showsTheStorysAppPageWithItsCategoryAndUpCloses() {
        NewsDetailWebViewActivity story = open(false);

        assertEquals("খেলা", story.getSupportActionBar().getSubtitle());
        assertEquals(new URLGenerator().getAppNewsDetails(STORY), shadowOf(findWebView(story)).getLastLoadedUrl());

        shadowOf(story).clickMenuItem(android.R.id.home);
        assertTrue(story.isFinishing());
        assertNull(shadowOf(story).getNextStartedActivity());
    }

    @Test
    public void fromANotificationUpOpensTheHomeScreen() {
        NewsDetailWebViewActivity story = open(true);

        shadowOf(story).clickMenuItem(android.R.id.home);

        assertEquals(HomeActivity.class.getName(), shadowOf(story).getNextStartedActivity().getComponent().getClassName());
        assertTrue(story.isFinishing());
    }

    private static WebView findWebView(NewsDetailWebViewActivity story) {
        // The activity sets a bare WebView as its content view, so the WebView is the first child
        // of the android.R.id.content container.
        return (WebView) ((ViewGroup) story.findViewById(android.R.id.content)).getChildAt(0);
    }
}
