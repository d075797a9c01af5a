package evbetra.app.speakerlouder90.service

import android.service.notification.NotificationListenerService

/**
 * Declared as the app's notification listener: once notification access is granted for it,
 * MediaSessionManager.getActiveSessions accepts it and lists the active media sessions.
 */
class NotificationListener : NotificationListenerService()
