/*
 * Keeps the stored premium state in step with the billing store and offers the two ways to remove
 * ads. connectBilling builds a client whose purchase listener and setup callback both pass the
 * purchases to storePremium and then call the caller's onStored hook. setupBilling uses this to
 * replace MainActivity's client and hide the ads when premium is stored. The remove-ads dialog
 * either starts the store's purchase flow for the lifetime pass or shows the rewarded ad that
 * AdManager loaded into MainActivity. PassReward records a 12-hour pass. The session keys
 * premiumpass, pass_type and currentTime are the state these steps share.
 */
package evbetra.app.speakerlouder90.control

import android.app.AlertDialog
import android.content.Context
import android.view.View
import android.widget.Toast
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetailsParams
import com.google.android.gms.ads.rewarded.RewardItem
import com.google.android.gms.ads.rewarded.RewardedAdCallback
import evbetra.app.speakerlouder90.R
import evbetra.app.speakerlouder90.activities.MainActivity
import evbetra.app.speakerlouder90.utils.AnalyticsLogger
import evbetra.app.speakerlouder90.utils.CommonFunctions
import evbetra.app.speakerlouder90.utils.SessionManager
import java.util.Date

/**
 * The premium pass: "premiumpass" is true while the lifetime pass is owned or a 12-hour pass,
 * earned with a rewarded ad, runs ("pass_type" with its start in "currentTime").
 */
object PremiumManager {
    /**
     * Tag for the analytics events logged by enablePremiumPass and buyLifetimePass.
     */
    private const val TAG = "PremiumManager"
    /**
     * The product id that storePremium looks for among the purchases and that buyLifetimePass asks
     * the store about.
     */
    private const val LIFETIME_PASS = "com.smoothmobile.loudvolumeboost.lifetimepass"

    /**
     * Connects a billing client; once it has queried the purchases, and after each purchase, it
     * stores premiumpass and calls [onStored].
     */
    fun connectBilling(context: Context, onStored: () -> Unit): BillingClient {
        // Read once here and captured by both callbacks below.
        val sessionManager = SessionManager.getSessionManager(context)
        // Runs after a purchase flow. Only an OK result with a non-null list stores anything, so a
        // cancelled or failed purchase leaves premiumpass as it was.
        val client = BillingClient.newBuilder(context).enablePendingPurchases().setListener { result, purchases ->
            if (result.responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
                storePremium(sessionManager, purchases)
                onStored()
            }
        }.build()
        // The connection is asynchronous, so the client is returned before it is ready. If setup
        // never succeeds, onStored is never called from here.
        client.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                // A failed setup leaves the stored premiumpass unchanged, so the value stored
                // offline stands.
                if (billingResult.responseCode != BillingClient.BillingResponseCode.OK) return
                // The list may be null; storePremium treats that as no purchases and falls through
                // to the pass check.
                storePremium(sessionManager, client.queryPurchases(BillingClient.SkuType.INAPP).purchasesList)
                onStored()
            }

