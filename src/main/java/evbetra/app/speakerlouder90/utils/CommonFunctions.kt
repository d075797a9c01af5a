/*
 * Collects app-wide helpers: permission checks that lead into confirmation dialogs, per-package
 * enable decisions, and ad and premium bookkeeping kept in SessionManager preferences.
 * checkPermissions picks which system setting to ask for and hands the matching callback to
 * showConfirmDialog. That dialog's button listeners then forward true or false to the callback.
 * addToExcludeList writes entries under the "exclude_list" key in the form isPackageEnabled checks
 * first, and that check falls back to a remote JSON list. updateClickCount and checkPremiumPass
 * read and rewrite counter and flag keys in place.
 */
package evbetra.app.speakerlouder90.utils

import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.content.ComponentName
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.crashlytics.FirebaseCrashlytics
import evbetra.app.speakerlouder90.R
import evbetra.app.speakerlouder90.models.InstalledApp
import evbetra.app.speakerlouder90.service.FloatingWidgetService
import org.json.JSONObject
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

object CommonFunctions {
    var sessionReady: Boolean = false


    var dialogShowing: Boolean = false

    fun addToExcludeList(mSessionManager: SessionManager, mPackageName: String) {
        // A missing key yields an empty list. Every matching entry is updated, not just the first,
        // and the whole list is then rewritten under the same key.
        val list = mSessionManager.getObjectList("exclude_list", InstalledApp::class.java) as? ArrayList<InstalledApp> ?: ArrayList()
        var found = false
        for (item in list) {
            item.apply {
                if (this.packageName == mPackageName) {
                    state = false;
                    isUserEdited = true;
                    found = true;
                }
            }
        }
        // A new InstalledApp for the package is appended only when no stored entry has it, so
        // repeated calls never add duplicates.
        if (!found) {
            list.add(InstalledApp("", mPackageName, false, true));
        }
        mSessionManager.putObjectList("exclude_list", list as ArrayList<Any>);
    }

    /**
     * The listener receives true from OK and false from Cancel. When cancellable is false, the
     * dialog can only close through one of those buttons.
     */
    fun showConfirmDialog(context: Context, message: String? = "", title: String = "", cancellable: Boolean = false, listener: ((Boolean) -> Unit)? = null) {
        val builder = AlertDialog.Builder(context)
        builder.setIcon(ContextCompat.getDrawable(context, R.drawable.ic_contact))
            .setTitle(title)
            .setMessage(message)
            .setCancelable(cancellable)
            .setPositiveButton(context.getString(R.string.ok), PositiveClickListener(listener))
            .setNegativeButton(context.getString(R.string.cancel), NegativeClickListener(listener))
        builder.create().show()
    }

    @SuppressLint("InlinedApi")
    fun checkPermissions(context: Activity) {


        // Below API 22, no permission is requested and no dialog appears.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1)
            return
        var message: String;
        var yesClickListener: (Boolean) -> Unit
        // Overlay permission is asked for first, and accessibility only once overlays are allowed.
        // So at most one dialog shows per call, and a later call reaches the second step.
        if (!canDrawOverlays(context)) {
            message = context.getString(R.string.pm_overlay)
            yesClickListener = OverlayPermissionCallback(context)
        } else {

            // When both are granted, the method returns without showing a dialog.
            if (isAccessibilityServiceEnabled(context))
                return;
            message = context.getString(R.string.pm_accessibility)
            yesClickListener = AccessibilityPermissionCallback(context)
        }
        showConfirmDialog(context, message, "", false, listener = yesClickListener)
    }

    @JvmStatic
    fun updateClickCount(context: Context, sessionManager: SessionManager?, googleAds: InterstitialAdManager) {
            // The caller must pass a non-null sessionManager, or this throws. Each call counts one
            // click: the third shows the second interstitial and the count resets to 0.
            val clickCountCal = sessionManager!!.getIntValue("click_count", 0) + 1
            logError("clickCountCal : $clickCountCal")
            if (clickCountCal >= 3) {
                googleAds.showSecondInterstitialAd()
                sessionManager.putIntValue("click_count", 0)
            } else {
                sessionManager.putIntValue("click_count", clickCountCal)
            }


    }

