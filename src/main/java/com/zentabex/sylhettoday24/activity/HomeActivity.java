/*
 * The home screen: one pager page per cached category, its tab titles from NavigationAdapter. The
 * pages hand their lists' scrolling here, which hides the action bar on the way down the list and
 * shows it on the way back. Opened from a special notification, it shows the notice once. While
 * shown it is ScheduleChecker's listener and shows an interstitial on a tick when one is loaded.
 */
package com.zentabex.sylhettoday24.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;

import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollState;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.zentabex.sylhettoday24.R;
import com.zentabex.sylhettoday24.ad.AdShowEventListener;
import com.zentabex.sylhettoday24.ad.ScheduleChecker;
import com.zentabex.sylhettoday24.support.NavigationAdapter;
import com.zentabex.sylhettoday24.support.ParentActivity;
import com.zentabex.sylhettoday24.support.Utils;

/**
 * Both interfaces make this screen a callback target: list scroll events from the pages, and ad
 * ticks from ScheduleChecker through its static listener field.
 */
public class HomeActivity extends ParentActivity implements ObservableScrollViewCallbacks, AdShowEventListener {

    /**
     * Loaded once in onCreate and reloaded after each show, so a later tick finds a fresh ad.
     */
    private InterstitialAd interstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(new NavigationAdapter(this, getSupportFragmentManager()));

        interstitialAd = new InterstitialAd(this);
        interstitialAd.loadAd(new AdRequest.Builder().build());
        // The service runs for this activity's whole life: it is started here and stopped in
        // onDestroy. The listener it calls is set only between onResume and onPause.
        startService(new Intent(this, ScheduleChecker.class));

        // Checked here for a fresh start and in onNewIntent for an intent delivered to an existing
        // instance, so both routes reach the same once-only notice.
        showSpecialNotification(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        showSpecialNotification(intent);
    }

    /* Shows the headline and body that a special notification opened this screen with, once */
    private void showSpecialNotification(Intent intent) {
        String heading = intent.getStringExtra(Utils.EXTRA_KEY_SPECIAL_NOTIFICATION_HEADING);
        // A missing heading means an ordinary launch. The flag is static, so once it is set, a
        // later instance or intent with the same extras shows nothing until the flag is cleared.
        if (heading != null && !Utils.IS_SPECIAL_NOTIFICATION_SHOWN) {
            Utils.IS_SPECIAL_NOTIFICATION_SHOWN = true;
            new AlertDialog.Builder(this)
                    .setTitle(Html.fromHtml(heading))
                    .setMessage(Html.fromHtml(intent.getStringExtra(Utils.EXTRA_KEY_SPECIAL_NOTIFICATION_BODY)))
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Utils.IS_HOME_SCREEN_OPEN = true;
        // Because the listener is registered only while resumed, a tick that fires while another
        // screen is in front finds a null listener.
        ScheduleChecker.adShowEventListener = this;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cleared together with the listener so neither outlives this screen's visibility; the
        // service itself keeps running until onDestroy.
        Utils.IS_HOME_SCREEN_OPEN = false;
        ScheduleChecker.adShowEventListener = null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopService(new Intent(this, ScheduleChecker.class));
    }

    @Override
    public void onInterstitialAdShow() {
        // Shows only when the ad has finished loading; otherwise the tick is dropped. Reloading
        // right after the show prepares the next one.
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
            interstitialAd.loadAd(new AdRequest.Builder().build());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_home, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_settings:
                startActivity(new Intent(this, SettingsActivity.class));
                return true;
            case R.id.action_about:
                startActivity(new Intent(this, AboutDeveloperActivity.class));
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Required by ObservableScrollViewCallbacks. Only the final direction of a gesture matters
     * here, so per-pixel scrolling and the down event are ignored.
     */
    @Override
    public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
    }

    @Override
    public void onDownMotionEvent() {
    }

    @Override
    public void onUpOrCancelMotionEvent(ScrollState scrollState) {
        ActionBar actionBar = getSupportActionBar();
        // UP is the content moving up as the finger drags toward the top, which hides the bar;
        // DOWN shows it. The isShowing checks skip calls that would change nothing, and a gesture
        // with neither direction leaves the bar as it is.
        if (scrollState == ScrollState.UP && actionBar.isShowing()) {
            actionBar.hide();
        } else if (scrollState == ScrollState.DOWN && !actionBar.isShowing()) {
            actionBar.show();
        }
    }
}
