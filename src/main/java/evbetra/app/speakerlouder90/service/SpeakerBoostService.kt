/*
 * Runs the audio boost as a foreground service that clients bind to and control by messages.
 * onCreate loads saved settings into the shared AudioEffectController, posts the foreground
 * notification and applies the boost. Bound clients send Message code 2 through the Messenger to
 * reload settings and reapply. The controller and session live in the companion object because the
 * nested handler is not an inner class and cannot reach the instance. onDestroy releases the
 * effects and removes the foreground notification.
 */
package evbetra.app.speakerlouder90.service

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.Message
import android.os.Messenger
import android.util.Log
import com.google.firebase.crashlytics.FirebaseCrashlytics
import evbetra.app.speakerlouder90.R
import evbetra.app.speakerlouder90.activities.MainActivity
import evbetra.app.speakerlouder90.effects.AudioEffectController
import evbetra.app.speakerlouder90.utils.AnalyticsLogger
import evbetra.app.speakerlouder90.utils.SessionManager

class SpeakerBoostService : Service() {

    /**
     * Created once in the constructor, so every bind returns the same binder and the same
     * main-looper handler.
     */
    private val messenger: Messenger

    init {
        messenger = Messenger(IncomingHandler())
    }

    /**
     * Must run before applyBoost or the handler reads settings; lateinit fields throw if they are
     * read before this assigns them.
     */
    private fun initializeSettings() {
        logError( "initUtils")
        // инициализация сессии и настроечного класса
        sessionManager = SessionManager.getSessionManager(this, "app_session")
        settings = AudioEffectController.Companion!!.getInstance()
        settings.initEffects(true)
        settings.loadSettings(sessionManager)
    }

    /**
     * Despite the name it also logs routine lifecycle steps, each both to logcat at error level
     * and as a Crashlytics breadcrumb.
     */
    private fun logError(message: String, e:Throwable? = null) {
        Log.e(this::class.java.simpleName, message, e)
        FirebaseCrashlytics.getInstance().log("E/${this::class.java.simpleName}: $message")
    }

    private fun ensureNotificationChannel() :String {
        val channelId: String
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val mNotificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

            val channelName = "Volume booster channel"
            val description = "Volume booster loudness increasing"
            channelId = "my_channel_01"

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
        } else {
            // Below Android O channels do not exist; the id is returned only to keep the
            // signature, and the pre-O builder ignores it.
            channelId = "my_channel_01"
        }
        return channelId
    }

    private fun startForegroundNotification() {
        logError("startServiceContent")
        val notifyIntent = Intent(this, MainActivity::class.java)
        notifyIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)

        val int = PendingIntent.getActivity(this, 0, notifyIntent, 0)

        try {
            val builder: Notification.Builder
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val channelId = ensureNotificationChannel()

                builder = Notification.Builder(this, channelId)
                    .setContentTitle(getString(R.string.app_name))
                    .setSmallIcon(R.drawable.ic_equalizer_on)
                    .setContentIntent(int)
                    .setAutoCancel(true)

            } else {
                builder = Notification.Builder(this)
                    .setContentTitle(getString(R.string.app_name))
                    .setSmallIcon(R.drawable.ic_equalizer_on)
                    .setContentIntent(int)
                    .setAutoCancel(true)
            }
            // Id 8 is shared with the activity's updateNotification, which may later replace this
            // content. After startForegroundService the platform expects this call soon, which is
            // why it is reached from onCreate.
            startForeground(8, builder.build())
        } catch (e: Exception) {
            // A failed foreground start is only logged, so applyBoost below still runs.
            logError("ex--", e)
        }

        applyBoost()
    }

    override fun onBind(intent: Intent): IBinder? {
        // Clients talk only through this Messenger, and each message lands in IncomingHandler.
        return messenger.binder
    }

    override fun onCreate() {
        logError( "onCreate")

        initializeSettings()
        startForegroundNotification()
    }

    override fun onDestroy() {
        AnalyticsLogger.logEvent(this, "SpeakerBoostService", "onDestroy", "1")
        // Settings are read again from the session just before the effects are released.
        settings.loadSettings(sessionManager)
        logError( "disabling equalizer")
        settings.release()
        logError( "Destroying service")
        // True removes the id 8 notification along with the foreground state.
        stopForeground(true)
        AnalyticsLogger.logEvent(this, "SpeakerBoostService", "onDestroy", "2")
        super.onDestroy()
    }

    /**
     * Code 2, sent after each boost change and on MainActivity's resume, reloads the saved
     * settings and applies them with applyBoost, as startForegroundNotification does.
     */
    private class IncomingHandler : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            // Every code other than 2 goes to the default handling and changes nothing.
            if (msg.what != 2) return super.handleMessage(msg)
            settings.loadSettings(sessionManager)
            applyBoost()
        }
    }

    companion object {
        /**
         * Set in initializeSettings and shared by the service instance and its static handler.
         */
        lateinit var settings: AudioEffectController
        lateinit var sessionManager: SessionManager

        /**
         * Either applies the boost or, with no boost, turns the enhancer off and keeps the
         * equalizer on, depending on the saved state.
         */
        private fun applyBoost() {
            // Reads the state that its callers have just loaded from the session.
            if (settings.isBoostActive()) {
                settings.applyLoudnessBoost()
            } else {
                settings.applyLoudnessBoost(true)
            }
        }
    }
}
