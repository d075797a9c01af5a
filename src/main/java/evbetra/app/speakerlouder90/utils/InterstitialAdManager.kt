/*
 * Holds one lazily created instance with two interstitial ads that share one ad unit and are built
 * on the application context. A show request does nothing while premiumpass is set. Otherwise it
 * shows a loaded ad, or starts a load when none is loaded or loading. Closing an ad loads the next
 * one. Load failures are logged with the ad's name.
 */
package evbetra.app.speakerlouder90.utils

import android.content.Context
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.LoadAdError

/** The app's two interstitials, one per process; nothing shows while premiumpass is set. */
class InterstitialAdManager private constructor(context: Context, private val sessionManager: SessionManager) {
    companion object {
        private var instance: InterstitialAdManager? = null

        /**
         * The first call's SessionManager is kept; later calls get the same instance and their
         * arguments are ignored.
         */
        fun getInstance(context: Context, sessionManager: SessionManager): InterstitialAdManager =
            instance ?: InterstitialAdManager(context.applicationContext, sessionManager).also { instance = it }
    }

    private val firstAd = newAd(context, "first")
    private val secondAd = newAd(context, "second")

    /** With [loadOnly] it only loads; otherwise it shows the loaded ad, and the next loads when it closes. */
    fun showInterstitialAd(a: Boolean, loadOnly: Boolean) = show(firstAd, loadOnly)

    /**
     * Only loadOnly is used; a and c are ignored.
     */
    fun showSecondInterstitialAd(a: Boolean = false, loadOnly: Boolean = false, c: Any? = null) = show(secondAd, loadOnly)

    private fun show(ad: InterstitialAd, loadOnly: Boolean) {
        if (sessionManager.getBooleanValue("premiumpass")) return
        // If the ad is not loaded yet, a show request only starts a load, so the ad appears on a
        // later request.
        if (!loadOnly && ad.isLoaded) ad.show()
        else if (!ad.isLoaded && !ad.isLoading) ad.loadAd(AdRequest.Builder().build())
    }

    private fun newAd(context: Context, name: String) = InterstitialAd(context).apply {
        adUnitId = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX"
        adListener = object : AdListener() {
            override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                // Logged under the name "first" or "second", so each failed load can be counted by
                // which ad it came from.
                AnalyticsLogger.logEvent(context, "InterstitialAdManager", name, "onAdFailedToLoad ${loadAdError.code}")
            }

            override fun onAdClosed() {
                loadAd(AdRequest.Builder().build())
            }
        }
    }
}
