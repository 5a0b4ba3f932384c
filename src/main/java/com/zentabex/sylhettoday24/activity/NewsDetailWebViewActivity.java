/*
 * Shows one story: its app page in a WebView, with the story's category as the action bar's
 * subtitle. Up closes it; opened from a notification, Up goes to the home screen instead.
 */
package com.zentabex.sylhettoday24.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;

import com.zentabex.sylhettoday24.support.ParentActivity;
import com.zentabex.sylhettoday24.support.URLGenerator;
import com.zentabex.sylhettoday24.support.Utils;

public class NewsDetailWebViewActivity extends ParentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        WebView webView = new WebView(this);
        setContentView(webView);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setSubtitle(getIntent().getStringExtra(Utils.EXTRA_KEY_NEWS_CATEGORY_NAME));

        webView.loadUrl(new URLGenerator().getAppNewsDetails(getIntent().getStringExtra(Utils.EXTRA_KEY_NEWS_URLS)));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            if (getIntent().getBooleanExtra(Utils.EXTRA_IS_FROM_NOTIFICATION, false)) {
                startActivity(new Intent(this, HomeActivity.class));
            }
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
