/*
 * Lets the user turn notifications on or off, pick app or system notification sound, and choose
 * preferred news categories, all kept in the private sylhettoday24Preference store. onCreate loads
 * the saved values into the widgets and builds the category names from the cached category list.
 * Tapping the category row opens a multi-choice dialog backed by CustomDialogListAdapter.
 * Confirming a changed choice puts it in selectedIDs, shows a progress dialog and starts GCM
 * registration. onGCMRegistrationComplete then sends the server user ID, account email,
 * registration ID and selectedIDs to the server. Only a successful reply stores the new IDs and
 * refreshes the shown names.
 */
package com.zentabex.sylhettoday24.activity;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zentabex.sylhettoday24.R;
import com.zentabex.sylhettoday24.notification.GCMRegisterHelper;
import com.zentabex.sylhettoday24.notification.GCMRegistrationListener;
import com.zentabex.sylhettoday24.support.ConnectionDetector;
import com.zentabex.sylhettoday24.support.CustomDialogListAdapter;
import com.zentabex.sylhettoday24.support.FixedCategories;
import com.zentabex.sylhettoday24.support.NewsCategory;
import com.zentabex.sylhettoday24.support.ParentActivity;
import com.zentabex.sylhettoday24.support.URLGenerator;
import com.zentabex.sylhettoday24.support.VollyController;

import java.util.List;

