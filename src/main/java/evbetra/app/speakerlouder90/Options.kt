package evbetra.app.speakerlouder90

import evbetra.app.speakerlouder90.utils.SessionManager

object Options {
    /**
     * SettingActivity stores "notification" as the index of its choice: "0" during active mode,
     * "1" always. Mode 1 shows the notification only while the boost is on; mode 0 always.
     */
    fun getNotificationMode(sessionManager: SessionManager): Int =
        if (sessionManager.getStringValue("notification") == "0") 1 else 0
}
