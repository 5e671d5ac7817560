/*
 * Stand-in for the Google Mobile Ads rewarded-ad callback (play-services-ads). The stand-in
 * RewardedAd only ever calls onRewardedAdFailedToShow; onUserEarnedReward is never called.
 */
package com.google.android.gms.ads.rewarded;

public abstract class RewardedAdCallback {

    public void onRewardedAdOpened() {
    }

    public void onRewardedAdClosed() {
    }

    public abstract void onUserEarnedReward(RewardItem reward);

    public void onRewardedAdFailedToShow(int errorCode) {
    }
}
