package com.zentabex.sylhettoday24;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.zentabex.sylhettoday24.activity.HomeActivity;
import com.zentabex.sylhettoday24.support.NavigationAdapter;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import standin.NewsServer;

/** The app's host in tests and in the start: the stand-in server behind the proxy setting, and the launcher. */
public final class Host {

    private static int port;

    /** Starts the stand-in news server once and points the JVM's HTTP proxy at it. */
    public static void startServer() throws Exception {
        if (port == 0) {
            port = new NewsServer(new File("stubs/standin/news.tsv")).start(0);
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", String.valueOf(port));
        }
    }

    /** Runs the main looper until the condition holds, while Volley's threads work. */
    public static void waitUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
    }

    /** Launches the app as the launcher does; answers the launched screen. */
    @SuppressWarnings("unchecked")
    public static Activity launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        return Robolectric.buildActivity(
                (Class<Activity>) Class.forName(launch.getComponent().getClassName()), launch).setup().get();
    }

    /** The next activity that the given one starts, waiting for it. */
    public static Intent nextStarted(Activity activity) throws InterruptedException {
        Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Launches the app and follows the activities it starts to the home screen, waiting for its latest page to load. */
    public static HomeActivity launchToHome() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, nextStarted(launch())).setup().get();
        headlines((ListView) page(home, 0).findViewById(R.id.scroll));
        return home;
    }

    /** Turns the home screen to a page; answers the page's view. */
    public static View page(HomeActivity home, int position) {
        ViewPager pager = (ViewPager) home.findViewById(R.id.pager);
        pager.setCurrentItem(position, false);
        ShadowLooper.idleMainLooper();
        return ((NavigationAdapter) pager.getAdapter()).getItemAt(position).getView();
    }

    /** Pulls a page down to refresh it, as the user's gesture does: the spinner turns and the page is told. */
    public static void pullToRefresh(View page) throws Exception {
        SwipeRefreshLayout layout = (SwipeRefreshLayout) page.findViewById(R.id.freshLayout);
        layout.setRefreshing(true);
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }

    /** Sends the app's requests to another local port until the answer is closed. */
    public static AutoCloseable proxyTo(int port) {
        String proxyPort = System.getProperty("http.proxyPort");
        System.setProperty("http.proxyPort", String.valueOf(port));
        return () -> System.setProperty("http.proxyPort", proxyPort);
    }

    /** Sends the app's requests to a closed port until the answer is closed, as when the server can't be reached. */
    public static AutoCloseable serverUnreachable() throws IOException {
        try (ServerSocket closed = new ServerSocket(0)) {
            return proxyTo(closed.getLocalPort());
        }
    }

    /** Scrolls a list to its end and lets it come to rest there, as a fling does. */
    public static void scrollToEnd(ListView list) throws Exception {
        list.setSelection(list.getCount() - 1);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        Field listener = AbsListView.class.getDeclaredField("mOnScrollListener");
        listener.setAccessible(true);
        ((AbsListView.OnScrollListener) listener.get(list)).onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    /** Waits for a toast with the given text. */
    public static void waitForToast(int text) throws InterruptedException {
        String expected = RuntimeEnvironment.getApplication().getString(text);
        waitUntil(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Turns the device's network off. */
    public static void goOffline() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
    }

    /** The headlines that a page's list shows, waiting until it shows some. */
    public static List<String> headlines(ListView list) throws InterruptedException {
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
        List<String> shown = new ArrayList<>();
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
            TextView headline = list.getAdapter().getView(i, null, list).findViewById(R.id.newsHeadlineTV);
            shown.add(headline.getText().toString());
        }
        return shown;
    }
}
