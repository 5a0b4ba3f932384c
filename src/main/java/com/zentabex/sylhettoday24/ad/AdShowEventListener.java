/*
 * Callback that a periodic scheduler fires when an interstitial ad may be shown.
 */
package com.zentabex.sylhettoday24.ad;

public interface AdShowEventListener {
    void onInterstitialAdShow();
}
