// Stand-in for Meta Audience Network's AudienceNetworkAds: initialising needs nothing here.
package com.facebook.ads;

import android.content.Context;

public final class AudienceNetworkAds {
    private AudienceNetworkAds() {
    }

    public static void initialize(Context context) {
    }
}
