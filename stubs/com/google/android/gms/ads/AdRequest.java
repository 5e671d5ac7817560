/*
 * Stand-in for a Google Mobile Ads request (play-services-ads): carries nothing, since the ads
 * stand-in never loads an ad.
 */
package com.google.android.gms.ads;

public class AdRequest {

    private AdRequest() {
    }

    public static final class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
