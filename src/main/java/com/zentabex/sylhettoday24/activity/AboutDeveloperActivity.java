/*
 * Shows the developer contact screen and turns taps on its phone, website and email views into
 * intents handled by other apps. onCreate styles the action bar, sets the layout and registers
 * this activity as the click listener for all three views. onClick maps each view ID to a dial,
 * browse or mail intent, each built from a string resource. The options menu adds a store search
 * item and handles Up by finishing the activity.
 */
package com.zentabex.sylhettoday24.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.zentabex.sylhettoday24.R;
import com.zentabex.sylhettoday24.support.ParentActivity;

public class AboutDeveloperActivity extends ParentActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initializeActivityActionBar();
        setContentView(R.layout.activity_about_developer);
        getSupportActionBar().setSubtitle(getResources().getString(R.string.string_developer));

        // All three views share this activity as listener, so onClick tells them apart by view ID;
        // any other ID reaches default and does nothing.
        findViewById(R.id.phoneTV).setOnClickListener(this);
        findViewById(R.id.websiteTV).setOnClickListener(this);
        findViewById(R.id.emailTV).setOnClickListener(this);

    }

    /* Initialize Action Bar */
    private void initializeActivityActionBar() {
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.primary_color)));
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setSubtitle(getResources().getString(R.string.string_developer));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.phoneTV:
                // ACTION_DIAL only opens the dialer with the number filled in, so no call is
                // placed and no call permission is needed.
                Intent intent = new Intent(android.content.Intent.ACTION_DIAL);
                intent.setData(Uri.parse("tel:" + getResources().getString(R.string.company_phone)));
                startActivity(intent);
                break;
            case R.id.websiteTV:
                browseWebsite(getResources().getString(R.string.company_web));
                break;
            case R.id.emailTV:
                sendEmail(getResources().getString(R.string.company_mail));
                break;
            default:
                break;
        }
    }

    private void browseWebsite(String urlString) {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW);
        browserIntent.setData(Uri.parse("http://" + urlString));
        startActivity(browserIntent);
    }

    /**
     * ACTION_SENDTO with a mailto: URI lets only apps that handle mailto: links respond, with the
     * resource value filled in as the recipient.
     */
    private void sendEmail(String email) {
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        Uri uri = Uri.parse("mailto:" + email);
        intent.setData(uri);
        startActivity(intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_dev, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        switch (item.getItemId()) {
            case R.id.action_visit_apps:
                Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                // Opens a store search through the market: scheme rather than a web address.
                browserIntent.setData(Uri.parse("market://search?q=pub:Example%20Developer"));
                try {
                    startActivity(browserIntent);
                } catch (ActivityNotFoundException e) {
                    // no app store on this device: the tap does nothing
                }
                break;
            case android.R.id.home:
                finish();
                break;
            default:
                break;
        }
        // Both handled items still fall through to the superclass call, and its result is
        // returned.
        return super.onOptionsItemSelected(item);
    }
}
