/*
 * Keeps one shared Equalizer and LoudnessEnhancer on audio session 0 and maps stored user settings
 * onto them. initEffects has to run first, because the apply methods and setEffectsEnabled do
 * nothing while the effects are null. loadSettings and loadBandLevels copy the boost level, the
 * shape flag and the band levels from SessionManager into fields. applyLoudnessBoost and
 * applyBands then push those fields into the effects. The stateSynced flag, shared by initEffects,
 * setEffectsEnabled and release, decides whether enabling or disabling reaches the effects at all.
 */
package evbetra.app.speakerlouder90.effects;

import android.media.audiofx.Equalizer;
import android.media.audiofx.LoudnessEnhancer;
import android.util.Log;

import evbetra.app.speakerlouder90.utils.SessionManager;
import kotlin.collections.ArraysKt;
import kotlin.collections.IndexedValue;

import java.util.ArrayList;

/*
class that manages Equalizer and LoudnessEnhancer
* */
public final class AudioEffectController {

    public static final Companion Companion = new Companion();

    private static AudioEffectController instance;

    public static final class Companion {

        private Companion() {
        }

        /**
         * Builds the instance on the first call and returns the same object after that, so every
         * caller shares one pair of effects and one set of fields.
         */
        public AudioEffectController getInstance() {
            if (instance == null)
                instance = new AudioEffectController();
            return instance;
        }
    }


    private Equalizer equalizer;
    private LoudnessEnhancer loudnessEnhancer;

    /**
     * Set by loadSettings from the stored boost2 value, or to 0 while the booster is off;
     * BoostController also writes it directly, and applyLoudnessBoost turns it into millibels.
     */
    public int boostLevel;
    /**
     * The band level limits in millibels, from getBandLevelRange; they stay 0 until initEffects
     * creates the equalizer.
     */
    private short minBandLevel;
    private short maxBandLevel;
    /**
     * Stays 0 until the equalizer exists, so getBandLabels, applyBands and saveDefaultBands loop
     * over nothing before then.
     */
    private short bandCount;

    /**
     * One slot for each of the fixed keys equ_1 to equ_5; on devices with more bands only the
     * first five are ever stored or set.
     */
    private int[] bandLevels = {0, 0, 0, 0, 0};

    /**
     * Chooses the soft curve in applyLoudnessBoost; it is loaded from the shape preference, which
     * defaults to true.
     */
    private boolean shapeEnabled = true;


    /**
     * While true, setEffectsEnabled leaves both effects alone; initEffects clears it after
     * creating an effect, and release sets it again.
     */
    private boolean stateSynced = true;

    private AudioEffectController() {
    }

    /**
     * Builds one label per band from its center frequency, which the equalizer reports in
     * milliHertz. Below 1000 Hz the whole-Hz value is used, so 60000 gives 60Hz. From 1000 Hz up
     * the label switches to kHz and drops the fraction only when it is zero, so 14000000 gives
     * 14KHz and 3600000 gives 3.6KHz. With no equalizer the list is empty; if a call throws, it
     * holds the labels made so far.
     */
    public ArrayList<String> getBandLabels() {

        ArrayList<String> bandLabels = new ArrayList<>();
        try {
            Equalizer eq = equalizer;
            if (eq != null) {
                for (int band = 0; band < bandCount; band++) {
                    String freqTitle;
                    float frequencyHeader = eq.getCenterFreq((short) band) / 1000f;
                    if (String.valueOf((int) frequencyHeader).length() > 3) {
                        freqTitle = frequencyHeader / 1000f % 1 == 0f
                                ? (int) (frequencyHeader / 1000f) + "KHz"
                                : frequencyHeader / 1000f + "KHz";
                    } else {
                        freqTitle = (int) frequencyHeader + "Hz";
                    }
                    bandLabels.add(freqTitle);
                }
            }
        } catch (RuntimeException e) {
            logError("setEqualizer Exception", e);


        }

        return bandLabels;
    }

    /**
     * Returns the live array, not a copy, so any change a caller makes is what applyBands sends
     * next.
     */
    public int[] getBandLevels() {
        return bandLevels;
    }

    public short getMaxBandLevel() {
        return maxBandLevel;
    }

    public short getMinBandLevel() {
        return minBandLevel;
    }

    public boolean isBoostActive() {
        return boostLevel > 0;
    }

    private int logError(String msg) {
        return logError(msg, null);
    }

    /**
     * Every message in this class goes out at error level, progress notes included, tagged with
     * the class name and this instance's hash code.
     */
    private int logError(String msg, Exception e) {
        return Log.e(AudioEffectController.class.getSimpleName() + " " + this.hashCode(), msg, e);
    }

