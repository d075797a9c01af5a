// Stand-in for Google Mobile Ads' AdView: a banner view that layouts hold; no ad ever fills it.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    private AdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest adRequest) {
        // The listener set by the time the report runs hears it.
        new Handler(Looper.getMainLooper()).post(() -> AdListener.reportNoFill(adListener));
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }
}
