/*
 * An accessibility service that tracks which app's window comes to the front and adds or removes
 * one overlay view for it. The widget is inflated once in onCreate. Each window-state event
 * records the foreground package and re-evaluates the conditions, showing or hiding the overlay.
 * Tapping the widget opens MainActivity. Its close button excludes the last recorded package and
 * removes the overlay, and onDestroy removes it as well.
 */
package evbetra.app.speakerlouder90.service

import android.accessibilityservice.AccessibilityService
import android.content.Intent
import android.graphics.PixelFormat
import android.os.Build
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.view.accessibility.AccessibilityEvent
import evbetra.app.speakerlouder90.R
import evbetra.app.speakerlouder90.activities.MainActivity
import evbetra.app.speakerlouder90.models.InstalledApp
import evbetra.app.speakerlouder90.utils.CommonFunctions
import evbetra.app.speakerlouder90.utils.SessionManager

/**
 * Shows the floating widget over the app in front while "floating_widget_state" is on, overlays
 * are allowed and CommonFunctions.isPackageEnabled lets that app have it.
 */
class FloatingWidgetService : AccessibilityService() {

    private lateinit var sessionManager: SessionManager
    private lateinit var windowManager: WindowManager
    private lateinit var widget: View
    /**
     * Set on every window-state event; the close button excludes whatever package this holds at
     * the time.
     */
    private var foregroundPackage = ""

    override fun onCreate() {
        super.onCreate()
        sessionManager = SessionManager.getSessionManager(this)
        windowManager = getSystemService(WINDOW_SERVICE) as WindowManager
        // Inflated without a parent; its layout parameters come from showWidget when it is added.
        widget = LayoutInflater.from(this).inflate(R.layout.layout_floating_widget, null)
        widget.findViewById<View>(R.id.iv_widget).setOnClickListener {
            // The new-task flag is needed because the activity is started from a service context,
            // not an activity.
            startActivity(Intent(this, MainActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        }
        widget.findViewById<View>(R.id.iv_widget_close).setOnClickListener {
            // Adds the app that was last in front, so the next checks for that package fail and
            // the widget stays hidden there.
            CommonFunctions.addToExcludeList(sessionManager, foregroundPackage)
            hideWidget()
        }
    }

    override fun onAccessibilityEvent(event: AccessibilityEvent?) {
        // Other event types, or events without a package, leave the widget as it is.
        if (event?.eventType != AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED || event.packageName == null) return
        foregroundPackage = event.packageName.toString()
        // The app's own screens never get the widget. floating_widget_state counts as on when
        // unset, and any failing check hides the widget.
        if (foregroundPackage != packageName
            && sessionManager.getBooleanValue("floating_widget_state", true)
            && CommonFunctions.canDrawOverlays(this)
            && CommonFunctions.isPackageEnabled(foregroundPackage,
                sessionManager.getObjectList("exclude_list", InstalledApp::class.java) as ArrayList<InstalledApp>,
                sessionManager.getStringValue("remote_config_apps_list"))
        ) showWidget() else hideWidget()
    }

    /**
     * Nothing runs that could be interrupted.
     */
    override fun onInterrupt() {}

    override fun onDestroy() {
        // Removed before the service goes, so the window manager keeps no view of a destroyed
        // service.
        hideWidget()
        super.onDestroy()
    }

    // The widget's parent is set while it is added to the window manager.
    private fun showWidget() {
        // Guards against adding the same view a second time, which the window manager does not
        // allow.
        if (widget.parent != null) return
        // From Android O, overlays from other apps must use the application-overlay type; earlier
        // releases use the phone type.
        val type = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
        else
            WindowManager.LayoutParams.TYPE_PHONE
        val params = WindowManager.LayoutParams(
            WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
            type, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT
        )
        // Placed at the right edge, vertically centred.
        params.gravity = Gravity.END or Gravity.CENTER_VERTICAL
        windowManager.addView(widget, params)
    }

    private fun hideWidget() {
        // Removes only an attached view, so repeated calls do nothing.
        if (widget.parent != null) windowManager.removeView(widget)
    }
}
