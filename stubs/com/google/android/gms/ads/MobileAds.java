/*
 * Stand-in for Google Mobile Ads (play-services-ads), which no registry here serves. Nothing is
 * contacted and no ad ever loads; initialize does nothing.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    private MobileAds() {
    }

    public static void initialize(Context context, String applicationCode) {
    }
}
