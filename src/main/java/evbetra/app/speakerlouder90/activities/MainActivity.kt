/*
 * Runs the main screen of a volume-boost app. It sets up the audio, ad, billing and session
 * helpers, puts two boost fragments into one frame and shows the one that the saved "is_basic"
 * flag picks. onCreate calls its setup helpers in a fixed order, because later steps read fields
 * that earlier steps fill. The activity is also the ServiceConnection for a background service and
 * keeps a Messenger to it while connected. onResume either messages the running service or asks it
 * to update from the current boost state, while onActivityResult sorts returning screens by
 * request code to drive permission checks, the floating-widget state and whether onStart shows an
 * interstitial.
 */
package evbetra.app.speakerlouder90.activities

import android.annotation.SuppressLint
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.media.AudioManager
import android.media.session.MediaSessionManager
import android.os.Build
import android.os.Bundle
import android.os.IBinder
import android.os.Messenger
import android.provider.Settings
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.ScrollView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.android.billingclient.api.BillingClient
import com.facebook.ads.AudienceNetworkAds
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.MobileAds
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.iid.InstanceIdResult
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import evbetra.app.speakerlouder90.R
import evbetra.app.speakerlouder90.registry.BillingHelper
import evbetra.app.speakerlouder90.control.AdManager
import evbetra.app.speakerlouder90.control.PremiumManager
import evbetra.app.speakerlouder90.control.bind
import evbetra.app.speakerlouder90.control.isMyServiceRunning
import evbetra.app.speakerlouder90.control.sendMessage
import evbetra.app.speakerlouder90.control.updateNotification
import evbetra.app.speakerlouder90.control.updateService
import evbetra.app.speakerlouder90.effects.AudioEffectController
import evbetra.app.speakerlouder90.effects.BoostController
import evbetra.app.speakerlouder90.effects.BoostEvents
import evbetra.app.speakerlouder90.effects.VolumeController
import evbetra.app.speakerlouder90.fragments.AdvanceBoostFragment
import evbetra.app.speakerlouder90.fragments.SimpleBoostFragment
import evbetra.app.speakerlouder90.service.FloatingWidgetService
import evbetra.app.speakerlouder90.utils.AnalyticsLogger
import evbetra.app.speakerlouder90.utils.CommonFunctions
import evbetra.app.speakerlouder90.utils.InterstitialAdManager
import evbetra.app.speakerlouder90.utils.SessionManager
import io.intercom.android.sdk.Intercom
import java.text.SimpleDateFormat
import java.util.Locale
import uk.co.deanwild.materialshowcaseview.MaterialShowcaseSequence
import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView
import uk.co.deanwild.materialshowcaseview.ShowcaseConfig
import uk.co.deanwild.materialshowcaseview.shape.RectangleShape

class MainActivity : AppCompatActivity(), ServiceConnection {

    // Controllers / Managers
    private lateinit var audioManager: AudioManager
    lateinit var audioService: MediaSessionManager
    /**
     * Assigned in initServices. applyDefaultSettings, the fragment choice and the permission
     * prompt all read or write through it, so they must run after initServices.
     */
    lateinit var sessionManager: SessionManager
    lateinit var googleAds: InterstitialAdManager
    lateinit var settings: AudioEffectController
    lateinit var systemVol: VolumeController
    lateinit var systemBoost: BoostController

    // Service messaging
    var messenger: Messenger? = null

    // UI Elements
    var adView: AdView? = null
        private set
    private var appStyleButton: Button? = null
    var contactSupportIcon: ImageView? = null
        private set
    private var floatingWidgetIcon: ImageView? = null
    var optionsIcon: ImageView? = null
        private set

    // Billing
    var billingClient: BillingClient? = null
    var pendingFlag = false
    var iapHelper: BillingHelper? = null
    var pendingValue: String? = null

    // Ads
    var interstitialAd: com.google.android.gms.ads.rewarded.RewardedAd? = null

    // Utilities
    var versionCode = 0
        private set
    var dateFormat: SimpleDateFormat? = null
        private set
    var showcaseSequence: MaterialShowcaseSequence? = null
        private set

    // Fragments
    val basicFragment = SimpleBoostFragment()
    /**
     * Both fragments are created with the activity, so onKeyDown and changeAppStyle can reach them
     * directly. They are added to the frame once and only shown or hidden afterwards.
     */
    val advancedFragment = AdvanceBoostFragment()

