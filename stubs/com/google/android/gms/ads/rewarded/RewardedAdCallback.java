// Stand-in for Google Mobile Ads' RewardedAdCallback: the events of a rewarded ad that shows.
package com.google.android.gms.ads.rewarded;

public abstract class RewardedAdCallback {
    public abstract void onUserEarnedReward(RewardItem reward);
}
