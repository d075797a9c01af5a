/*
 * Initializes app-wide services when the process starts. It publishes itself through a static
 * field and applies a builder-based configuration. It then starts OneSignal push handling,
 * initializes Intercom with keys from string resources as an unidentified user, and opens the
 * "app_session" session store that the boot receiver and activities also open by that name.
 */
package evbetra.app.speakerlouder90;

import android.app.Application;
import android.util.Log;

import com.onesignal.OneSignal;

import evbetra.app.speakerlouder90.utils.SessionManager;

import io.intercom.android.sdk.Intercom;

public final class LoudlyApp extends Application {

    public static LoudlyApp instance;

    public static final Companion Companion = new Companion();
    // True for the release build type
    private static final boolean isRelease = "release".equals("release");
    public static final class Companion {
        private Companion() {
        }

        public final LoudlyApp getInstance() {
            return LoudlyApp.instance;
        }
    }

    private final void configureSdk() {
        d.a.a.h.a.a_2 configBuilder = d.a.a.h.a.a_2.c();
        configBuilder.b(0);
        // isRelease compares two equal string literals, so this call always receives true.
        configBuilder.d(isRelease);
        configBuilder.e(true);
        configBuilder.a();
    }
    private final void logError(String str, Throwable th) {
        Log.e("LoudlyApp", str, th);
    }

    @Override
    public void onCreate() {
        logError("onCreate", null);
        super.onCreate();
        // Assigned before the SDK calls below, so Companion.getInstance already returns this
        // object while they run.
        instance = this;
        configureSdk();
        OneSignal.Builder oneSignalBuilder = OneSignal.startInit(this);
        oneSignalBuilder.inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification);
        oneSignalBuilder.unsubscribeWhenNotificationsAreDisabled(true);
        oneSignalBuilder.init();
        Intercom.initialize(this, getResources().getString(R.string.intercom_api_key), getResources().getString(R.string.intercom_app_id));
        Intercom.client().registerUnidentifiedUser();
        SessionManager.Companion.getSessionManager(this, "app_session");
    }
}
