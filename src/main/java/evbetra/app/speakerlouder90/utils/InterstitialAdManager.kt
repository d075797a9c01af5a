package evbetra.app.speakerlouder90.utils

import android.content.Context

// SKELETON (issue 6): the smallest form that compiles, replaced by the real ad manager.
class InterstitialAdManager private constructor(val context: Context, val sessionManager: SessionManager) {
    companion object {
        private var instance: InterstitialAdManager? = null

        fun getInstance(context: Context, sessionManager: SessionManager): InterstitialAdManager =
            instance ?: InterstitialAdManager(context, sessionManager).also { instance = it }
    }

    fun showInterstitialAd(a: Boolean, loadOnly: Boolean) {}

    fun showSecondInterstitialAd(a: Boolean = false, loadOnly: Boolean = false, c: Any? = null) {}
}
