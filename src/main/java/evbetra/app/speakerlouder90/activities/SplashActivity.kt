/*
 * Runs the splash screen: it shows a loading dialog, caches a remote config list in preferences
 * and, for users stored as non-premium, loads and shows an interstitial ad before opening
 * MainActivity. Navigation goes through goNext, which the ad's close or failure callbacks and a
 * fallback timer can all call. The isSplash and interstitialShowing flags make goNext act only
 * once and never while an ad is on screen. Stopping the activity before that cancels the timer and
 * finishes without navigating.
 */
package evbetra.app.speakerlouder90.activities

import android.content.Intent
import android.os.Bundle
import android.util.Log

import androidx.appcompat.app.AlertDialog

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.LoadAdError
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.ktx.Firebase
import com.google.firebase.remoteconfig.ktx.remoteConfig
import com.google.firebase.remoteconfig.ktx.remoteConfigSettings

import evbetra.app.speakerlouder90.R
import evbetra.app.speakerlouder90.utils.BillingBaseActivity
import evbetra.app.speakerlouder90.utils.CommonFunctions
import evbetra.app.speakerlouder90.utils.SessionManager

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class SplashActivity : BillingBaseActivity() {
    private lateinit var preferences: SessionManager
    private var loadingDialog: AlertDialog? = null
    private var interstitialAd: InterstitialAd? = null
    /**
     * Stays true until goNext has started MainActivity; onStop and the ad's onAdLoaded check it
     * too.
     */
    private var isSplash = true
    /**
     * True from show() until the ad closes or fails to load; while true, goNext does nothing.
     */
    private var interstitialShowing = false
    private var delayJob: Job? = null

    /**
     * Creates a new ad object on each call; no ad is created when the stored premium flag is true
     * or missing.
     */
    private fun loadInterstitial(){
        logError("loadInterstitial")
        // Premium is assumed until the stored flag says otherwise
        if(preferences.getBooleanValue("premiumpass", true)) return

        interstitialAd = InterstitialAd(this).apply {
            val adListener1 = object: AdListener() {
                // A failed load navigates at once instead of waiting for the timer.
                override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                    logError("loadInterstitial : onAdFailedToLoad : loadAdError.message = ${loadAdError.message} : loadAdError.code = ${loadAdError.code}")
                    interstitialShowing = false
                    goNext()
                }

                override fun onAdLoaded() {
                    logError("loadInterstitial : onAdLoaded")
                    // An ad that finishes loading after navigation, or while one is already
                    // showing, is not shown.
                    if(isSplash && !interstitialShowing)
                    {
                        interstitialAd?.show()
                        interstitialShowing = true
                    }
                }

                override fun onAdOpened() {
                    logError("loadInterstitial : onAdOpened")
                }

                override fun onAdClicked() {
                    logError("loadInterstitial : onAdClicked")
                }

                override fun onAdImpression() {
                    logError("loadInterstitial : onAdImpression")
                }

                // Clearing the flag first lets goNext pass its check and open MainActivity.
                override fun onAdClosed() {
                    logError("loadInterstitial : onAdClosed")
                    interstitialShowing = false
                    goNext()
                }

                override fun onAdLeftApplication() {
                    logError("loadInterstitial : onAdLeftApplication")
                }
            }

            adUnitId = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX"
            adListener = adListener1

            loadAd(AdRequest.Builder().build())
        }
    }

    private fun showLoadingDialog()
    {
        logError("setUpViews")
        var loadMsg = getString(R.string.loading_wait)
        loadingDialog = CommonFunctions.createLoadingDialog(this, loadMsg)
        loadingDialog?.show()
    }

    private fun fetchRemoteConfig() {
        logError("getFirebaseRemoteConfig")
        val remoteConfig = Firebase.remoteConfig
        val configSettings = remoteConfigSettings {
            // Cached values are reused for up to one hour (3600 s) before a new fetch goes to the
            // server.
            minimumFetchIntervalInSeconds = 3600
        }
        remoteConfig.setConfigSettingsAsync(configSettings)

        remoteConfig.setDefaultsAsync(R.xml.firebase_remote_config_defaults)

        // The listener runs whether or not the fetch succeeded, so it stores whatever value is
        // active, possibly the XML default.
        remoteConfig.fetchAndActivate()
                .addOnCompleteListener { task ->
                    logError("getFirebaseRemoteConfig : addOnCompleteListener : ${task.isSuccessful}\n\nfloating_widget_apps = ${remoteConfig.getString("floating_widget_apps")}")
                    preferences.putStringValue("remote_config_apps_list", remoteConfig.getString("floating_widget_apps"))
                }
    }



    private fun goNext()
    {
        logError("goNext : isSplash = $isSplash : isInterstitialAdShowing = $interstitialShowing")
        // For example, if the 4000 ms timer fires while an ad is showing, this call does nothing
        // and onAdClosed navigates later.
        if(isSplash && !interstitialShowing)
        {
            isSplash = false

            // Once this is set, later launches wait 4 s instead of 8 s.
            preferences.putBooleanValue("tutorial2", true)

            // Dismiss dialog
            if (!isFinishing && loadingDialog != null) {
                if (loadingDialog != null && loadingDialog!!.isShowing) {
                    try {
                        loadingDialog?.dismiss()
                    } catch (e: java.lang.IllegalArgumentException) {
                        e.printStackTrace()
                    }
                }
            }

            // The activity finishes in a later main-thread coroutine after a 1 ms delay, not right
            // after startActivity.
            startActivity(Intent(this@SplashActivity, MainActivity::class.java))
            GlobalScope.launch(Dispatchers.Main) {
                delay(1)
                finish()
            }
        }
    }

    private fun initUtils() {
        logError("initUtils")
        preferences = SessionManager.getSessionManager(this)
    }

    /**
     * Each message goes both to logcat and to the Crashlytics log.
     */
    override fun logError(msg: String, e: Throwable?) {
        Log.e("SplashActivity", msg, e)
        FirebaseCrashlytics.getInstance().log("E/SplashActivity: $msg")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        logError("onCreate")
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)

        initUtils()

        fetchRemoteConfig()

        showLoadingDialog()

        loadInterstitial()

        // Longer wait until the tutorial has been shown once
        val seconds = if(!preferences.getBooleanValue("tutorial2", false)) 8_000L else 4_000L

        // This is the fallback if no ad callback navigates first: 8000 ms on a first launch, 4000
        // ms afterwards. The job is kept so that onStop can cancel it.
        delayJob = GlobalScope.launch(Dispatchers.Main) {
            delay(seconds)
            logError("after $seconds millis : goNext")
            goNext()
        }
    }

    override fun onStop() {
        logError("onStop")
        super.onStop()
        // Leaving the screen before navigation closes it without ever starting MainActivity. After
        // navigation, isSplash is false, so nothing here runs.
        if(isSplash)
        {
            delayJob?.cancel()
            loadingDialog?.dismiss()
            finish()
        }
    }

    /**
     * This can run before onCreate's setup, so preferences and the dialog are created here if
     * needed. The ad is reloaded only after an online premium check has stored a false flag, and
     * only when an earlier ad object exists that is neither loading nor loaded.
     */
    override fun onPremiumChanged(methodCallOffline: Boolean){
        super.onPremiumChanged(methodCallOffline)
        if(!::preferences.isInitialized) initUtils()
        if(loadingDialog == null) showLoadingDialog()

        logError("updateUI : methodCallOffline = $methodCallOffline \n: contains.IS_PREMIUM = ${preferences.contains(
            "premiumpass")} \n: IS_PREMIUM = ${preferences.getBooleanValue(
            "premiumpass", false)} \n")

        if(!methodCallOffline && preferences.contains("premiumpass") && !preferences.getBooleanValue(
                "premiumpass", false)){
            if(interstitialAd != null && !interstitialAd!!.isLoading && !interstitialAd!!.isLoaded)
                loadInterstitial()
        }
    }
}
