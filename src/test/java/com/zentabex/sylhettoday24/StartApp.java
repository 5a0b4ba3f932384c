package com.zentabex.sylhettoday24;

import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.zentabex.sylhettoday24.activity.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: `mvn -q test -Dtest=StartApp` runs the app on its host, Robolectric, against the
 * stand-in server, and prints what the home screen shows. The suite skips it by its name.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Host.startServer();
        HomeActivity home = Host.launchToHome();
        ViewPager pager = (ViewPager) home.findViewById(R.id.pager);
        System.out.println("Home screen tabs:");
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            System.out.println("  " + pager.getAdapter().getPageTitle(i));
        }
        System.out.println("Latest news:");
        for (String headline : Host.headlines((ListView) Host.page(home, 0).findViewById(R.id.scroll))) {
            System.out.println("  " + headline);
        }
    }
}
