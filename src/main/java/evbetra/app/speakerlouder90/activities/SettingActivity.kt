/*
 * Runs the settings screen: onCreate loads stored preferences from the "app_session"
 * SessionManager into switches and labels, and the click listeners write the user's choices back
 * to the same keys. Restoring a purchase starts two billing paths at once. One looks up the
 * lifetime pass price and stores it as "passPrice", and the other reads owned items to set
 * "premiumpass", which decides whether the banner loads the next time the screen is created. The
 * Intercom unread-count listener is registered in onResume and removed in onPause, so the badge
 * updates only while the screen is in the foreground. onActivityResult first offers results to the
 * billing helper, then reacts to permission request codes by checking again or replaying the
 * floating-widget click.
 */
package evbetra.app.speakerlouder90.activities

import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.Switch
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.android.billingclient.api.SkuDetailsResponseListener
import com.facebook.ads.AudienceNetworkAds
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds

import evbetra.app.speakerlouder90.R
import evbetra.app.speakerlouder90.registry.BillingHelper
import evbetra.app.speakerlouder90.billing.BillingHelperResult
import evbetra.app.speakerlouder90.registry.ItemRegistry
import evbetra.app.speakerlouder90.utils.AnalyticsLogger
import evbetra.app.speakerlouder90.utils.CommonFunctions
import evbetra.app.speakerlouder90.utils.InterstitialAdManager
import evbetra.app.speakerlouder90.utils.SessionManager

import io.intercom.android.sdk.Intercom
import io.intercom.android.sdk.UnreadConversationCountListener

class SettingActivity : AppCompatActivity() {

    /**
     * Row containers filled in bindViews; every listener is attached with ?., so a row missing
     * from the layout is left without one.
     */
    private var notificationLayout: RelativeLayout? = null
    private var softBoostLayout: RelativeLayout? = null
    private var floatingWidgetLayout: RelativeLayout? = null
    private var excludedAppsLayout: RelativeLayout? = null
    private var maxBoostLayout: RelativeLayout? = null
    private var contactSupportLayout: RelativeLayout? = null
    private var restorePurchaseLayout: RelativeLayout? = null

    /**
     * Show the stored "shape" flag and the floating-widget state; only the soft-boost switch has a
     * change listener, while the floating-widget state is saved by its row's click.
     */
    @SuppressLint("UseSwitchCompatOrMaterialCode")
    private var softBoostSwitch: Switch? = null
    @SuppressLint("UseSwitchCompatOrMaterialCode")
    private var floatingWidgetSwitch: Switch? = null

    private var maxVolumeText: TextView? = null
    /**
     * Unread badge text; onCreate and the unread listener dereference it with !!, so the layout
     * must provide tv_msg_count.
     */
    private var msgCountText: TextView? = null
    private var backButton: ImageView? = null

    /**
     * Shown only when "premiumpass" is false, and hidden again if the banner fails to load.
     */
    private var adView: AdView? = null


