/*
 * Restores the volume boost when its broadcast arrives. It checks a stored version marker,
 * rebuilds the audio effect state from saved session settings, and starts SpeakerBoostService only
 * if those settings say the boost is active.
 */
package evbetra.app.speakerlouder90;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import evbetra.app.speakerlouder90.effects.AudioEffectController;
import evbetra.app.speakerlouder90.service.SpeakerBoostService;
import evbetra.app.speakerlouder90.utils.AnalyticsLogger;
import evbetra.app.speakerlouder90.utils.SessionManager;

public class OnBootReceiver extends BroadcastReceiver {
    @Override // android.content.BroadcastReceiver
    public void onReceive(Context context, Intent intent) {
        AnalyticsLogger.logEvent(context, "OnBootReceiver", "onReceive", "1");
        SessionManager sessionManager = SessionManager.Companion.getSessionManager(context, "app_session");
        try {
            // Continues only if the stored "warnedLastVersion" equals the installed versionCode; a
            // missing key reads as 0, so with any nonzero versionCode nothing is restored until
            // that key is written.
            if (!(sessionManager.getIntValue("warnedLastVersion", 0) == context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode)) {
                return;
            }
            AudioEffectController audioEffectController = AudioEffectController.Companion.getInstance();
            audioEffectController.initEffects(false);
            // Settings are loaded after initEffects so that isBoostActive below reflects the saved
            // state.
            audioEffectController.loadSettings(sessionManager);
            if (audioEffectController.isBoostActive()) {
                Intent serviceIntent = new Intent(context, SpeakerBoostService.class);
                // From Android O a broadcast receiver has to start the service as a foreground
                // service; the early return keeps startService from also running.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    AnalyticsLogger.logEvent(context, "OnBootReceiver", "startForegroundService", "");
                    context.startForegroundService(serviceIntent);
                    return;
                }
                AnalyticsLogger.logEvent(context, "OnBootReceiver", "startService", "");
                context.startService(serviceIntent);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }
}