    val tag: String = "MainActivity"
    /**
     * Starts true, so the first onStart shows no interstitial. onStart then sets it to false, so
     * every later onStart shows one unless onActivityResult sets it back to true. For example,
     * returning with code 102 sets true and no ad shows, while code 103 sets false and an ad
     * shows.
     */
    private var allowAdsOnBack = true

    // ---------------------------------------------------------------
    // Lifecycle
    // ---------------------------------------------------------------

    override fun onCreate(savedInstanceState: Bundle?) {
        // Called before super.onCreate, so the launch reaches logcat and the crash log even if
        // setup fails later.
        logError("onCreate")
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        AnalyticsLogger.logEvent(this, tag, "onCreate", "1")

        // Must come before showTutorial and the fragment transaction, which read appStyleButton
        // and floatingWidgetIcon; showTutorial dereferences both with !!.
        bindViews()
        MobileAds.initialize(this, EmptyAdInitListener)
        AudienceNetworkAds.initialize(this)

        // Must precede applyDefaultSettings, whose writes go through the sessionManager created
        // here.
        initServices()
        applyDefaultSettings()
        loadVersionCode()
        showTutorial()

        // Add both style fragments to the frame, then show the saved one
        val transaction = supportFragmentManager.beginTransaction()
        // Both fragments share one container, so switching style is only show/hide and each
        // fragment keeps its own views and state.
        transaction.add(R.id.frame, basicFragment, basicFragment.javaClass.name)
        transaction.add(R.id.frame, advancedFragment, advancedFragment.javaClass.name)

        // "is_basic" defaults to false, so a fresh install shows the advanced fragment. The button
        // label always names the style the button switches to, not the one on screen.
        if (sessionManager.getBooleanValue("is_basic", false)) {
            appStyleButton?.text = resources.getString(R.string.advance)
            transaction.show(basicFragment)
            transaction.hide(advancedFragment)
        } else {
            appStyleButton?.text = resources.getString(R.string.basic)
            transaction.show(advancedFragment)
            transaction.hide(basicFragment)
        }
        transaction.commit()

        l.a.a.a.b(this)
        AdManager.loadRewardedAd(this)
        // Returns immediately after its first run, because it clears "show_permission" at the end.
        showNotificationPermissionPrompt()
    }

    override fun onStart() {
        super.onStart()
        if (!allowAdsOnBack) {
            googleAds.showInterstitialAd(false, false)
        }
        allowAdsOnBack = false

        if (!sessionManager.getBooleanValue("support_dialog")) {
            // The flag is written before the dialog opens, so the support dialog appears on the
            // first onStart only and never again.
            sessionManager.putBooleanValue("support_dialog", true)
            CommonFunctions.showSupportDialog(this@MainActivity)
        }
    }

    override fun onResume() {
        logError("onResume")
        super.onResume()
        // Billing is set up on every resume, not only at creation.
        PremiumManager.setupBilling(this)
        AdManager.updateAd(this)

        // With "pass_type" stored, the premium pass is checked and no rewarded ad is loaded on
        // this resume.
        if (sessionManager.getBooleanValue("pass_type")) {
            CommonFunctions.checkPremiumPass(sessionManager)
        } else {
            AdManager.loadRewardedAd(this)
        }

        if (isMyServiceRunning()) {
            AnalyticsLogger.logEvent(this, tag, "onResume", "sendMessage")
            // Binds only when no Messenger is held yet; onServiceDisconnected clears it, which
            // makes this path bind again.
            if (messenger == null) bind()
            sendMessage(2, 0, 0)
            updateNotification()
        } else {
            AnalyticsLogger.logEvent(this, tag, "onResume", "UpdateService " + settings.isBoostActive)
            // When the service is not running, the current boost-active state is handed to
            // updateService.
            updateService(settings.isBoostActive)
        }

        refreshFloatingWidgetButton()
    }

