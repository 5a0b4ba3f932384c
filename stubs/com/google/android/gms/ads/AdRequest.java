/*
 * Stand-in for Google Mobile Ads' ad request (ad services are not rebuilt here): it carries nothing.
 */
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
