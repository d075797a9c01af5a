// Stand-in for Google Mobile Ads' InitializationStatus: the status that MobileAds.initialize reports.
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
