/*
 * Exercises the swipeable news pages of the home screen against Host's local server, reached
 * through a home activity that setUp builds before each test. Pages are addressed by position: 0
 * is the latest page with its auto-scrolling lead carousel, 1 the most-read page, 2 and 3
 * ten-story lists, 4 a category page that pages in more stories, and 8 a category with no stories.
 * Each list has a padding row at position 0, and a category page also has a footer while more can
 * load, so a count such as 1 + 20 + 1 means padding, twenty stories and footer. tap() clicks a row
 * and returns the detail screen it opened.
 */
package com.zentabex.sylhettoday24.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zentabex.sylhettoday24.Host;
import com.zentabex.sylhettoday24.R;
import com.zentabex.sylhettoday24.activity.HomeActivity;
import com.zentabex.sylhettoday24.activity.NewsDetailWebViewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.TimeUnit;

import cn.trinea.android.view.autoscrollviewpager.AutoScrollViewPager;

@RunWith(RobolectricTestRunner.class)
public class NewsPagesTest {

    /**
     * Replaced by a fresh home activity where a test needs pages that load after a condition
     * changes.
     */
    private HomeActivity home;

    @Before
    public void setUp() throws Exception {
        Host.startServer();
        home = Host.launchToHome();
    }

    /** Taps a row of a page's list; answers the story it opens. */
    private Intent tap(ListView list, int position) {
        // Builds a fresh row view from the adapter and passes the position as the id, which is
        // enough to fire the list's click listener.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        // Takes the started intent off the queue, so each tap checks only the screen it opened
        // itself.
        Intent story = shadowOf(home).getNextStartedActivity();
        assertEquals(NewsDetailWebViewActivity.class.getName(), story.getComponent().getClassName());
        return story;
    }

