// Stand-in for Google Mobile Ads' AdListener: ad events, each a no-op unless overridden.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }

    /** The older form of the failure, with the error code only. */
    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdOpened() {
    }

    public void onAdClicked() {
    }

    public void onAdImpression() {
    }

    public void onAdClosed() {
    }

    public void onAdLeftApplication() {
    }

    /** No ad fills: reports code 3 through both failure forms, so either override sees it. */
    static void reportNoFill(AdListener listener) {
        if (listener != null) {
            listener.onAdFailedToLoad(new LoadAdError(3, "No fill."));
            listener.onAdFailedToLoad(3);
        }
    }
}