    //creates and enables equalizer and booster if they are not created yet
    public void initEffects(boolean boosterState) {
        // Nothing is created while the booster is off, and nothing is recreated while either
        // effect still exists, so release must null both before a new pair can be made.
        if (boosterState) {
            if (loudnessEnhancer == null && equalizer == null) {
                try {
                    logError("Trying LoudnessEnhancer");

                    // Session 0 attaches the enhancer to the global output mix rather than to a
                    // single player.
                    loudnessEnhancer =
                            new LoudnessEnhancer(
                                    0
                            );
                    if (loudnessEnhancer != null && !loudnessEnhancer.getEnabled()) {
                        if (loudnessEnhancer != null)
                            loudnessEnhancer.setEnabled(true);
                    }
                    stateSynced = false;
                    logError("LE set", null);
                } catch (Exception e) {
                    // A failed enhancer leaves its field null but does not stop the equalizer
                    // attempt below.
                    logError("LoudnessEnhancer Exception " + e);
                    loudnessEnhancer = null;
                }

                try {
                    equalizer =
                            new Equalizer(87654325, 0);
                    if (equalizer != null && !equalizer.getEnabled()) {
                        if (equalizer != null)
                            equalizer.setEnabled(true);
                    }


                    // The band count and level range are cached here for getBandLabels, applyBands
                    // and the level getters; release does not reset them.
                    bandCount = equalizer.getNumberOfBands();
                    logError("Set up equalizer, have " + bandCount + " bands");
                    minBandLevel = equalizer.getBandLevelRange()[0];
                    maxBandLevel = equalizer.getBandLevelRange()[1];
                    logError("range " + minBandLevel + " " + maxBandLevel);

                    // Clearing the flag lets later setEffectsEnabled calls switch the new
                    // equalizer on or off.
                    stateSynced = false;
                } catch (Exception e) {
                    logError("Eq Exception ", e);
                    equalizer = null;
                }

            }
        }
    }

    //clean everything aka destroy loudness and eq
    public void release() {
        // Disables both effects first, which only takes effect while stateSynced is false, then
        // frees each one. Setting stateSynced back to true makes setEffectsEnabled do nothing
        // until initEffects runs again.
        setEffectsEnabled(false);
        if (loudnessEnhancer != null) {
            logError("Destroying le");
            if (loudnessEnhancer != null)
                loudnessEnhancer.release();
            stateSynced = true;
            loudnessEnhancer = null;
        }

        if (equalizer != null) {
            logError("Destroying equalizer");
            if (equalizer != null)
                equalizer.release();
            stateSynced = true;
            equalizer = null;
        }
    }

    //load boost and shape settings
    public void loadSettings(SessionManager pref) {
        // A stored boost counts only while booster_state is true; otherwise boostLevel becomes 0
        // and isBoostActive returns false.
        boostLevel = pref.getBooleanValue("booster_state", false)
                ? pref.getIntValue("boost2", 0)
                : 0;

        shapeEnabled = pref.getBooleanValue("shape", true);
        logError("BoostValue -> " + boostLevel + " Shape " + shapeEnabled);
    }

    //load equalizer band levels from the session, saving the defaults first if missing
    public void loadBandLevels(SessionManager sessionManager) {

        // The first time, the current device levels are saved as both defaults and equ_ values.
        // With no equalizer, bandCount is 0, nothing is saved and all levels load as 0.
        if (!sessionManager.contains("default_eq_1")) {
            saveDefaultBands(sessionManager);
        }
        // The five keys are read whatever bandCount is, and a missing key gives 0.
        bandLevels[0] = sessionManager.getIntValue("equ_1", 0);
        bandLevels[1] = sessionManager.getIntValue("equ_2", 0);

        bandLevels[2] = sessionManager.getIntValue("equ_3", 0);

        bandLevels[3] = sessionManager.getIntValue("equ_4", 0);
        bandLevels[4] = sessionManager.getIntValue("equ_5", 0);

    }

    /**
     * Enables both effects again, then writes each stored level to its band and skips slots past
     * the device's band count: with bandCount 3, bandLevels[3] and bandLevels[4] are ignored. Only
     * UnsupportedOperationException is caught, and it leaves the equalizer disabled; other runtime
     * exceptions reach the caller.
     */
    public void applyBands() {
        try {
            if (equalizer != null && !equalizer.getEnabled()) {
                if (equalizer != null)
                    equalizer.setEnabled(true);
            }
            if (loudnessEnhancer != null && !loudnessEnhancer.getEnabled()) {
                if (loudnessEnhancer != null)
                    loudnessEnhancer.setEnabled(true);
            }
            for (IndexedValue<Integer> it : ArraysKt.withIndex(bandLevels)) {
                if (it.getIndex() < bandCount) {
                    if (equalizer != null && equalizer.getEnabled()) {
                        if (equalizer != null)
                            equalizer.setBandLevel((short) it.getIndex(), (short) it.getValue().intValue());
                    }

                }
            }

        } catch (UnsupportedOperationException e) {
            logError("setEqualizer Exception", e);
            if (equalizer != null)
                equalizer.setEnabled(false);
        }
    }