    fun isAccessibilityServiceEnabled(context: Context): Boolean {
        var enabled = false
        try {
            val settingValue = Settings.Secure.getString(context.contentResolver, Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES)
            if (settingValue != null) {
                // The setting is a colon-separated list of package/class entries, and a plain
                // substring test looks for this app's FloatingWidgetService entry in it.
                val serviceString = context.packageName + "/" + FloatingWidgetService::class.java.canonicalName
                if (settingValue.contains(serviceString))
                    enabled = true
            }
        } catch (e: Settings.SettingNotFoundException) {
        }
        // Returns false when the setting is absent or the lookup throws SettingNotFoundException.
        return enabled
    }

    /**
     * Expects JSON shaped like {"list":[{"package_name":...,"enable_state":...}]}, and the first
     * item whose package_name matches decides. Empty input, a missing "list" key or no match gives
     * false. Malformed JSON, or a scanned item missing either field, throws JSONException to the
     * caller.
     */
    private fun isEnabledInRemoteList(packageName: String, firebaseList: String): Boolean {
        if (firebaseList.isNotEmpty()) {
            val jsonData = JSONObject(firebaseList)
            if (jsonData.has("list")) {
                val dataArray = jsonData.getJSONArray("list")
                val length = dataArray.length()
                for (i in 0 until length) {
                    val objData = dataArray.getJSONObject(i)
                    if (objData.getString("package_name").equals(packageName)) {
                        return objData.getBoolean("enable_state")
                    }
                }
            }
        }

        return false
    }

    /**
     * Logs to logcat under the tag CommonFunc and also records the message as a Crashlytics log
     * line. The throwable goes only to logcat.
     */
    private fun logError(message: String, e: Throwable? = null) {
        Log.e("CommonFunc", message, e)
        FirebaseCrashlytics.getInstance().log("E/CommonFunc: $message")
    }

    /**
     * Reports true to the optional listener before dismissing the dialog.
     */
    internal class PositiveClickListener(private val listener: ((Boolean) -> Unit)?) : DialogInterface.OnClickListener {
        override fun onClick(dialogInterface: DialogInterface, which: Int) {
            if (listener != null)
                listener.invoke(true)
            dialogInterface.dismiss()
        }
    }

    /**
     * Reports false and leaves closing to AlertDialog, which dismisses itself after a button
     * click.
     */
    internal class NegativeClickListener(private val listener: ((Boolean) -> Unit)?) : DialogInterface.OnClickListener {
        override fun onClick(dialogInterface: DialogInterface, which: Int) {
            if (listener != null)
                listener.invoke(false)
        }


    }

