/*
 * Drives the welcome screen through its start-up paths under Robolectric against the local server
 * that Host starts, and checks what lands in the app's preference file and which screen or toast
 * follows. One test covers a first start, which registers with GCM, gets a user id from the server
 * and caches the category list before opening the home screen. Another covers a repeat start,
 * which does no network work. The rest cover an unreachable server, a non-list answer and no
 * network, each of which must end with the no-internet toast.
 */
package com.zentabex.sylhettoday24.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpServer;
import com.google.gson.reflect.TypeToken;
import com.zentabex.sylhettoday24.Host;
import com.zentabex.sylhettoday24.R;
import com.zentabex.sylhettoday24.support.NewsCategory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

    /**
     * The preference file the app itself writes, so the assertions read exactly the values it
     * stored.
     */
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        // The server must be running before any launch, because the welcome screen contacts it
        // during start-up.
        Host.startServer();
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("sylhettoday24Preference", Context.MODE_PRIVATE);
    }

    @Test
    public void firstStartRegistersUploadsConfigCachesCategoriesAndOpensHome() throws Exception {
        Activity welcome = Host.launch();

        assertEquals(HomeActivity.class.getName(), Host.nextStarted(welcome).getComponent().getClassName());
        // The id the test GCM client hands back; GCMRegisterHelperTest expects the same value.
        assertEquals("com.zentabex.sylhettoday24:YOUR_GCM_SENDER_ID", prefs.getString("regIDPreference", null));
        // "user" is only the fallback default here, so this checks that some server-given id was
        // stored without depending on its value.
        assertNotEquals("user", prefs.getString("serverUserID", "user"));
        List<NewsCategory> cached = new Gson().fromJson(prefs.getString("newsCatList", null),
                new TypeToken<List<NewsCategory>>() {}.getType());
        // The four fixed categories come first, then the server's own in its order, as
        // JSONParserTest also shows for the parser.
        String[] ids = {"71", "123", "1483", "84269", "5", "7", "12", "18", "23"};
        assertEquals(ids.length, cached.size());
        for (int i = 0; i < ids.length; i++) {
            // Order matters as well as count, so the ids are compared position by position.
            assertEquals(ids[i], cached.get(i).getId());
        }
    }

    @Test
    public void withCachedListItOpensHomeAtOnce() throws Exception {
        // Primes the cache with a full first start, and consumes its started intent so the next
        // lookup sees only the second launch.
        Host.nextStarted(Host.launch());
        // A marker value: if the second start uploaded its config again, this id would be
        // overwritten.
        prefs.edit().putString("serverUserID", "cached").commit();

        Activity welcome = Host.launch();

        // registered and listed before: no upload, no download, the home screen straight away
        assertNotNull(shadowOf(welcome).getNextStartedActivity());
        // The marker survives, so the config was not sent a second time.
        assertEquals("cached", prefs.getString("serverUserID", null));
    }

    @Test
    public void anUnreachableServerOrAnUnreadableListEndsTheStartWithTheNoInternetToast() throws Exception {
        String noInternet = RuntimeEnvironment.getApplication().getString(R.string.alert_no_internet);
        // Closing the resource restores the server before the second half of the test runs.
        try (AutoCloseable unreachable = Host.serverUnreachable()) {
            Activity welcome = Host.launch();
            // On this path the activity finishes itself after showing the toast, so waiting for
            // isFinishing means the start has ended.
            Host.waitUntil(welcome::isFinishing);
        }
        assertEquals(noInternet, ShadowToast.getTextOfLatestToast());

        // a server whose answer is no category list
        ShadowToast.reset();
        // Port 0 lets the system pick a free port; the handler answers 200 with exactly the 4
        // bytes of "busy".
        HttpServer busy = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        busy.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, 4);
            exchange.getResponseBody().write("busy".getBytes());
            exchange.close();
        });
        busy.start();
        // Routes the app's requests to the busy server instead of the usual one until the resource
        // is closed.
        try (AutoCloseable toBusy = Host.proxyTo(busy.getAddress().getPort())) {
            Activity welcome = Host.launch();
            Host.waitUntil(welcome::isFinishing);
        } finally {
            busy.stop(0);
        }
        assertEquals(noInternet, ShadowToast.getTextOfLatestToast());
        // "NULL" is only the lookup default, so getting it back means no category list was stored
        // from the bad answer.
        assertEquals("NULL", prefs.getString("newsCatList", "NULL"));
    }

    @Test
    public void offlineStartShowsNoInternetToast() throws Exception {
        // No wait follows the launch, so the toast is expected to be up by the time launch
        // returns.
        Host.goOffline();

        Host.launch();

        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.alert_no_internet), ShadowToast.getTextOfLatestToast());
    }
}
