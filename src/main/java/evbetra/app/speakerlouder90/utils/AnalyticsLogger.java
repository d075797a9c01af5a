package evbetra.app.speakerlouder90.utils;

import android.content.Context;
import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

public final class AnalyticsLogger {
    private AnalyticsLogger() {
    }

    /**
     * Records one event, like the files' own logError helpers: to logcat at error level and to the
     * Crashlytics log.
     */
    public static void logEvent(Context context, String tag, String name, String value) {
        String message = name + " : " + value;
        Log.e(tag, message);
        FirebaseCrashlytics.getInstance().log("E/" + tag + ": " + message);
    }
}
