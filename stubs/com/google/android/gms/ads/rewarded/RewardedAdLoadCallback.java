// Stand-in for Google Mobile Ads' RewardedAdLoadCallback: how a rewarded ad's load ended.
package com.google.android.gms.ads.rewarded;

public abstract class RewardedAdLoadCallback {
    /** The error-code form of the failure; 3 is no fill. */
    public void onRewardedAdFailedToLoad(int errorCode) {
    }
}
