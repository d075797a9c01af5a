// Stand-in for Google Mobile Ads' RewardedAd: no ad ever fills, so none is ever made; the members the ad code calls are added with it.
package com.google.android.gms.ads.rewarded;

public final class RewardedAd {
    private RewardedAd() {
    }
}