            // Nothing reconnects here; premiumpass keeps whatever was last stored.
            override fun onBillingServiceDisconnected() {}
        })
        return client
    }

    /**
     * The lifetime pass is checked first. Failing that, a recorded rewarded pass is handed to
     * CommonFunctions.checkPremiumPass. With neither, premium is cleared.
     */
    private fun storePremium(sessionManager: SessionManager, purchases: List<Purchase>?) {
        // A pending lifetime purchase does not count; only the PURCHASED state does.
        if (purchases.orEmpty().any { it.sku == LIFETIME_PASS && it.purchaseState == Purchase.PurchaseState.PURCHASED }) {
            sessionManager.putBooleanValue("premiumpass", true)
        } else if (sessionManager.getBooleanValue("pass_type")) {
            CommonFunctions.checkPremiumPass(sessionManager)
        } else {
            // A lifetime pass that the store no longer returns turns premium off at the next
            // setup.
            sessionManager.putBooleanValue("premiumpass", false)
        }
    }

    fun setupBilling(activity: MainActivity) {
        // Closes the earlier connection before it is replaced, so repeated setups do not leave old
        // clients connected.
        activity.billingClient?.endConnection()
        activity.billingClient = connectBilling(activity) {
            // Only hides ads here; when the store reports no premium, nothing on screen is
            // restored by this callback.
            if (activity.sessionManager.getBooleanValue("premiumpass")) enablePremiumPass(activity, "1")
        }
    }

    /**
     * value is only logged. The stored state is not touched; this hides the banner and both
     * fragments' remove-ads buttons.
     */
    fun enablePremiumPass(activity: MainActivity, value: String) {
        AnalyticsLogger.logEvent(activity, TAG, "enablePremiumPass", value)
        activity.adView?.visibility = View.GONE
        activity.basicFragment.removeAdsButton?.visibility = View.GONE
        activity.advancedFragment.removeAdsButton?.visibility = View.GONE
    }

    /** The remove-ads action: the lifetime pass, and while no pass runs, a rewarded ad for 12 hours. */
    @JvmStatic
    fun showPremiumPopup(activity: MainActivity) {
        val sessionManager = activity.sessionManager
        // The price text comes from the stored passPrice, so with "4.99" stored the button reads
        // "Lifetime pass 4.99".
        val builder = AlertDialog.Builder(activity).setTitle(R.string.remove_ads)
            .setPositiveButton("Lifetime pass " + sessionManager.getStringValue("passPrice")) { _, _ -> buyLifetimePass(activity) }
            .setNegativeButton(R.string.cancel, null)
        // With WatchAd unset, the default of true shows the ad option.
        if (sessionManager.getBooleanValue("WatchAd", true)) {
            builder.setNeutralButton("Watch an ad: 12-hour pass") { _, _ -> showRewardedAd(activity) }
        }
        builder.show()
    }

    private fun buyLifetimePass(activity: MainActivity) {
        // Without a billing client the tap does nothing.
        val client = activity.billingClient ?: return
        val params = SkuDetailsParams.newBuilder().setSkusList(listOf(LIFETIME_PASS)).setType(BillingClient.SkuType.INAPP).build()
        // Asynchronous. When the store knows no such product, no flow is launched and "no product"
        // is logged instead.
        client.querySkuDetailsAsync(params) { _, skuDetailsList ->
            val skuDetails = skuDetailsList?.firstOrNull()
            val result = if (skuDetails == null) null
                else client.launchBillingFlow(activity, BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build())
            // Only the launch is logged; a completed purchase arrives later through the listener
            // set in connectBilling.
            AnalyticsLogger.logEvent(activity, TAG, "buyLifetimePass", result?.debugMessage ?: "no product")
        }
    }

    private fun showRewardedAd(activity: MainActivity) {
        // This field holds the RewardedAd that AdManager.loadRewardedAd loaded.
        val rewardedAd = activity.interstitialAd
        if (rewardedAd != null && rewardedAd.isLoaded) {
            rewardedAd.show(activity, PassReward(activity))
        } else {
            // No load is started here; the user is only told to retry.
            Toast.makeText(activity, "No ad is ready yet. Please try again later.", Toast.LENGTH_SHORT).show()
        }
    }

    /** The rewarded ad's reward: a 12-hour pass from now. */
    class PassReward(private val activity: MainActivity) : RewardedAdCallback() {
        override fun onUserEarnedReward(reward: RewardItem) {
            val sessionManager = activity.sessionManager
            sessionManager.putBooleanValue("pass_type", true)
            // dateFormat must already be set on MainActivity, or the !! throws. The start is
            // stored as formatted text, so it has to be parsed back with the same format.
            sessionManager.putStringValue("currentTime", activity.dateFormat!!.format(Date()))
            // pass_type and currentTime are written before premiumpass, so the next storePremium
            // finds the pass to check.
            sessionManager.putBooleanValue("premiumpass", true)
            enablePremiumPass(activity, "1")
        }
    }
}