public class SettingsActivity extends ParentActivity implements View.OnClickListener,
        GCMRegistrationListener {

    private SharedPreferences prefs;
    private CheckBox checkboxNotification;
    private LinearLayout preferenceCategoryLayout;
    private TextView preferenceSelectedCategoryTV;
    private RadioGroup notificationSoundRadioGroup;

    /**
     * Categories parsed from the cached JSON, minus the fixed ones; index i here matches
     * categories[i], and both are handed to the dialog adapter.
     */
    private List<NewsCategory> categoryList;
    private String[] categories;
    /**
     * Choice confirmed in the dialog, held here until the server request built from it returns; it
     * is written to preferences only on success.
     */
    private String selectedIDs;
    /**
     * Shown by doRegisterWithGCM and dismissed when the config request delivers a response.
     */
    private ProgressDialog progress;

    /**
     * Recreated each time the dialog opens, so the row check states start from the saved
     * preference IDs every time.
     */
    private CustomDialogListAdapter dialogListAdapter;

    /**
     * Row taps only flip the adapter's check state; nothing is saved until OK is pressed.
     */
    AdapterView.OnItemClickListener myOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
            dialogListAdapter.toggleChecked(position);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initializeActivityActionBar();
        setContentView(R.layout.activity_settings);

        // WelcomeActivity opens the same store and reads the same keys.
        prefs = getSharedPreferences("sylhettoday24Preference", Context.MODE_PRIVATE);
        checkboxNotification = (CheckBox) findViewById(R.id.checkboxNotification);
        preferenceCategoryLayout = (LinearLayout) findViewById(R.id.preferenceCategoryLayout);
        preferenceSelectedCategoryTV = (TextView) findViewById(R.id.preferenceSelectedCategoryTV);
        notificationSoundRadioGroup = (RadioGroup) findViewById(R.id.notificationSoundRadioGroup);

        // Notifications count as on when the key was never written, since getNotificationSettings
        // defaults to true.
        checkboxNotification.setChecked(getNotificationSettings());
        checkboxNotification.setOnClickListener(this);
        preferenceCategoryLayout.setOnClickListener(this);
        // The saved sound choice is checked before the change listener is attached below, so
        // restoring it does not write the preference again.
        notificationSoundRadioGroup.check(getNotificationSoundSettings());

        // INVISIBLE rather than GONE hides the dependent options while keeping their space in the
        // layout.
        if (!checkboxNotification.isChecked()) {
            findViewById(R.id.checkBoxDependentLayout).setVisibility(View.INVISIBLE);
        }

        notificationSoundRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.radioAppSound) {
                    setNotificationSoundSettings(true);
                } else if (checkedId == R.id.radioSystemSound) {
                    setNotificationSoundSettings(false);
                }
            }
        });

        // This fills categoryList, which must happen before showPreferenceCategories looks up
        // names in it.
        categories = getNewsCategoryString();
        showPreferenceCategories();
    }

    /* Initialize Action Bar */
    private void initializeActivityActionBar() {
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.primary_color)));
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setSubtitle(getResources().getString(R.string.string_settings));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /* On Click Event Handling */
    @Override
    public void onClick(View v) {
        // The checkbox has already toggled when the click arrives, so isChecked gives the new
        // state, which sets visibility and is saved.
        if (v.getId() == R.id.checkboxNotification) {
            if (((CheckBox) v).isChecked()) {
                findViewById(R.id.checkBoxDependentLayout).setVisibility(View.VISIBLE);
                setNotificationSettings(true); // Save Preference
            } else {
                findViewById(R.id.checkBoxDependentLayout).setVisibility(View.INVISIBLE);
                setNotificationSettings(false); // Save Preference
            }
        } else if (v.getId() == R.id.preferenceCategoryLayout) {
            showCategories();
        }
    }

    /**
     * Inflates a fresh list view on each call and seeds the adapter with the saved IDs; Cancel has
     * a null listener, so it only closes the dialog and leaves both selectedIDs and the stored
     * choice untouched.
     */
    private void showCategories() {
        LayoutInflater dialogInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = dialogInflater.inflate(R.layout.dialog_list_layout, null, false);
        ListView dialogListView = (ListView) dialogView.findViewById(R.id.dialogListView);

        dialogListAdapter = new CustomDialogListAdapter(this, R.layout.dialog_list_single_row, android.R.id.text1,
                categories, categoryList, getPreferenceCategoryIDs());

        dialogListView.setAdapter(dialogListAdapter);
        dialogListView.setOnItemClickListener(myOnItemClickListener);

        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(getResources().getString(R.string.settings_set_preference_news_list_details__string))
                .setIcon(R.drawable.ic_launcher)
                .setCancelable(true)
                .setView(dialogView)
                .setNegativeButton(getResources().getString(android.R.string.cancel), null)
                .setPositiveButton(getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        selectedIDs = dialogListAdapter.getCheckedIDs();
                        // An empty selection becomes 0, the same value getPreferenceCategoryIDs
                        // returns when nothing is stored, so clearing every pick compares equal to
                        // the never-set state.
                        if (selectedIDs.isEmpty()) {
                            selectedIDs = "0";
                        }
                        // An unchanged choice skips the network entirely; when offline, only a
                        // toast is shown and nothing is stored.
                        if (!selectedIDs.equals(getPreferenceCategoryIDs())) {
                            if (ConnectionDetector.isConnectedToInternet(getApplicationContext())) {
                                doRegisterWithGCM();
                            } else {
                                Toast.makeText(getApplicationContext(), getResources().getString(R.string.alert_no_internet), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                })
                .create();
        dialog.show();
    }

    /* Access Local Stored Data */
    private String[] getNewsCategoryString() {

        // The list is cached as JSON under newsCatList; Gson turns it back into NewsCategory
        // objects before removeFixedCategories filters it.
        String prefCategoryList = prefs.getString("newsCatList", "NULL");
        Gson gson = new Gson();
        categoryList = gson.fromJson(prefCategoryList, new TypeToken<List<NewsCategory>>() {}.getType());
        categoryList = new FixedCategories(this).removeFixedCategories(categoryList);

        // Builds an array of Bangla names in parallel with the list, one per remaining category,
        // for the dialog rows.
        String[] newsCategoryString = new String[categoryList.size()];

        for (int i = 0; i < categoryList.size(); i++) {
            newsCategoryString[i] = categoryList.get(i).getCategoryBangla();
        }

        return newsCategoryString;
    }

    // Store Preference Categories 
    private void storePreferenceCategoryIDs(String categoryIDs) {
        // commit writes synchronously, so the IDs are in preferences before
        // showPreferenceCategories reads them back.
        SharedPreferences.Editor editor = prefs.edit();
        // Store User SELECTED Category IDs
        editor.putString("newsPreferenceID", categoryIDs);
        editor.commit();
    }

    // Get User Preference Categories
    private String getPreferenceCategoryIDs() {
        // Returns the stored dot-separated category IDs, or 0 when the user has never saved a
        // choice.
        return prefs.getString("newsPreferenceID", "0");
    }

    private void showPreferenceCategories() {

        if (getPreferenceCategoryIDs() != "0") {
            preferenceSelectedCategoryTV.setText("");

            // The stored IDs are split on dots; for example 3.7 gives 3 and 7, and each is matched
            // against categoryList by ID.
            String[] groupIDs = getPreferenceCategoryIDs().split("\\.");

            for (String ID : groupIDs) {
                // Names appear in the stored ID order, each followed by three spaces; an ID with
                // no match in the current list adds nothing.
                for (NewsCategory category : categoryList) {
                    if (category.getId().equals(ID)) {
                        preferenceSelectedCategoryTV.append(category.getCategoryBangla() + "   ");
                    }
                }
            }
        } else {
            preferenceSelectedCategoryTV.setText("");
        }
    }

    /**
     * The indeterminate progress dialog is shown before registration starts; the helper is built
     * with this activity, which implements GCMRegistrationListener.
     */
    private void doRegisterWithGCM() {
        progress = ProgressDialog.show(this, null, getResources().getString(R.string.string_please_wait), true);
        GCMRegisterHelper gcmRegisterHelper = new GCMRegisterHelper(this);
        gcmRegisterHelper.registerGCM();
    }

    private String getServerUserID() {
        // Falls back to user until the server has returned an ID for this device.
        return prefs.getString("serverUserID", "user");
    }

    /**
     * Reads Google-type accounts and keeps the name of the last one in the array; with no such
     * account, a fixed placeholder text is sent instead.
     */
    private String getUserEmail() {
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

    @Override
    public void onGCMRegistrationComplete(String regID, boolean gcmHasChanged) {
        // Unlike WelcomeActivity, this ignores gcmHasChanged and always uploads, because the
        // upload carries the new category choice.
        sendUserConfigToServer(regID);
    }

    /* Send user configuration to server url */
    private void sendUserConfigToServer(final String regID) {

        // All four values go into a GET URL built by URLGenerator; selectedIDs is read here, after
        // the OK handler has set it.
        StringRequest strReq = new StringRequest(Request.Method.GET,
                new URLGenerator().sendCategoryConfigToServerURL(getServerUserID(), getUserEmail(), regID, selectedIDs),
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        // The progress dialog is closed first, whatever the body holds.
                        progress.dismiss();
                        if (response != null) {
                            try {
                                // A body of 0 means the update failed; any other body is taken as
                                // the server user ID, and the new choice is saved and shown.
                                if (response.equals("0") && !response.isEmpty()) {
                                    Toast.makeText(SettingsActivity.this, getResources().getString(R.string.string_failure_transfer), Toast.LENGTH_SHORT).show();
                                } else {
                                    // Storing the IDs must come before showPreferenceCategories,
                                    // which reads them back from preferences rather than from
                                    // selectedIDs.
                                    storePreferenceCategoryIDs(selectedIDs);
                                    showPreferenceCategories();
                                    storeServerUserID(response);
                                    Toast.makeText(SettingsActivity.this, getResources().getString(R.string.string_successful_transfer), Toast.LENGTH_SHORT).show();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network or server error the progress dialog is closed and only a failure
                // toast is shown; neither the category IDs nor the server user ID is stored.
                progress.dismiss();
                Toast.makeText(SettingsActivity.this, getResources().getString(R.string.string_failure_transfer), Toast.LENGTH_SHORT).show();
            }
        });

        VollyController.getInstance().addToRequestQueue(strReq, "user_config_url");
    }

    // Store User Profile
    private void storeServerUserID(String serverUserID) {
        SharedPreferences.Editor editor = prefs.edit();
        // Store User Unique ID From Server
        editor.putString("serverUserID", serverUserID);
        editor.commit();
    }

    // Save User Notification Settings
    private void setNotificationSettings(boolean settings) {
        SharedPreferences.Editor editor = prefs.edit();
        // Read back by getNotificationSettings, which defaults to true.
        editor.putBoolean("notificationSettings", settings);
        editor.commit();
    }

    private void setNotificationSoundSettings(boolean isAppSoundEnable) {
        SharedPreferences.Editor editor = prefs.edit();
        // true means the app's own sound and false the system sound, matching the two radio
        // buttons.
        editor.putBoolean("notificationSound", isAppSoundEnable);
        editor.commit();

    }

    private boolean getNotificationSettings() {
        return prefs.getBoolean("notificationSettings", true);
    }

    private int getNotificationSoundSettings() {
        boolean isEnable = prefs.getBoolean("notificationSound", true);
        // Maps the stored flag to a radio button ID so it can go straight to RadioGroup.check; a
        // missing key selects the app sound.
        return isEnable ? R.id.radioAppSound : R.id.radioSystemSound;
    }
}
