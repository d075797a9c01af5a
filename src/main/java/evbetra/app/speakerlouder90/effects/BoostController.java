/*
 * Turns a boost slider value into the gain level used by AudioEffectController and keeps the raw
 * slider value so it can be read back. Both values are written to SessionManager, and the shared
 * AudioEffectController then reloads its boost settings from there.
 */
package evbetra.app.speakerlouder90.effects;

import android.util.Log;

import evbetra.app.speakerlouder90.utils.SessionManager;

public final class BoostController {

    public static final Companion Companion = new Companion();

    private static BoostController instance;

    public static final class Companion {

        private Companion() {
        }

        public BoostController getInstance(
                AudioEffectController settings,
                SessionManager sessionManager
        ) {
            // The first call fixes the effect controller and the session; arguments passed on
            // later calls are ignored.
            if (instance == null)
                instance = new BoostController(settings, sessionManager);
            return instance;
        }
    }

    private final AudioEffectController audioEffects;
    private final SessionManager session;

    private BoostController(AudioEffectController settings, SessionManager sessionManager) {
        audioEffects = settings;
        this.session = sessionManager;
    }

    private int logError(String msg) {
        return logError(msg, null);
    }

    private int logError(String msg, Exception e) {
        return Log.e(BoostController.class.getSimpleName(), msg, e);
    }

    /**
     * Saves the gain under boost2 and the raw value under boostVAlue, then calls loadSettings,
     * which sets boostLevel back to 0 while booster_state is false. The effect is not touched
     * here; applyLoudnessBoost must run before the new gain is heard.
     */
    public void updateBoost(int boost) {
        logError("UpdateSystemBoost " + boost);
        audioEffects.boostLevel = boostToGain(boost);
        session.putIntValue("boost2", audioEffects.boostLevel);
        session.putIntValue("boostVAlue", boost);
        audioEffects.loadSettings(session);
    }

    public int getSavedBoost() {
        int value = session.getIntValue("boostVAlue", 0);
        logError("Boost Value " + value);
        return value;
    }

    private int boostToGain(int value) {
        // Multiplies by 30 exactly, so 25 gives 750 and 50 gives 1500.
        return value * 1500 / 50;
    }
}