    /**
     * Takes the path that can switch the enhancer on but never switches it off.
     */
    public void applyLoudnessBoost() {
        applyLoudnessBoost(false);
    }

    /**
     * With state true the enhancer is enabled exactly when the gain is positive, so a boost of 0
     * turns it off. With state false an enabled enhancer stays on. Either way a disabled equalizer
     * is switched on and the target gain is set last. Exceptions are logged and swallowed, and
     * without an enhancer the method does nothing, the equalizer included.
     */
    public void applyLoudnessBoost(boolean state) {

        if (loudnessEnhancer != null) {

            // Target gain in millibels: boostLevel 1500 gives 11250 mB either way. Without soft
            // boost, boostLevel 1 truncates to 7; soft boost scales that by boostLevel / 1500, so
            // 750 gives 2812 instead of 5625.
            int intGain = shapeEnabled
                    ? (boostLevel * 750) / 100 * boostLevel / 1500
                    : (boostLevel * 750) / 100;

            logError(
                    "setting loudness boost to Boost value " + boostLevel + " " + intGain
                            + " in state " + (loudnessEnhancer != null ? Boolean.valueOf(loudnessEnhancer.getEnabled()) : null)
                            + " " + (loudnessEnhancer != null ? Boolean.valueOf(loudnessEnhancer.hasControl()) : null)
            );
            try {
                if (state) {
                    if (loudnessEnhancer != null) {
                        loudnessEnhancer.setEnabled(intGain > 0);

                    }
                } else {
                    if (loudnessEnhancer != null && !loudnessEnhancer.getEnabled()) {
                        if (loudnessEnhancer != null) {
                            loudnessEnhancer.setEnabled(intGain > 0);
                        }
                    }

                }
                if (equalizer != null && !equalizer.getEnabled()) {
                    if (equalizer != null)
                        equalizer.setEnabled(true);
                }
                if (loudnessEnhancer != null)
                    loudnessEnhancer.setTargetGain(intGain);

            } catch (Exception e) {
                logError("setEqualizer Exception", e);
            }
        }
    }


    /**
     * Copies each band's current device level into both default_eq_N and equ_N, with N counting
     * from 1; bands past the fifth match no case and are not saved.
     */
    private void saveDefaultBands(SessionManager sessionManager) {
        for (int band = 0; band < bandCount; band++) {
            switch (band) {
                case 0:
                    sessionManager.putIntValue(
                            "default_eq_1",
                            equalizer != null ? equalizer.getBandLevel((short) 0) : 0
                    );
                    sessionManager.putIntValue("equ_1", equalizer != null ? equalizer.getBandLevel((short) 0) : 0);
                    break;
                case 1:
                    sessionManager.putIntValue(
                            "default_eq_2",
                            equalizer != null ? equalizer.getBandLevel((short) 1) : 0
                    );
                    sessionManager.putIntValue("equ_2", equalizer != null ? equalizer.getBandLevel((short) 1) : 0);
                    break;
                case 2:
                    sessionManager.putIntValue(
                            "default_eq_3",
                            equalizer != null ? equalizer.getBandLevel((short) 2) : 0
                    );
                    sessionManager.putIntValue("equ_3", equalizer != null ? equalizer.getBandLevel((short) 2) : 0);
                    break;
                case 3:
                    sessionManager.putIntValue(
                            "default_eq_4",
                            equalizer != null ? equalizer.getBandLevel((short) 3) : 0
                    );
                    sessionManager.putIntValue("equ_4", equalizer != null ? equalizer.getBandLevel((short) 3) : 0);
                    break;
                case 4:
                    sessionManager.putIntValue(
                            "default_eq_5",
                            equalizer != null ? equalizer.getBandLevel((short) 4) : 0
                    );
                    sessionManager.putIntValue("equ_5", equalizer != null ? equalizer.getBandLevel((short) 4) : 0);
                    break;
            }
        }
    }

    /**
     * Shorthand for disabling both effects.
     */
    public void setEffectsEnabled() {
        setEffectsEnabled(false);
    }

    //set equalizer and booster state
    public void setEffectsEnabled(boolean state) {
        // Both effects follow state only while stateSynced is false. This method never changes the
        // flag, so it can toggle them any number of times between initEffects and release.
        if (loudnessEnhancer != null && !stateSynced) {
            logError("loudnessEnhancer state -> " + state);
            if (loudnessEnhancer != null)
                loudnessEnhancer.setEnabled(state);

        }
        if (equalizer != null && !stateSynced) {
            logError("equalizer state -> " + state);
            if (equalizer != null)
                equalizer.setEnabled(state);

        }
    }

    public boolean hasEqualizer() {
        return equalizer != null;
    }
}