    /**
     * Opens the system overlay-permission screen for this package only when the user chose OK.
     * Request code 102 identifies the result in the activity's onActivityResult.
     */
    internal class OverlayPermissionCallback(private val activity: Activity) : (Boolean) -> Unit {
        override fun invoke(yes: Boolean) {
            if (yes) {
                val intent = Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + activity.packageName))
                activity.startActivityForResult(intent, 102)
            }
        }
    }

    /**
     * Opens accessibility settings only on OK, using request code 103 for the activity's result
     * callback.
     */
    internal class AccessibilityPermissionCallback(private val activity: Activity) : (Boolean) -> Unit {
        override fun invoke(yes: Boolean) {
            if (yes) {
                val intent = Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS)

                activity.startActivityForResult(intent, 103)
            }
        }
    }

    /**
     * check if given package is enabled or disabled
     * @param mPackageName: package to check
     * @param sharedPrefList : locally saved list of enabled & disabled apps state
     * @param firebaseList : firebase app-list
     *
     * @return true if package is enabled else false
     */
    fun isPackageEnabled(mPackageName: String, sharedPrefList: ArrayList<InstalledApp>, firebaseList: String): Boolean {
        // A stored entry overrides the remote list only when isUserEdited is set. For example, an
        // entry with state false and isUserEdited false is skipped, and the remote enable_state
        // decides.
        for (app in sharedPrefList)
            if (app.packageName == mPackageName && app.isUserEdited)
                return app.state
        return isEnabledInRemoteList(mPackageName, firebaseList)
    }

    /**
     * Below API 22, listener access counts as granted. Otherwise the setting holds flattened
     * component names joined by ':', and any entry whose package is this app returns true. An
     * empty or missing setting gives false.
     */
    fun isNotificationListenerEnabled(context: Context): Boolean {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1)
            return true
        val flat = Settings.Secure.getString(context.contentResolver, "enabled_notification_listeners")
        if (!TextUtils.isEmpty(flat)) {
            val names = flat.split(":")
            for (name in names) {
                val componentName = ComponentName.unflattenFromString(name)
                if (componentName != null && TextUtils.equals(context.packageName, componentName.packageName))
                    return true
            }
        }
        return false
    }

    fun canDrawOverlays(context: Context): Boolean {
        val canDraw: Boolean
        // Before API 23, overlay permission is granted at install, so no runtime check applies.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            canDraw = true
        else
            canDraw = Settings.canDrawOverlays(context)
        return canDraw
    }


    /**
     * Returns the dialog unshown and non-cancellable, so the caller must show it and later dismiss
     * it.
     */
    fun createLoadingDialog(context: Context, msg: String): androidx.appcompat.app.AlertDialog {
        val inflater: LayoutInflater = LayoutInflater.from(context)
        val view: View = inflater.inflate(R.layout.dialog_data_loading, null)

        view.findViewById<TextView>(R.id.tv_msg).text = msg
        val alertDialog = androidx.appcompat.app.AlertDialog.Builder(context).setView(view).setCancelable(false).create()
        return alertDialog
    }

    fun addDivider(context: Context, recyclerView: RecyclerView) {
        val divider = DividerItemDecoration(context, DividerItemDecoration.VERTICAL)
        val drawable = ContextCompat.getDrawable(context, R.drawable.list_divider)
        // Throws if the list_divider drawable cannot be loaded.
        divider.setDrawable(drawable!!)
        recyclerView.addItemDecoration(divider)
    }

    fun showSupportDialog(activity: Activity) {
        val alertDialogBuilder = AlertDialog.Builder(activity)
        alertDialogBuilder.setIcon(activity.getDrawable(R.drawable.ic_contact))
        alertDialogBuilder.setTitle(activity.getResources().getString(R.string.app_name))
        alertDialogBuilder.setMessage(activity.getResources().getString(R.string.support_msg))
        alertDialogBuilder.setCancelable(true)
        alertDialogBuilder.setPositiveButton(activity.getString(R.string.ok), DismissClickListener)
        alertDialogBuilder.create().show()
    }

    /**
     * Parses the pass start time stored under "currentTime" as MM/dd/yyyy HH:mm:ss and sets the
     * premiumpass and WatchAd flags from how long ago it was. A missing key comes back as an empty
     * string, which fails to parse, so the pass is treated as absent: premium off, ads on.
     */
    fun checkPremiumPass(sessionManager: SessionManager?) {
        var passTime: Date? = null
        var limitTime: Date? = null
        try {
            val sdf = SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.US)
            passTime = sdf.parse(sessionManager?.getStringValue("currentTime") ?: "")
        } catch (e: ParseException) {
            e.printStackTrace()
        }
        if (passTime == null) {
            sessionManager?.putBooleanValue("premiumpass", false)
            sessionManager?.putBooleanValue("WatchAd", true)
        } else {

            val cal = Calendar.getInstance()
            limitTime = cal.time;

            val diffInMillisec = limitTime.time - passTime.time;
            // In milliseconds, minutesInMilli works out to 60,000, hoursInMilli to 3,600,000 and
            // daysInMilli to 86,400,000.
            val secondsInMilli = 60L
            val minutesInMilli = 1000L * secondsInMilli
            val hoursInMilli = secondsInMilli * minutesInMilli
            val daysInMilli = 24 * hoursInMilli
            val diffInDays = diffInMillisec / daysInMilli
            val remainder = diffInMillisec % daysInMilli
            val diffInHours = remainder / hoursInMilli
            val diffInMin = remainder % hoursInMilli / minutesInMilli
            // The pass expires once at least 12 hours have passed. For example, 13h 5m gives
            // diffInMillisec 47,100,000, diffInDays 0 and diffInHours 13, so premium is cleared
            // and pass_type set false. At 11h 59m, diffInHours is 11 and the pass stays active.
            if (diffInDays > 0 || (diffInHours >= 12 && diffInMin >= 0)) {
                sessionManager?.putBooleanValue("WatchAd", true)
                sessionManager?.putBooleanValue("pass_type", false)
                sessionManager?.putBooleanValue("premiumpass", false)
            } else {
                sessionManager?.putBooleanValue("premiumpass", true)
                sessionManager?.putBooleanValue("WatchAd", false)
            }
        }

    }

    /**
     * This stateless listener is a single shared object, so one instance serves every dialog that
     * uses it.
     */
    object DismissClickListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {
            dialog.dismiss()
        }
    }
}