    @Test
    public void latestPageShowsLeadCarouselAndNewestStories() throws Exception {
        View page = Host.page(home, 0);
        // Row 1 is the first story, because row 0 is padding.
        ListView list = (ListView) page.findViewById(R.id.scroll);

        assertEquals(20, Host.headlines(list).size());
        ViewGroup row = (ViewGroup) list.getAdapter().getView(1, null, list);
        // Exact 720-pixel width and unspecified height, so the row lays out at its natural height;
        // layout must run before child rects have positions.
        row.measure(MeasureSpec.makeMeasureSpec(720, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        row.layout(0, 0, 720, row.getMeasuredHeight());
        Rect thumb = new Rect(), headline = new Rect();
        row.findViewById(R.id.thumbImageView).getDrawingRect(thumb);
        // Converts the thumbnail's own rect into row coordinates, so it can be compared with the
        // headline's rect.
        row.offsetDescendantRectToMyCoords(row.findViewById(R.id.thumbImageView), thumb);
        row.findViewById(R.id.newsHeadlineTV).getDrawingRect(headline);
        row.offsetDescendantRectToMyCoords(row.findViewById(R.id.newsHeadlineTV), headline);
        // The thumbnail lies inside the row and ends before the headline starts, so they don't
        // overlap.
        assertTrue(thumb.left >= 0 && thumb.right <= headline.left);
        AutoScrollViewPager lead = (AutoScrollViewPager) page.findViewById(R.id.auto_scroll_news_feed);
        // The carousel's adapter is only set once the lead stories arrive, so the test waits for
        // it.
        Host.waitUntil(() -> lead.getAdapter() != null);
        assertEquals(5, lead.getAdapter().getCount());
        int shown = lead.getCurrentItem();
        ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
        // Two seconds of main-looper time should move the carousel on by one page; the modulo
        // covers the wrap, e.g. shown 4 gives 0.
        assertEquals((shown + 1) % 5, lead.getCurrentItem());

        // The server has nothing newer, so a pull ends with the no-update toast rather than a
        // changed list.
        Host.pullToRefresh(page);
        Host.waitForToast(R.string.string_no_update_available);

        Intent story = tap(list, 1);
        assertTrue(story.getStringExtra("newsURLs").endsWith("/news/details/entertainment/48334"));
        assertEquals("বিনোদন", story.getStringExtra("categoryName"));
    }

    @Test
    public void mostReadPageShowsReaderCountsMostReadFirst() throws Exception {
        View page = Host.page(home, 1);
        ListView list = (ListView) page.findViewById(R.id.scroll);

        assertEquals(20, Host.headlines(list).size());
        View first = list.getAdapter().getView(1, null, list);
        // Row 1 holds the highest reader count, 5852, because the list is ordered by reads.
        assertEquals("5852", ((TextView) first.findViewById(R.id.readCountTV)).getText().toString());

        Host.pullToRefresh(page);
        Host.waitForToast(R.string.string_no_update_available);

        // The most-read story row links to story 48221.
        assertTrue(tap(list, 1).getStringExtra("newsURLs").endsWith("/48221"));
    }

    @Test
    public void mostTalkedAndHighlightPagesShowTenStoriesEach() throws Exception {
        assertEquals(10, Host.headlines((ListView) Host.page(home, 2).findViewById(R.id.scroll)).size());
        ListView highlights = (ListView) Host.page(home, 3).findViewById(R.id.scroll);
        assertEquals(10, Host.headlines(highlights).size());

        // Highlight rows open stories through the same detail URL form as the other pages.
        assertTrue(tap(highlights, 1).getStringExtra("newsURLs").contains("/news/details/"));
    }

    @Test
    public void categoryPageLoadsFifteenMoreAtTheEndUntilTheServerHasNone() throws Exception {
        View page = Host.page(home, 4);
        ListView list = (ListView) page.findViewById(R.id.scroll);
        // A category page starts with fifteen stories.
        assertEquals(15, Host.headlines(list).size());

        Host.scrollToEnd(list);
        // Reaching the end loads five more: padding + 20 stories + footer = 22.
        Host.waitUntil(() -> list.getAdapter().getCount() == 1 + 20 + 1);
        // nothing new on a pull: paging goes on after the stories already shown
        Host.pullToRefresh(page);
        Host.waitForToast(R.string.string_no_update_available);
        Host.scrollToEnd(list);
        // A second end-of-list load gets nothing, so the footer is removed and the count stays at
        // twenty.
        Host.waitUntil(() -> list.getFooterViewsCount() == 0);
        assertEquals(20, Host.headlines(list).size());

        // turned away and back, the page starts again from its first fifteen and can page again
        ListAdapter shown = list.getAdapter();
        // Turning to page 5 and back makes page 4 load again; waiting for a new adapter object
        // makes sure that reload has finished.
        Host.page(home, 5);
        Host.page(home, 4);
        Host.waitUntil(() -> list.getAdapter() != shown);
        assertEquals(15, Host.headlines(list).size());
        // The footer is back, so paging works again after the reload.
        assertEquals(1, list.getFooterViewsCount());

        // the padding row and the footer open nothing
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        // With padding plus fifteen stories, position 16 is the footer.
        list.performItemClick(list.getAdapter().getView(16, null, list), 16, 16);
        // Neither click started a screen.
        assertNull(shadowOf(home).getNextStartedActivity());
        Intent story = tap(list, 1);
        assertTrue(story.getStringExtra("newsURLs").contains("/news/details/national/"));
        assertEquals("জাতীয়", story.getStringExtra("categoryName"));
    }

    @Test
    public void emptyCategoryShowsTheErrorImageAndNotThePageBeforesNews() throws Exception {
        // the user turns on past national before its answer comes
        ((ViewPager) home.findViewById(R.id.pager)).setCurrentItem(4, false);
        View page = Host.page(home, 8);
        View errorImage = page.findViewById(R.id.errorImgView);

        Host.waitUntil(() -> errorImage.getVisibility() == View.VISIBLE);
        // Gives a late answer from the page left behind another half second, in which it could
        // wrongly fill this page.
        long settled = System.currentTimeMillis() + 500;
        Host.waitUntil(() -> System.currentTimeMillis() > settled);
        // The empty category never gets an adapter, so no stories from page 4 appear here.
        assertNull(((ListView) page.findViewById(R.id.scroll)).getAdapter());
    }

    @Test
    public void anUnreachableServerShowsTheErrorImageAndAPullLaterLoadsThePage() throws Exception {
        // most read, extra and category pages, then the latest page of a home screen opened meanwhile
        for (int position : new int[] {1, 2, 4, 0}) {
            View page;
            try (AutoCloseable unreachable = Host.serverUnreachable()) {
                if (position == 0) {
                    home = Robolectric.buildActivity(HomeActivity.class).setup().get();
                }
                page = Host.page(home, position);
                View wheel = page.findViewById(R.id.progress_wheel), errorImage = page.findViewById(R.id.errorImgView);
                // Both conditions are needed: the error image is shown and the progress wheel is
                // gone.
                Host.waitUntil(() -> errorImage.getVisibility() == View.VISIBLE && wheel.getVisibility() != View.VISIBLE);
                SwipeRefreshLayout refresh = (SwipeRefreshLayout) page.findViewById(R.id.freshLayout);
                Host.pullToRefresh(page);
                // A pull while the server is unreachable must still end its refresh and not spin
                // forever.
                Host.waitUntil(() -> !refresh.isRefreshing());
            }
            // The server is reachable again here, and a single pull must fill the page; ten is the
            // smallest page size.
            Host.pullToRefresh(page);
            // Ten is the smallest list any of these pages shows, so one bound fits all four.
            assertTrue(Host.headlines((ListView) page.findViewById(R.id.scroll)).size() >= 10);
        }
    }

    @Test
    public void offlinePagesAreReadFromVolleysCache() throws Exception {
        // Loading pages while online fills Volley's cache, which the offline activity reads below.
        List<String> latest = Host.headlines((ListView) Host.page(home, 0).findViewById(R.id.scroll));
        List<String> national = Host.headlines((ListView) Host.page(home, 4).findViewById(R.id.scroll));
        ConnectivityManager connectivity = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so that the connection can be restored later in the test.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        Host.goOffline();

        // Built while offline, so its pages can only come from the cache.
        HomeActivity offline = Robolectric.buildActivity(HomeActivity.class).setup().get();

        assertEquals(latest, Host.headlines((ListView) Host.page(offline, 0).findViewById(R.id.scroll)));
        ListView nationalList = (ListView) Host.page(offline, 4).findViewById(R.id.scroll);
        assertEquals(national, Host.headlines(nationalList));
        // No footer while offline, so no paging is offered.
        assertEquals(0, nationalList.getFooterViewsCount());

        // back online, the page turned to again loads more at its end
        shadowOf(connectivity).setActiveNetworkInfo(online);
        ListAdapter cached = nationalList.getAdapter();
        Host.page(offline, 5);
        Host.page(offline, 4);
        // Wait until turning back has built a new adapter; only then does reaching the end load
        // five more.
        Host.waitUntil(() -> nationalList.getAdapter() != cached);
        Host.scrollToEnd(nationalList);
        Host.waitUntil(() -> nationalList.getAdapter().getCount() == 1 + 20 + 1);
    }
}
