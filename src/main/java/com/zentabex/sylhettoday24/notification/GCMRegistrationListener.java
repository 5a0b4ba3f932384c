/*
 * Callback that receives the registration id and whether it was newly stored.
 */
package com.zentabex.sylhettoday24.notification;

public interface GCMRegistrationListener {

    public void onGCMRegistrationComplete(String regId, boolean gcmHasChanged);

}
