/*
 * Holds MainActivity's controls for starting, binding, messaging and stopping SpeakerBoostService,
 * and for showing the app's status notification. restartService starts the service and then binds
 * to it, and the activity's messenger is used by sendMessage until stopService unbinds and clears
 * it. updateService is the entry point that restarts or stops the service by a flag and then
 * refreshes the notification. The notification shares id 8 and its channel id with the service's
 * foreground notification, so posting it here replaces the service's notification content.
 */
@file:JvmName("ServiceControl")

package evbetra.app.speakerlouder90.control

import android.app.ActivityManager
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Message
import evbetra.app.speakerlouder90.Options
import evbetra.app.speakerlouder90.R
import evbetra.app.speakerlouder90.activities.MainActivity
import evbetra.app.speakerlouder90.service.SpeakerBoostService
import evbetra.app.speakerlouder90.utils.AnalyticsLogger

/**
 * Private alias for the activity's tag, used as the source name in every analytics event below.
 */
private val MainActivity.TAG get() = tag

/**
 * Code 2 makes the service's handler reload saved settings and reapply the boost; it is dropped if
 * the activity is not bound yet.
 */
fun MainActivity.reloadSettings() {
    sendMessage(2, 0, 0)
}

/**
 * Matches by substring of the class name, so any running service whose class name contains that
 * text counts.
 */
fun MainActivity.isMyServiceRunning(): Boolean {
    val manager = getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
    if (manager != null) {
        for (service in manager.getRunningServices(Integer.MAX_VALUE)) {
            if (service.service.className.contains("SpeakerBoostService")) {
                AnalyticsLogger.logEvent(this, TAG, "isMyServiceRunning", "true")
                return true
            }
        }
    }
    AnalyticsLogger.logEvent(this, TAG, "isMyServiceRunning", "false")
    return false
}

/**
 * Below Android O the old instance is stopped and unbound first; on O and later the running
 * service is started again without a stop.
 */
fun MainActivity.restartService() {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
        AnalyticsLogger.logEvent(this, TAG, "restartService", "stopService")
        stopService()
    }
    logError( "starting service")
    // Start failures are logged and swallowed, so bind() below still runs either way.
    try {
        val msgIntent = Intent(this, SpeakerBoostService::class.java)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            AnalyticsLogger.logEvent(this, TAG, "restartService", "startForegroundService")
            startForegroundService(msgIntent)
        } else {
            AnalyticsLogger.logEvent(this, TAG, "restartService", "startService")
            startService(msgIntent)
        }
    } catch (e: Exception) {
        logError( "restartService", e)
    }

    bind()
}

/**
 * Flags 0 omit BIND_AUTO_CREATE, so the connection only completes once the started service exists.
 * The activity itself acts as the ServiceConnection.
 */
fun MainActivity.bind() {
    AnalyticsLogger.logEvent(this, TAG, "bind", "")
    bindService(Intent(this, SpeakerBoostService::class.java), this@bind, 0)
}

fun MainActivity.sendMessage(what: Int, arg1: Int, arg2: Int) {
    logError( "message $messenger $what $arg1 $arg2")
    AnalyticsLogger.logEvent(this, TAG, "sendMessage","Messenger $messenger")
    // With no connected messenger this sends nothing and raises no error.
    messenger?.send(Message.obtain(null, what, arg1, arg2))
}

fun MainActivity.stopService() {
    try {
        // Unbinds only while connected, and clears messenger so later sendMessage calls are no-ops
        // until the service reconnects.
        if (messenger != null) {
            AnalyticsLogger.logEvent(this, TAG, "stopService", "unbindService")
            unbindService(this@stopService)
            messenger = null
        }
        AnalyticsLogger.logEvent(this, TAG, "stopService", "")
        // Resolves to Context.stopService(Intent), not to this extension, because of the Intent
        // argument.
        stopService(Intent(this, SpeakerBoostService::class.java))
    } catch (e: Exception) {
        logError( "stopService", e)
    }

}

fun MainActivity.updateService(restart: Boolean) {
    if (restart) {
        AnalyticsLogger.logEvent(this, TAG, "updateService", "restartService")
        restartService()
    } else {
        AnalyticsLogger.logEvent(this, TAG, "updateService", "stopService")
        stopService()
    }
    updateNotification()
}

// показать/спрятать уведомление
fun MainActivity.updateNotification() {
    val notificationMode = Options.getNotificationMode(sessionManager)
    val mNotificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    // mode 1 hides the notification while the boost is off; every other case shows it
    if (notificationMode != 1 || settings.isBoostActive()) {
        val notifyIntent = Intent(this, MainActivity::class.java)

        notifyIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
        val int = PendingIntent.getActivity(this, 0, notifyIntent, 0)

        val icon = if (settings.isBoostActive())
            R.drawable.ic_equalizer_on
        else
            R.drawable.ic_equalizer_off

        val builder: Notification.Builder
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            val channelId = createNotificationChannel(mNotificationManager)

            builder = Notification.Builder(this, channelId)
                .setContentTitle(getString(R.string.app_name))

        } else {
            builder = Notification.Builder(this)
                .setContentTitle(getString(R.string.app_name))
        }

        val notification = builder.setSmallIcon(icon)
            .setContentIntent(int).setAutoCancel(true).build()

        // Id 8 is the service's foreground notification id, so this replaces the content of that
        // notification.
        mNotificationManager.notify(8, notification)
    } else {
        // Removes every notification this app has posted, not only id 8.
        mNotificationManager.cancelAll()
    }
}

private fun Context.createNotificationChannel(mNotificationManager: NotificationManager): String {
    val channelName = "Volume booster channel"
    val description = "Volume booster loudness increasing"
    // Same channel id as the service's, so both paths share one channel. Re-creating an existing
    // channel does not change its importance.
    val channelId = "my_channel_01"

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        val channel = NotificationChannel(
            channelId, channelName,
            NotificationManager.IMPORTANCE_LOW
        )
        channel.description = description
        channel.enableLights(true)
        channel.lightColor = getColor(R.color.colorPrimary)
        channel.enableVibration(true)
        channel.vibrationPattern = longArrayOf(100, 200, 300, 400, 500, 400, 300, 200, 400)
        mNotificationManager.createNotificationChannel(channel)
    }

    return channelId
}
