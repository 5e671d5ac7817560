/*
 * Stand-in for the Google Mobile Ads reward (play-services-ads). The ads stand-in never grants
 * one, and the app reads nothing from it, so it has no members.
 */
package com.google.android.gms.ads.rewarded;

public interface RewardItem {
}
