/*
 * Stand-in for the Google Mobile Ads rewarded-ad load callback (play-services-ads). The stand-in
 * RewardedAd only ever calls onRewardedAdFailedToLoad.
 */
package com.google.android.gms.ads.rewarded;

public abstract class RewardedAdLoadCallback {

    public void onRewardedAdLoaded() {
    }

    public void onRewardedAdFailedToLoad(int errorCode) {
    }
}
