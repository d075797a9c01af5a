package evbetra.app.speakerlouder90.control

import android.util.Log
import android.view.View
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import evbetra.app.speakerlouder90.activities.MainActivity

/** MainActivity's banner and the rewarded ad that earns the 12-hour pass; none while premiumpass is set. */
object AdManager {
    private const val TAG = "AdManager"
    private const val AD_UNIT_ID = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX"

    /** Shows the banner and requests an ad, collapsing it when none fills; premium hides it. */
    fun updateAd(activity: MainActivity) {
        val adView = activity.adView ?: return
        if (activity.sessionManager.getBooleanValue("premiumpass")) {
            adView.visibility = View.GONE
            return
        }
        adView.visibility = View.VISIBLE
        adView.setAdListener(object : AdListener() {
            override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                Log.e(TAG, "banner : $loadAdError")
                adView.visibility = View.GONE
            }
        })
        adView.loadAd(AdRequest.Builder().build())
    }

    /** Loads the rewarded ad into MainActivity's interstitialAd, unless a pass runs or one is loaded. */
    fun loadRewardedAd(activity: MainActivity) {
        if (activity.sessionManager.getBooleanValue("premiumpass") || activity.interstitialAd?.isLoaded == true) return
        activity.interstitialAd = RewardedAd(activity, AD_UNIT_ID).apply {
            loadAd(AdRequest.Builder().build(), RewardedLoadLogger)
        }
    }

    private object RewardedLoadLogger : RewardedAdLoadCallback() {
        override fun onRewardedAdFailedToLoad(errorCode: Int) {
            Log.e(TAG, "rewarded : onRewardedAdFailedToLoad : $errorCode")
        }
    }
}