    private val logTag = "SettingActivity"
    /**
     * Assigned in onCreate before bindViews and setUpListeners, because setUpAds and the click
     * handlers read it; reading it earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var sessionRepository: SessionManager
    private lateinit var interstitialAdManager: InterstitialAdManager

    // INAPP
    private var areSubscriptionsSupported = false
    /**
     * Replaced with a new instance on each restore tap; onDestroy disposes and clears it, and
     * after that the inventory listener drops late results.
     */
    private var iabHelper: BillingHelper? = null
    /**
     * Rebuilt on each restore tap and used only to look up the lifetime pass price.
     */
    private var billingClient: BillingClient? = null
    /**
     * Last price read from the SKU query, with commas turned into dots before it is stored as
     * "passPrice".
     */
    private var price: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setting)
        // Both ad SDKs are started before the interstitial call below and the banner request in
        // setUpAds; their completion results are ignored.
        MobileAds.initialize(this, NoOpAdInitListener)
        AudienceNetworkAds.initialize(this)

        sessionRepository = SessionManager.getSessionManager(this, "app_session")
        interstitialAdManager = InterstitialAdManager.getInstance(this, sessionRepository)
        interstitialAdManager.showInterstitialAd(false,false)

        // bindViews must run before setUpListeners, because the listeners are attached through the
        // view fields it fills.
        bindViews()
        setUpListeners()
        // Shows the stored maximum followed by a percent sign, e.g. "70" appears as "70 %".
        maxVolumeText?.text = sessionRepository.getStringValue(
            "maximumBoost2"
        ).toString() + " %"

        // Soft boost counts as on when "shape" was never stored.
        softBoostSwitch?.isChecked = sessionRepository.getBooleanValue(
            "shape", true
        )
        // On only when overlay permission is granted, the accessibility service is enabled and the
        // stored state (default true) is true; onResume works out the same expression again.
        floatingWidgetSwitch?.isChecked =
            (CommonFunctions.canDrawOverlays(this@SettingActivity)
                    && CommonFunctions.isAccessibilityServiceEnabled(this@SettingActivity)
                    && sessionRepository.getBooleanValue("floating_widget_state", true))

        //Get the unread message banner count from Intercom
        val count = Intercom.client().unreadConversationCount
        // Starting badge value; later changes arrive through unreadListener after onResume
        // registers it.
        msgCountText?.text = count.toString()
        setUnreadBadgeVisibility(count,msgCountText!!)
    }


    // Bind views
    private fun bindViews() {
        adView = findViewById(R.id.adView)

        notificationLayout = findViewById(R.id.rl_notification)
        restorePurchaseLayout = findViewById(R.id.rl_restore_purchase)
        softBoostLayout = findViewById(R.id.rl_soft_boost)
        floatingWidgetLayout = findViewById(R.id.rl_floating_widget)

        excludedAppsLayout = findViewById(R.id.rl_excluded_apps)
        maxBoostLayout = findViewById(R.id.rl_max_boost)
        maxVolumeText = findViewById(R.id.tv_max_volume)
        softBoostSwitch = findViewById(R.id.switch_soft_boost)
        floatingWidgetSwitch = findViewById(R.id.switch_floating_widget)
        contactSupportLayout = findViewById(R.id.rl_contact_support)
        msgCountText = findViewById(R.id.tv_msg_count)
        backButton = findViewById(R.id.iv_back)

        // Below API 22 the floating widget and excluded apps rows are hidden, so their click
        // listeners exist but cannot be reached.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1) {
            floatingWidgetLayout?.visibility = View.GONE
            excludedAppsLayout?.visibility = View.GONE
        }
    }


    //Display Unread message count
    private val unreadListener = object : UnreadConversationCountListener {
        // Called by Intercom only between onResume and onPause; e.g. a count of 0 hides the badge
        // and 3 shows "3".
        override fun onCountUpdate(count: Int) {
            setUnreadBadgeVisibility(count,msgCountText!!)
            msgCountText?.text = count.toString()
        }
    }

    /**
     * INVISIBLE rather than GONE keeps the badge's space in the layout when the count is zero; any
     * other count shows it.
     */
    private fun setUnreadBadgeVisibility(count: Int, textView: TextView) {
        if (count == 0)
            textView.visibility = View.INVISIBLE
        else
            textView.visibility = View.VISIBLE
    }

    // Set up button click listeners
    private fun setUpListeners() {
        // The banner request is made here, so the ad loads while onCreate wires the listeners.
        setUpAds()
        backButton?.setOnClickListener {
            // Counts the tap through CommonFunctions with the interstitial manager, as most rows
            // below do; the excluded apps and floating widget rows skip this call.
            CommonFunctions.updateClickCount(this, sessionRepository, interstitialAdManager)
            AnalyticsLogger.logEvent(
                applicationContext, logTag,
                "iv_back", ""
            )
            // Goes through this class's onBackPressed, which sets the on_back result before
            // finishing.
            onBackPressed()
        }

        // The only place "shape" is written; it also fires when the row click below flips the
        // switch, so both paths save and log the new value.
        softBoostSwitch?.setOnCheckedChangeListener { _, isChecked ->
            sessionRepository.putBooleanValue(
                "shape", isChecked
            )
            AnalyticsLogger.logEvent(
                applicationContext, logTag,
                "switch_soft_boost", "$isChecked"
            )
        }

        softBoostLayout?.setOnClickListener {
            CommonFunctions.updateClickCount(this, sessionRepository, interstitialAdManager)
            // Flipping isChecked triggers the switch listener above, which saves "shape"; if the
            // switch is null, nothing is toggled.
            softBoostSwitch?.isChecked = !(softBoostSwitch?.isChecked ?: false)
            AnalyticsLogger.logEvent(
                applicationContext, logTag,
                "rl_soft_boost",
                softBoostSwitch?.isChecked.toString() + ""
            )
        }

        floatingWidgetLayout?.setOnClickListener {
            // Toggling is allowed only when both permissions hold; otherwise checkPermissions
            // runs, and a later result with code 103 and accessibility enabled replays this click
            // from onActivityResult.
            if (CommonFunctions.canDrawOverlays(this@SettingActivity)
                && CommonFunctions.isAccessibilityServiceEnabled(this@SettingActivity)
            ) {
                floatingWidgetSwitch?.isChecked = !(floatingWidgetSwitch!!.isChecked)
                // Saved here because floatingWidgetSwitch has no change listener of its own.
                sessionRepository.putBooleanValue("floating_widget_state", floatingWidgetSwitch!!.isChecked)
            } else {
                CommonFunctions.checkPermissions(this)
            }
        }
        // Opens ExcludeAppsActivity without a click count or an analytics event.
        excludedAppsLayout?.setOnClickListener { v: View ->
            startActivity(
                Intent(
                    this@SettingActivity,
                    ExcludeAppsActivity::class.java
                )
            )
        }

        notificationLayout?.setOnClickListener {
            CommonFunctions.updateClickCount(this, sessionRepository, interstitialAdManager)

            // The stored "notification" string is the index of the preselected item and must hold
            // a number; a missing value fails the !! and a non-numeric one fails parseInt.
            val tempValue =
                Integer.parseInt(sessionRepository.getStringValue("notification")!!)

            val dialogBuilder = AlertDialog.Builder(this)
            dialogBuilder.setTitle(resources.getString(R.string.notification_bar))

            // Index 0 is "during active mode" and 1 is "always"; the chosen index is what gets
            // stored.
            val items = arrayOf("during active mode", "always")
            dialogBuilder.setSingleChoiceItems(items, tempValue, object : DialogInterface.OnClickListener {
                override fun onClick(dialog: DialogInterface, which: Int) {
                    AnalyticsLogger.logEvent(
                        applicationContext, logTag,
                        "notification",
                        which.toString() + ""
                    )
                    // Stored as text, e.g. choosing "always" writes "1", which matches the
                    // parseInt read above.
                    sessionRepository.putStringValue("notification", which.toString())
                    dialog.dismiss()
                }
            }).setNegativeButton(getString(R.string.cancel), NoOpDialogListener)

            val dialog = dialogBuilder.create()
            // Taps outside cannot close the dialog; it closes when an item is picked or Cancel is
            // pressed.
            dialog.setCanceledOnTouchOutside(false)
            dialog.show()
        }

        maxBoostLayout?.setOnClickListener {
            CommonFunctions.updateClickCount(this, sessionRepository, interstitialAdManager)
            val items = arrayOf("10%", "20%", "30%", "40%", "50%", "60%", "70%", "80%", "90%", "100%")
            val maxBoost = sessionRepository.getStringValue("maximumBoost2")!!.toInt()
            // Maps a percentage to its list position, e.g. "70" gives 70 / 10 - 1 = 6, the "70%"
            // entry; the right item is preselected only for multiples of 10 from 10 to 100.
            val selectedItem = (maxBoost / 10) - 1

            val dialogBuilder = AlertDialog.Builder(this)
            dialogBuilder.setTitle(resources.getString(R.string.maximum_allowed_boost))

            dialogBuilder.setSingleChoiceItems(items, selectedItem, object : DialogInterface.OnClickListener {
                override fun onClick(dialog: DialogInterface, which: Int) {
                    val previousVolume =
                        sessionRepository.getIntValue("boostVAlue")

                    // Only "100%" is longer than three characters, so it keeps three digits; every
                    // other entry keeps two, e.g. "40%" becomes "40".
                    if (items[which].length > 3) {
                        val value = items[which].substring(0, 3)
                        sessionRepository.putStringValue(
                            "maximumBoost2", value)
                        // The current boost is clamped to half the new maximum when it is larger,
                        // e.g. choosing "60%" with boostVAlue 45 stores 30; a boost at or below
                        // half is kept.
                        if (value.toInt() / 2 < previousVolume) {
                            sessionRepository.putIntValue(
                                "boostVAlue", (value.toInt() / 2))
                        }
                    } else {
                        val value = items[which].substring(0, 2)
                        sessionRepository.putStringValue(
                            "maximumBoost2", value)
                        if (value.toInt() / 2 < previousVolume) {
                            sessionRepository.putIntValue(
                                "boostVAlue", (value.toInt() / 2))
                        }
                    }

                    dialog.dismiss()
                    // Refreshed from storage so the label matches what was just saved.
                    maxVolumeText?.text = sessionRepository.getStringValue(
                        "maximumBoost2") + " %"
                }
            })
            .setNegativeButton(getString(R.string.cancel), NoOpDialogListener)

            val dialog = dialogBuilder.create()
            dialog.setCanceledOnTouchOutside(false)
            dialog.show()
            // Runs on any dismissal, whether an item was picked or Cancel was pressed, and logs
            // whatever maximum is stored at that moment.
            dialog.setOnDismissListener(object : DialogInterface.OnDismissListener {
                override fun onDismiss(dialog: DialogInterface) {
                    AnalyticsLogger.logEvent(applicationContext, logTag,
                        "maxium_boost",
                        sessionRepository.getStringValue("maximumBoost2"))
                }
            })
        }
        restorePurchaseLayout?.setOnClickListener {
            CommonFunctions.updateClickCount(this, sessionRepository, interstitialAdManager)
            // Each tap builds new billing objects; see setUpBilling.
            setUpBilling()
        }

        // Opens the Intercom conversation list without counting the click.
        contactSupportLayout?.setOnClickListener(DisplayConversationsClickListener)
    }


    //SETTING UP AD VIEW
    private fun setUpAds() {
        // When "premiumpass" is true, no ad is requested and the view keeps the visibility set in
        // the layout.
        if (!sessionRepository.getBooleanValue("premiumpass")) {
            adView?.visibility = View.VISIBLE
            val adRequest = AdRequest.Builder().build()
            adView?.loadAd(adRequest)
            adView?.setAdListener(object : AdListener() {
                override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                    logError("Ads--- $loadAdError")
                    // A failed load hides the banner so no empty space is left.
                    adView?.visibility = View.GONE
                    super.onAdFailedToLoad(loadAdError)
                }
            })
        }
    }

    //CONFIGURING APP FOR INAPP PURCHASES
    private fun setUpBilling() {
        // Pending purchases are enabled and purchase updates are ignored, because this client only
        // reads the lifetime pass price.
        val builder = BillingClient.newBuilder(this)
        builder.enablePendingPurchases()
        builder.setListener(NoOpPurchaseListener)
        billingClient = builder.build()
        billingClient?.let { billingClient ->
            // start setup this BillingClient
            billingClient.startConnection(object : BillingClientStateListener {
                override fun onBillingServiceDisconnected() {}
                override fun onBillingSetupFinished(billingResult: BillingResult) {
                    logError(billingResult.toString() + "")
                    // Only an OK setup goes on to the price query; any other code is just logged.
                    if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                        logError("onBillingSetupFinished() response: " + billingResult.responseCode)
                        val skuList = ArrayList<String>()
                        skuList.add("com.smoothmobile.loudvolumeboost.lifetimepass")
                        val params =
                            SkuDetailsParams.newBuilder()
                        params.setSkusList(skuList)
                            .setType(BillingClient.SkuType.INAPP)
                        // Queries through the field rather than the lambda parameter; both point
                        // to the same client unless another restore tap has replaced the field in
                        // the meantime.
                        this@SettingActivity.billingClient?.querySkuDetailsAsync(
                            params.build(),
                            object :  SkuDetailsResponseListener {
                                override fun onSkuDetailsResponse(
                                    billingResult: BillingResult,
                                    skuDetailsList: MutableList<SkuDetails>?
                                ) {
                                    // A non-OK result or a null list leaves "passPrice" unchanged;
                                    // with several entries, the last one's price is kept.
                                    if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && skuDetailsList != null) {
                                        for (
                                        skuDetails
                                        in skuDetailsList
                                        ) {
                                            logError("Sku_Detail " + skuDetails.price)
                                            skuDetails.sku
                                            price = skuDetails.price
                                            // Commas become dots, e.g. "1,99" is stored as "1.99".
                                            if (price != null && price!!.contains(",")) {
                                                price = price!!.replace(",", ".")
                                            }
                                            sessionRepository.putStringValue("passPrice", price?:"")
                                        }
                                    }
                                }
                            }
                        )
                    } else logError("onBillingSetupFinished() error code: " + billingResult.responseCode)

                }

            })
        }
        // Second billing path: this helper reads owned items so that an earlier lifetime pass can
        // be restored.
        iabHelper = BillingHelper(
            this,
            "YOUR_BASE64_ENCODED_PUBLIC_KEY"
        )

        // The inventory query starts only after this listener receives a successful result.
        iabHelper?.startSetup(object : BillingHelper.SetupFinishedListener {
            override fun onSetupFinished(result: BillingHelperResult) {
                if (!result.isSuccess) {
                    val errorMessage = result.toString()
                    logError("In-app Billing setup failed: $errorMessage")
                    // The account hint toast appears only when setup failed and the helper reports
                    // billing as unavailable.
                    if (iabHelper != null && !iabHelper!!.available) {
                        Toast.makeText(applicationContext, "Doesn't have google account sign-in?", Toast.LENGTH_SHORT).show()
                    }
                }
                if (result.isSuccess) {
                    logError("In-app Billing is set up OK")
                    if (iabHelper == null) return
                    try {
                        areSubscriptionsSupported = true
                        iabHelper?.let { helper ->
                            val available = helper.available
                            val queried = helper.inventoryQueried
                            // Skipped when the helper reports billing unavailable or
                            // inventoryQueried is already true.
                            if (available && !queried) {
                                helper.queryInventory(inventoryListener)
                            }
                        }
                    } catch (e: BillingHelper.BillingException) {
                        e.printStackTrace()
                    }
                }
            }
        })
    }

    /**
     * Restores the pass: an owned item named as the lifetime pass sets "premiumpass" to true,
     * which stops the banner the next time this screen is created. An empty list shows the
     * no-purchases toast, and a list that has items but not the pass shows neither toast.
     */
    private var inventoryListener: BillingHelper.InventoryListener = object : BillingHelper.InventoryListener {
        override fun onInventoryLoaded(failure: BillingHelperResult, purchases: ItemRegistry?) {
            // Results that arrive after onDestroy has cleared iabHelper are dropped.
            iabHelper ?: return
            if (failure.isFailure) {
                logError("History $failure")
                return
            }
            if (purchases == null) return
            for (purchase in purchases.items) {
                when (purchase.name) {
                    "com.smoothmobile.loudvolumeboost.lifetimepass" -> {
                        AnalyticsLogger.logEvent(applicationContext, logTag,
                            "restoredPurchased", "purchased restored")
                        Toast.makeText(this@SettingActivity, "purchased restored", Toast.LENGTH_SHORT).show()
                        sessionRepository.putBooleanValue("premiumpass", true)
                    }
                }
            }
            if (purchases.items?.size == 0) {
                AnalyticsLogger.logEvent(applicationContext, logTag,
                    "restoredPurchased", "No previous purchases found.")
                Toast.makeText(this@SettingActivity, "No previous purchases found.", Toast.LENGTH_SHORT).show()
            }
        }
    }

    //ACTIVITY RESULT
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        // Results the helper handles are not passed to super; the request-code switch below runs
        // either way.
        if (iabHelper != null && !iabHelper!!.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data)
        } else {
            logError("onActivityResult handled by IAPUtil.")
        }
        logError("onActivityResult : requestCode = $requestCode")
        when (requestCode) {
            // Code 102 checks permissions again; code 103 replays the floating-widget row click
            // once the accessibility service is on, so the toggle completes after the user
            // returns.
            102 -> CommonFunctions.checkPermissions(this)
            103 -> if (CommonFunctions.isAccessibilityServiceEnabled(this)) floatingWidgetLayout?.performClick()
        }
    }

    override fun onBackPressed() {
        // Marks the launching intent with on_back and hands it back to the caller as an OK result.
        intent.putExtra("on_back", true)
        setResult(Activity.RESULT_OK, intent)
        super.onBackPressed()
    }


    //ON DESTROY
    override fun onDestroy() {
        super.onDestroy()
        // Errors from dispose are printed and ignored, and the field is then cleared so the
        // inventory listener ignores any later result.
        if (iabHelper != null) try {
            iabHelper!!.dispose()
        } catch (e: BillingHelper.BillingException) {
            e.printStackTrace()
        } catch (e: IllegalArgumentException) {
            e.printStackTrace()
        }
        iabHelper = null
    }

    /**
     * Passes the message and optional throwable to Log.e and returns its byte count, which every
     * call site here ignores.
     */
    private fun logError(message: String, throwable: Exception? = null): Int {
        return Log.e(logTag, message, throwable)
    }

    //ON PAUSE
    override fun onPause() {
        super.onPause()
        // Pairs with the registration in onResume, so badge updates stop while the screen is not
        // in the foreground.
        Intercom.client().removeUnreadConversationCountListener(unreadListener);
    }

    override fun onResume() {
        super.onResume()
        // Worked out again on every resume by the same rule as onCreate, so permission changes
        // made on other screens show up here.
        if (floatingWidgetSwitch != null) {
            floatingWidgetSwitch?.isChecked = (
                    (CommonFunctions.canDrawOverlays(this@SettingActivity)
                            && CommonFunctions.isAccessibilityServiceEnabled(this@SettingActivity)
                            && sessionRepository.getBooleanValue("floating_widget_state", true)))
        }

        //Add Unread Listener for Setting screen
        Intercom.client().addUnreadConversationCountListener(unreadListener)
        // Hands Intercom any pending push message after the unread listener is registered.
        Intercom.client().handlePushMessage()
    }
}
