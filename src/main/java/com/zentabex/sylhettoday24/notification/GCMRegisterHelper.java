/*
 * Gets a GCM registration id. The id saved in preferences is reused while the app version is
 * unchanged; otherwise a background task registers again when online. The result goes to the
 * listener, which must be the context given to the constructor, along with a flag that tells
 * whether a new id was stored. The id and its app version are saved together, so a later app
 * update makes the saved id invalid.
 */
package com.zentabex.sylhettoday24.notification;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.zentabex.sylhettoday24.support.ConnectionDetector;

import java.io.IOException;

public class GCMRegisterHelper {

    private GoogleCloudMessaging gcm;
    private Context context;
    private ConnectionDetector connectionDetector;
    private String REG_ID;
    /**
     * Set only after a newly obtained id has been stored, then passed on to the listener.
     */
    private boolean gcmHasChanged = false;
    private GCMRegistrationListener gcmRegistrationListener;

    public GCMRegisterHelper(Context context) {
        this.context = context;
        this.connectionDetector = new ConnectionDetector();
        // The context must implement GCMRegistrationListener, or this cast throws
        // ClassCastException.
        this.gcmRegistrationListener = (GCMRegistrationListener) context;
    }

    /**
     * When there is no stored id and no connection, the listener is not called at all.
     */
    public void registerGCM() {
        gcm = GoogleCloudMessaging.getInstance(context);
        REG_ID = getRegistrationId(context);
        if (REG_ID == "") {

            if (connectionDetector.isConnectedToInternet(context)) {
                new RegisterToGCM().execute();
            }
        } else {
            gcmRegistrationListener.onGCMRegistrationComplete(REG_ID, gcmHasChanged);
        }
    }


    /**
     * Returns "" when nothing is stored or when the id was saved under another versionCode. A
     * missing version reads as Integer.MIN_VALUE, so it does not match the current version.
     */
    private String getRegistrationId(Context context) {
        final SharedPreferences prefs = context.getSharedPreferences("sylhettoday24Preference"
                , Context.MODE_PRIVATE);
        String registrationId = prefs.getString("regIDPreference",
                "");


        if (registrationId == null) {
            registrationId = "";
        } else {
            // Check if app was updated; if so, it must clear the registration ID
            // since the existing regID is not guaranteed to work with the new
            // app version.
            int registeredVersion = prefs.getInt("appVersionPreference",
                    Integer.MIN_VALUE);
            int currentVersion = getAppVersion(context);

            if (registeredVersion != currentVersion) {
                registrationId = "";
            }
        }
        return registrationId;
    }

    private int getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(),
                            0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // Should never happen
            throw new RuntimeException(e);
        }
    }

    /**
     * commit writes synchronously, so the getRegistrationId call that follows reads back the new
     * values.
     */
    private void storeRegistrationId(Context context, String regID) {
        final SharedPreferences prefs = context.getSharedPreferences("sylhettoday24Preference"
                , Context.MODE_PRIVATE);
        int appVersion = getAppVersion(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("regIDPreference", regID);
        editor.putInt("appVersionPreference", appVersion);
        editor.commit();
    }


    /**
     * doInBackground runs off the main thread because register blocks on the network;
     * onPostExecute then reports the result on the main thread.
     */
    private class RegisterToGCM extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            try {
                if (gcm == null) {
                    gcm = GoogleCloudMessaging.getInstance(context);
                }
                REG_ID = gcm.register("YOUR_GCM_SENDER_ID");

            } catch (IOException ex) {
                ex.printStackTrace();

            }
            // If registration fails, REG_ID keeps its previous value, which is "" when reached
            // from registerGCM.
            return REG_ID;

        }

        @Override
        protected void onPostExecute(String regID) {
            // A failed registration is neither stored nor reported as a new id.
            if (!regID.isEmpty()) {
                gcmHasChanged = true;
                storeRegistrationId(context, regID);
                REG_ID = getRegistrationId(context);
            }
            gcmRegistrationListener.onGCMRegistrationComplete(REG_ID, gcmHasChanged);
        }

    }


}