    override fun onDestroy() {
        // Resets "count" to 0 here as well as in applyDefaultSettings.
        sessionManager.putIntValue("count", 0)
        super.onDestroy()
        if (iapHelper != null) {
            // Exceptions from dispose are printed and swallowed so destruction finishes, and the
            // helper reference is dropped either way.
            try {
                iapHelper?.dispose()
            } catch (e: BillingHelper.BillingException) {
                e.printStackTrace()
            } catch (e: IllegalArgumentException) {
                e.printStackTrace()
            }
        }
        iapHelper = null
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The billing helper gets the result first, and super runs only if a helper exists and
        // declines it. Execution continues past this in every case, so the same result can also
        // reach the request-code handling below.
        if (iapHelper != null && !iapHelper!!.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data)
        } else {
            logError("onActivityResult handled by IAPUtil.")
        }

        // Only OK results that carry data change the ad flag, and a missing "on_back" extra counts
        // as true. The branches below may override it.
        if (resultCode == RESULT_OK && data != null) {
            allowAdsOnBack = data.getBooleanExtra("on_back", true)
        }

        logError("onActivityResult : requestCode = $requestCode")

        // Code 101 comes from the notification-listener prompt. The options screen's code 11 has
        // no branch, so only the extra above affects it.
        when (requestCode) {
            // Back from the notification listener settings
            101 -> {
                allowAdsOnBack = true
                if (CommonFunctions.isNotificationListenerEnabled(this)) {
                    CommonFunctions.checkPermissions(this)
                } else {
                    // The prompt has already cleared "show_permission" by now, so this call
                    // returns at once.
                    showNotificationPermissionPrompt()
                }
            }
            102 -> {
                allowAdsOnBack = true
                CommonFunctions.checkPermissions(this)
            }
            // Allows an interstitial on the next onStart. The widget is enabled only when both
            // overlay and accessibility access are granted; otherwise the permission check runs
            // again.
            103 -> {
                allowAdsOnBack = false
                if (CommonFunctions.canDrawOverlays(this) && CommonFunctions.isAccessibilityServiceEnabled(this)) {
                    sessionManager.putBooleanValue("floating_widget_state", true)
                    if (!isFinishing && floatingWidgetIcon != null) {
                        floatingWidgetIcon!!.background = ContextCompat.getDrawable(this, R.drawable.bg_circle_gradient)
                    }
                    // The widget service is started directly only below API 26 (O).
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                        startService(Intent(this, FloatingWidgetService::class.java))
                    }
                } else {
                    CommonFunctions.checkPermissions(this)
                }
            }
        }
    }

    /**
     * Handles only the two volume keys; any other key goes to super. If "volume_state" is false,
     * the advanced fragment's volume label is clicked first. The system volume panel appears only
     * while the basic fragment reports it was not resumed; for example, pressing volume up while
     * it reports resumed passes flags 0, so no panel shows.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        when (keyCode) {
            KeyEvent.KEYCODE_VOLUME_UP -> {
                if (!sessionManager.getBooleanValue("volume_state")) {
                    if (advancedFragment.volumeOnLabel != null) advancedFragment.volumeOnLabel!!.performClick()
                }
                audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE,
                    if (!basicFragment.wasResumed()) AudioManager.FLAG_SHOW_UI else 0)
            }
            KeyEvent.KEYCODE_VOLUME_DOWN -> {
                if (!sessionManager.getBooleanValue("volume_state")) {
                    if (advancedFragment.volumeOnLabel != null) advancedFragment.volumeOnLabel!!.performClick()
                }
                audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER,
                    if (!basicFragment.wasResumed()) AudioManager.FLAG_SHOW_UI else 0)
            }
            else -> return super.onKeyDown(keyCode, event)
        }

        // Both volume branches reach these sync steps. Returning true consumes the key, so the
        // system does not change the volume a second time.
        CommonFunctions.dialogShowing = true
        basicFragment.syncVolumeFromSystem()
        BoostEvents.notifyChanged(advancedFragment)
        return true
    }

    // ---------------------------------------------------------------
    // Service binding
    // ---------------------------------------------------------------
    override fun onServiceConnected(componentName: ComponentName?, iBinder: IBinder?) {
        logError("connected")
        // Wraps the binder so the service can be sent messages; sendMessage relies on this field.
        messenger = Messenger(iBinder)
    }

    override fun onServiceDisconnected(componentName: ComponentName?) {
        logError("disconnected")
        messenger = null
    }

    // ---------------------------------------------------------------
    // UI actions
    // ---------------------------------------------------------------

    fun optionsClick(view: View) {
        // Request code 11 matches no branch in onActivityResult.
        startActivityForResult(Intent(this@MainActivity, SettingActivity::class.java), 11)
    }

    fun fabContactSupport(view: View) {
        Intercom.client().displayConversationsList()
    }

    fun changeAppStyle(view: View) {
        val transaction = supportFragmentManager.beginTransaction()
        // The hidden fragment decides which way to switch, and each switch shows an interstitial.
        // If neither fragment is hidden, the method returns without committing and without an ad.
        if (basicFragment.isHidden) {
            googleAds.showInterstitialAd(false, false)
            sessionManager.putBooleanValue("is_basic", true)
            appStyleButton?.text = resources.getString(R.string.advance)
            transaction.show(basicFragment)
            transaction.hide(advancedFragment)
        } else if (advancedFragment.isHidden) {
            googleAds.showInterstitialAd(false, false)
            sessionManager.putBooleanValue("is_basic", false)
            appStyleButton?.text = resources.getString(R.string.basic)
            transaction.hide(basicFragment)
            transaction.show(advancedFragment)
        } else {
            return
        }
        transaction.commit()
    }

    fun floatingWidgetSwitch(view: View) {
        if (CommonFunctions.canDrawOverlays(this) && CommonFunctions.isAccessibilityServiceEnabled(this)) {
            // An unset flag reads as true, so the first tap turns the widget off. For example, an
            // unset key reads true, isOn becomes false, false is saved and the icon turns grey.
            val isOn = !sessionManager.getBooleanValue("floating_widget_state", true)
            sessionManager.putBooleanValue("floating_widget_state", isOn)
            if (!isFinishing && floatingWidgetIcon != null) {
                floatingWidgetIcon!!.background = if (isOn)
                    ContextCompat.getDrawable(this, R.drawable.bg_circle_gradient)
                else
                    ContextCompat.getDrawable(this, R.drawable.bg_circle_grey)
            }
        } else {
            // Without overlay and accessibility access, the stored state stays as it is and the
            // permission check runs instead.
            CommonFunctions.checkPermissions(this)
        }
    }

    fun closeTip(view: View) {
        findViewById<ScrollView>(R.id.sv_tip).visibility = View.GONE
    }

    // ---------------------------------------------------------------
    // Private helpers
    // ---------------------------------------------------------------

    private fun initServices() {
        // Volume keys that this screen does not consume adjust the music stream.
        volumeControlStream = AudioManager.STREAM_MUSIC
        audioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager
        audioService = getSystemService(Context.MEDIA_SESSION_SERVICE) as MediaSessionManager
        sessionManager = SessionManager.getSessionManager(this)
        googleAds = InterstitialAdManager.getInstance(this, sessionManager)
        googleAds.showInterstitialAd(false, true)
        googleAds.showSecondInterstitialAd(false, true, null)
        settings = AudioEffectController.Companion!!.getInstance()
        settings.initEffects(true)
        systemVol = VolumeController.Companion!!.getInstance(audioManager, sessionManager)
        systemBoost = BoostController.Companion!!.getInstance(settings, sessionManager)
        // Set to true here and again after every volume-key press in onKeyDown.
        CommonFunctions.dialogShowing = true
        dateFormat = SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.US)

        // Only failures are logged; a successful result is not read.
        FirebaseInstanceId.getInstance().instanceId.addOnCompleteListener(InstanceIdFailureLogger)
    }

    private fun applyDefaultSettings() {
        // "volume_state", "eq_state" and "count" are reset on every launch. The two string
        // settings are written only when the stored value is empty, so user values persist.
        sessionManager.putBooleanValue("volume_state", true)
        sessionManager.putIntValue("count", 0)
        if (sessionManager.getStringValue("maximumBoost2") == "")
            sessionManager.putStringValue("maximumBoost2", "100")
        if (sessionManager.getStringValue("notification") == "")
            sessionManager.putStringValue("notification", "1")
        if (sessionManager.getBooleanValue("premiumpass")) {
            PremiumManager.enablePremiumPass(this, "1")
        }
        // Raised only after the defaults above have been written.
        CommonFunctions.sessionReady = true
        sessionManager.putBooleanValue("eq_state", true)
    }

    private fun bindViews() {
        adView = findViewById(R.id.adView)
        appStyleButton = findViewById(R.id.bt_app_style)
        contactSupportIcon = findViewById(R.id.iv_contact_support)
        floatingWidgetIcon = findViewById(R.id.iv_floating_widget)
        optionsIcon = findViewById(R.id.iv_options)
        // Hides the widget icon below API 22, and showTutorial then skips the widget step because
        // it checks for VISIBLE.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1) {
            if (floatingWidgetIcon != null) floatingWidgetIcon!!.visibility = View.GONE
        }
    }

    private fun loadVersionCode() {
        val info = packageManager.getPackageInfo(packageName, 0)
        // From API 28 the long version code is narrowed with toInt, which keeps only its low 32
        // bits; older versions read the int field.
        versionCode = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
            info.longVersionCode.toInt()
        else
            info.versionCode
    }

    private fun refreshFloatingWidgetButton() {
        logError("updateFloatingServiceButton")
        // The icon is highlighted only when overlay access, accessibility access and the stored
        // state are all true; the stored state defaults to true.
        val isOn = CommonFunctions.canDrawOverlays(this) &&
                CommonFunctions.isAccessibilityServiceEnabled(this) &&
                sessionManager.getBooleanValue("floating_widget_state", true)
        if (!isFinishing && floatingWidgetIcon != null) {
            floatingWidgetIcon!!.background = if (isOn)
                ContextCompat.getDrawable(this, R.drawable.bg_circle_gradient)
            else
                ContextCompat.getDrawable(this, R.drawable.bg_circle_grey)
        }
    }

    @SuppressLint("InlinedApi")
    private fun showNotificationPermissionPrompt() {
        // "show_permission" defaults to true and is set to false on every path past this guard, so
        // the dialog or check runs at most once per install.
        if (!sessionManager.getBooleanValue("show_permission", true)) return
        if (!CommonFunctions.isNotificationListenerEnabled(this)) {
            val msg = resources.getString(R.string.pm_notification)
            // A positive answer opens the listener settings with code 101, which onActivityResult
            // handles. A negative answer goes straight to the permission check.
            CommonFunctions.showConfirmDialog(this, msg) { positive ->
                if (positive) {
                    startActivityForResult(
                        Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS),
                        101
                    )
                } else {
                    CommonFunctions.checkPermissions(this)
                }
            }
        } else {
            CommonFunctions.checkPermissions(this)
        }
        sessionManager.putBooleanValue("show_permission", false)
    }

    private fun showTutorial() {
        val config = ShowcaseConfig()
        // Delay in milliseconds, applied to each step of the sequence through this config.
        config.setDelay(200L)

        showcaseSequence = MaterialShowcaseSequence(this, "SHOWCASE_ID_22")
        showcaseSequence!!.setConfig(config)

        val builder = MaterialShowcaseView.Builder(this)
            .setTarget(appStyleButton)
            .setDismissText(getString(R.string.next))
            .setContentText(getString(R.string.um_basic_advance))
            .setShape(RectangleShape(appStyleButton!!.width, appStyleButton!!.height))
        showcaseSequence!!.addSequenceItem(builder.build())

        // Adds the second step only when the widget icon is visible, so below API 22 the sequence
        // has one step.
        if (floatingWidgetIcon!!.visibility == View.VISIBLE) {
            showcaseSequence!!.addSequenceItem(floatingWidgetIcon,
                getString(R.string.um_floating_widget), getString(R.string.next))
        }
    }

    /**
     * Writes to logcat at error level and adds a line to the Crashlytics log. The throwable goes
     * only to logcat.
     */
    fun logError(msg: String, throwable: Throwable? = null) {
        Log.e("MainActivity", msg, throwable)
        val crashlytics = FirebaseCrashlytics.getInstance()
        crashlytics.log("E/MainActivity: $msg")
    }

    // ---------------------------------------------------------------
    // Listeners
    // ---------------------------------------------------------------

    private object InstanceIdFailureLogger : OnCompleteListener<InstanceIdResult> {
        override fun onComplete(task: Task<InstanceIdResult>) {
            // Successful completions are ignored; failures are logged at warning level with the
            // task's exception.
            if (!task.isSuccessful) Log.w("TAG", "getInstanceId failed", task.exception)
        }
    }

    private object EmptyAdInitListener : com.google.android.gms.ads.initialization.OnInitializationCompleteListener {
        /**
         * The initialization status is not used.
         */
        override fun onInitializationComplete(status: com.google.android.gms.ads.initialization.InitializationStatus) {}
    }
}
