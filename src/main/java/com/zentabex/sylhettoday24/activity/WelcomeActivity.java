/*
 * Runs the startup sequence: register for GCM, upload the user config if the registration ID
 * changed, make sure the news categories are cached, then open HomeActivity. Each step continues
 * from a callback. onGCMRegistrationComplete chooses between sending the config and fetching
 * categories. The config request moves on to categories whether it succeeds or fails. The category
 * download hands its response to JSONParser, and onDownloadComplete opens HomeActivity.
 * Preferences come from the sylhettoday24Preference store that SettingsActivity also writes.
 */
package com.zentabex.sylhettoday24.activity;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.zentabex.sylhettoday24.R;
import com.zentabex.sylhettoday24.notification.GCMRegisterHelper;
import com.zentabex.sylhettoday24.notification.GCMRegistrationListener;
import com.zentabex.sylhettoday24.support.CategoryDownloadListener;
import com.zentabex.sylhettoday24.support.ConnectionDetector;
import com.zentabex.sylhettoday24.support.JSONParser;
import com.zentabex.sylhettoday24.support.URLGenerator;
import com.zentabex.sylhettoday24.support.Utils;
import com.zentabex.sylhettoday24.support.VollyController;

public class WelcomeActivity extends ActionBarActivity implements CategoryDownloadListener, GCMRegistrationListener {

    private SharedPreferences prefs;

    private URLGenerator urlGenerator = new URLGenerator();

    /* Allows users to check if the Internet is connected or not */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_welcome);

        prefs = getSharedPreferences("sylhettoday24Preference", Context.MODE_PRIVATE);

        boolean internetConnected = ConnectionDetector.isConnectedToInternet(getApplicationContext());

        // An offline start only shows a toast; registration is still attempted below.
        if (!internetConnected) {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.alert_no_internet), Toast.LENGTH_SHORT).show();
        }

        doRegisterWithGCM();
    }

    /* Register this device with GCM */
    private void doRegisterWithGCM() {
        GCMRegisterHelper gcmRegisterHelper = new GCMRegisterHelper(this);
        gcmRegisterHelper.registerGCM();
    }

    /* Send the configuration to the server if the registration ID changed, otherwise continue with the categories */
    @Override
    public void onGCMRegistrationComplete(String regID, boolean gcmHasChanged) {
        // Only a changed registration ID is uploaded; otherwise startup goes straight to the
        // category step.
        if (gcmHasChanged) {
            sendUserConfigToServer(regID);
        } else {
            getNewsCategoriesFromServer();
        }
    }

    /**
     * Checks whether newsCatList holds a cached category list, using the NULL default as the
     * marker for a missing entry.
     */
    private boolean isCategorySaved() {

        String prefCategoryList = prefs.getString("newsCatList", "NULL");

        if (prefCategoryList != "NULL") {
            return true;
        } else {
            return false;
        }
    }

    /* Load Services Categories From Server */
    private void getNewsCategory() {

        StringRequest strReq = new StringRequest(Request.Method.GET,
                urlGenerator.getCategoryURL(), new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                try {
                    // The parser is handed this activity, the CategoryDownloadListener whose
                    // onDownloadComplete opens HomeActivity.
                    JSONParser jsonParser = new JSONParser(getApplicationContext(),
                            WelcomeActivity.this, 0);
                    jsonParser.getCategoriesFromJSON(response);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A body that gave no category list ends the start as a failed download does.
                if (!isCategorySaved()) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.alert_no_internet), Toast.LENGTH_SHORT).show();
                    finish();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // On error the start ends with the no-internet toast; the next start tries again.
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.alert_no_internet), Toast.LENGTH_SHORT).show();
                finish();
            }
        });

        // Each attempt waits 4000 ms, and the multiplier of 1 keeps that timeout fixed, so up to
        // 11 attempts (about 44 seconds) run before the error listener ends the start.
        strReq.setRetryPolicy(new DefaultRetryPolicy(Utils.INITIAL_TIME_OUT_MS, Utils.RETRY_COUNT, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        VollyController.getInstance().addToRequestQueue(strReq, "news_category_url");
    }

    /* Send user configuration to server url */
    private void sendUserConfigToServer(String regID) {

        // Sends the saved category preference with the new registration ID, so the server keeps
        // the user's existing choice.
        StringRequest strReq = new StringRequest(Request.Method.GET,
                urlGenerator.sendCategoryConfigToServerURL(getServerUserID(), getUserEmail(), regID, getPreferenceCategoryIDs()),
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        try {
                            if (response != null) {
                                // Any non-null body is stored as the server user ID, and
                                // categories are fetched next either way.
                                storeServerUserID(response);
                            }
                            getNewsCategoriesFromServer();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed upload does not stop startup; the app still moves on to the category
                // step.
                getNewsCategoriesFromServer();
            }
        });

        VollyController.getInstance().addToRequestQueue(strReq, "user_config_url");
    }

    // Get Device Saved EmailIDs
    private String getUserEmail() {

        // Keeps the name of the last Google account found; with none, a fixed placeholder text is
        // sent.
        String USER_EMAIL = null;

        AccountManager mAccountManager = AccountManager.get(this);
        Account[] accounts = mAccountManager.getAccountsByType("com.google");

        for (Account account : accounts) {
            USER_EMAIL = account.name;
        }

        if (USER_EMAIL == null) {
            USER_EMAIL = "no email address available";
        }
        return USER_EMAIL;
    }

    // Get User Preference Categories
    private String getPreferenceCategoryIDs() {
        return prefs.getString("newsPreferenceID", "0");
    }

    // Get Server Credential For This User Device
    private String getServerUserID() {
        // user is the fallback until a server reply has been stored under this key.
        return prefs.getString("serverUserID", "user");
    }

    // Store User Profile
    private void storeServerUserID(String serverUserID) {
        SharedPreferences.Editor editor = prefs.edit();
        // Store User Unique ID From Server
        editor.putString("serverUserID", serverUserID);
        editor.commit();
    }

    private void getNewsCategoriesFromServer() {

        /* If Categories Not Saved Launch From Server Else Launch From Local DB */
        if (!isCategorySaved()) {
            // Without a cached list, the categories are downloaded and HomeActivity opens from
            // onDownloadComplete; with one, HomeActivity opens right away.
            getNewsCategory();
        } else {
            Intent homeIntent = new Intent(getApplicationContext(), HomeActivity.class);
            startActivity(homeIntent);
            // finish removes the welcome screen, so Back from the home screen does not return to
            // it.
            finish();
        }
    }

    @Override
    public void onDownloadComplete() {
        Intent homeIntent = new Intent(this, HomeActivity.class);
        // With CLEAR_TOP, any activities above an existing HomeActivity in the task are closed
        // instead of a new copy being stacked on top.
        homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(homeIntent);
        finish();
    }
}
