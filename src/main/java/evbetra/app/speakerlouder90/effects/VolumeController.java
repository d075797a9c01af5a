/*
 * Maps a level from 0 to 50 onto the volume steps of the music stream and back, keeping the level
 * under vol_level. setVolume saves the level, scales it and applies it. getVolumeLevel returns the
 * saved level unless the dialog flag in CommonFunctions is set, in which case it clears the flag
 * and reads the level from the stream instead.
 */
package evbetra.app.speakerlouder90.effects;

import android.media.AudioManager;

import evbetra.app.speakerlouder90.utils.CommonFunctions;
import evbetra.app.speakerlouder90.utils.SessionManager;

public final class VolumeController {

    public static final Companion Companion = new Companion();

    private static VolumeController instance;

    public static final class Companion {

        private Companion() {
        }

        public VolumeController getInstance(AudioManager am, SessionManager sessionManager) {
            // The AudioManager and session from the first call are kept for all later calls.
            if (instance == null)
                instance = new VolumeController(am, sessionManager);
            return instance;
        }
    }

    private final AudioManager audioManager;
    private final SessionManager session;

    private VolumeController(AudioManager am, SessionManager sessionManager) {
        audioManager = am;
        session = sessionManager;
    }

    private int getMaxVolume() {
        return audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }

    private int getCurrentVolume() {
        return audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    /**
     * Rounds down, but any positive level gives at least step 1, so a small level never mutes the
     * stream: with a maximum of 15, level 1 gives 0, which is raised to 1, and level 24 gives 7.
     */
    private int scaleVolume(int value, int max) {
        if (value <= 0) return 0;
        int result = max * value / 50;
        return result == 0 ? 1 : result;
    }

    public AudioManager getAudioManager() {
        return audioManager;
    }

    public void setMute(boolean mute) {
        audioManager.setStreamMute(AudioManager.STREAM_MUSIC, mute);
    }

    public void setVolume(int value) {
        // The level is saved before scaling, so getVolumeLevel returns it unchanged; flag 0 sets
        // the volume without showing the system volume panel or playing a sound.
        session.putIntValue("vol_level", value);
        audioManager.setStreamVolume(
                AudioManager.STREAM_MUSIC,
                scaleVolume(value, getMaxVolume()),
                0
        );
    }

    /**
     * Right after a dialog, clears the flag and derives the level from the system volume, rounded
     * up so that setVolume maps it back to the same volume: 7 of 15 gives 24. Otherwise returns
     * the stored level, or 0 if none was ever set.
     */
    public int getVolumeLevel() {
        CommonFunctions commonFunctions = CommonFunctions.INSTANCE;
        if (commonFunctions.getDialogShowing()) {
            commonFunctions.setDialogShowing(false);
            return (getCurrentVolume() * 50 + getMaxVolume() - 1) / getMaxVolume();
        } else
            return session.getIntValue("vol_level", 0);
    }
}
