package com.zentabex.sylhettoday24;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.zentabex.sylhettoday24.activity.HomeActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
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
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
    }

    /** Launches the app as the launcher does and follows the activities it starts to the home screen. */
    @SuppressWarnings("unchecked")
    public static HomeActivity launchToHome() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity welcome = Robolectric.buildActivity(
                (Class<Activity>) Class.forName(launch.getComponent().getClassName()), launch).setup().get();
        Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = shadowOf(welcome).getNextStartedActivity()) != null);
        return Robolectric.buildActivity(HomeActivity.class, next[0]).setup().get();
    }

    /** The headlines that a page's list shows, waiting until it shows some. */
    public static List<String> headlines(Activity activity, ListView list) throws InterruptedException {
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
        List<String> shown = new ArrayList<>();
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
            TextView headline = list.getAdapter().getView(i, null, list).findViewById(R.id.newsHeadlineTV);
            shown.add(headline.getText().toString());
        }
        return shown;
    }
}
