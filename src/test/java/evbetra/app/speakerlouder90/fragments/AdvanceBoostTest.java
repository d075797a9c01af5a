/*
 * Robolectric tests of the advanced screen's volume and booster dials, its on/off rows and its
 * equalizer bands. Each test starts a fresh process and may put session or audio values before
 * start() launches MainActivity and takes its advanced fragment. Dials are moved by synthetic
 * touches at fractions of their size, and bands by a simulated user drag. Results are read back
 * from AudioManager, the session store, the fragment's settings object, its views and, in one
 * case, the equalizer and enhancer that TestSupport.effect returns from the running boost service.
 */
package evbetra.app.speakerlouder90.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.AudioManager;
import android.media.audiofx.Equalizer;
import android.media.audiofx.LoudnessEnhancer;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;

import evbetra.app.speakerlouder90.R;
import evbetra.app.speakerlouder90.TestSupport;
import evbetra.app.speakerlouder90.activities.MainActivity;
import evbetra.app.speakerlouder90.ui.AnalogController;
import evbetra.app.speakerlouder90.utils.SessionManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** The advanced screen as MainActivity shows it on a first start. */
@RunWith(RobolectricTestRunner.class)
public class AdvanceBoostTest {
    private SessionManager session;
    private MainActivity main;
    private AdvanceBoostFragment screen;

    @Before
    public void setUp() throws Exception {
        TestSupport.newProcess();
        session = TestSupport.session();
    }

    /**
     * Kept apart from setUp, so a test can put session or audio values before the activity is
     * created.
     */
    private void start() {
        main = TestSupport.startMain().get();
        screen = main.getAdvancedFragment();
    }

    /** A touch at (x, y) given as fractions of the dial's size. */
    private static void touch(AnalogController dial, float x, float y) {
        // Only ACTION_DOWN is sent, and the dial takes its level from that point. Scaling by the
        // view size makes (1, 0.5) the right edge at half height and (0.5, 0) the top centre.
        dial.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x * dial.getWidth(), y * dial.getHeight(), 0));
    }

    private void click(int id) {
        main.findViewById(id).performClick();
    }

    /**
     * Returns the resource id the shown drawable was built from, so it can be compared with
     * R.drawable ids.
     */
    private int icon(int id) {
        return shadowOf(((ImageView) main.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** Band 2 dragged as its seek bar reports a drag, to the level 1000 mB. */
    private void dragBand2() {
        // Calls ProgressBar's private setProgressInternal(progress, fromUser = true, animate =
        // false), so listeners see a user change, as in a real drag. Progress 1500 is level 0, so
        // 2500 gives 2500 - 1500 = 1000 mB.
        ReflectionHelpers.callInstanceMethod(ProgressBar.class, screen.getBand2(), "setProgressInternal",
                ClassParameter.from(int.class, 2500), ClassParameter.from(boolean.class, true),
                ClassParameter.from(boolean.class, false));
    }

    @Test
    public void volumeDialSetsTheMusicVolume() {
        start();
        touch(screen.getVolumeController(), 1, 0.5f); // the right end of the dial's middle: level 42
        AudioManager audio = main.getSystemService(AudioManager.class);
        // The music stream's maximum is 15 in these tests, so level 42 of the dial's 50 gives 15 *
        // 42 / 50 = 630 / 50 = 12 under integer division.
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * 42 / 50,
                audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // The text shows the dial level doubled: 42 * 2 = 84.
        assertEquals("84", screen.getVolumeText().getText().toString());
    }

    @Test
    public void aVolumeKeyMovesTheVolumeDialWithTheBasicBar() {
        // The volume is set before start, so the screen opens from a known level.
        RuntimeEnvironment.getApplication().getSystemService(AudioManager.class).setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);
        start();
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        SeekBar bar = main.getBasicFragment().requireView().findViewById(R.id.vol);
        // The dial runs one step above the basic bar's progress for the same volume.
        assertEquals(bar.getProgress() + 1, screen.getVolumeController().getProgress());
        assertEquals(String.valueOf(bar.getProgress() * 2), screen.getVolumeText().getText().toString());
    }

    @Test
    public void boosterDialSetsTheBoostUpToHalfTheMaximumAllowed() {
        // A maximum of 60 caps the boost at half of it, 30.
        session.putStringValue("maximumBoost2", "60");
        start();
        AnalogController dial = screen.getBoosterController();
        touch(dial, 0.5f, 0); // the top: level 25
        assertEquals(25, screen.getSystemBoost().getSavedBoost());
        // The effect level is the boost times 30: 25 * 30 = 750.
        assertEquals(750, screen.getSettings().boostLevel);
        touch(dial, 1, 0.5f); // level 42, past the limit of 30
        // The dial stops one step above the saved boost of 30, the same +1 offset as the volume
        // dial. The effect level becomes 30 * 30 = 900, and the text 30 * 2 = 60.
        assertEquals(31, dial.getProgress());
        assertEquals(30, screen.getSystemBoost().getSavedBoost());
        assertEquals(900, screen.getSettings().boostLevel);
        assertEquals("60", screen.getBoosterText().getText().toString());
    }

    @Test
    public void boosterOnWithTheVolumeOffOnlyShowsTheToast() {
        start();
        click(R.id.tv_volume_off);
        click(R.id.tv_booster_on);
        // Turning the booster on while the volume is off is refused with a toast, and neither the
        // saved state nor the icon changes.
        assertEquals(main.getString(R.string.e_volume_off), ShadowToast.getTextOfLatestToast());
        assertFalse(session.getBooleanValue("booster_state", false));
        assertEquals(R.drawable.button_off, icon(R.id.iv_boost_state));
    }

    @Test
    public void volumeBoosterAndEqualizerSwitchOffAndOn() {
        start();
        AudioManager audio = main.getSystemService(AudioManager.class);
        click(R.id.tv_volume_off);
        assertTrue(audio.isStreamMute(AudioManager.STREAM_MUSIC));
        assertEquals(R.drawable.button_off, icon(R.id.iv_mute_state));
        click(R.id.tv_volume_on);
        assertFalse(audio.isStreamMute(AudioManager.STREAM_MUSIC));
        assertEquals(R.drawable.button_on, icon(R.id.iv_mute_state));

        // Sets a boost of 25 first, so turning the booster back on has a nonzero level to restore:
        // 750.
        touch(screen.getBoosterController(), 0.5f, 0);
        click(R.id.tv_booster_off);
        assertEquals(0, screen.getSettings().boostLevel);
        click(R.id.tv_booster_on);
        assertEquals(750, screen.getSettings().boostLevel);
        assertEquals(R.drawable.button_on, icon(R.id.iv_boost_state));

        click(R.id.tv_eq_off);
        assertFalse(session.getBooleanValue("eq_state", true));
        click(R.id.tv_eq_on);
        assertTrue(session.getBooleanValue("eq_state", false));
        assertEquals(R.drawable.button_on, icon(R.id.iv_eq_state));
    }

    @Test
    public void movingABandStoresAndAppliesItsLevel() {
        start();
        // The settings object's equalizer is private and is read by reflection.
        Equalizer equalizer = ReflectionHelpers.getField(screen.getSettings(), "equalizer");
        dragBand2();
        assertEquals(1000, session.getIntValue("equ_2", 0));
        // Band 2 is stored as "equ_2" but is equalizer band index 1, since band indices count from
        // 0.
        assertEquals(1000, equalizer.getBandLevel((short) 1));
    }

    @Test
    public void withTheBoosterOffTheRunningServiceKeepsAMovedBandOnAndTheEnhancerOff() throws Exception {
        start();
        touch(screen.getBoosterController(), 0.5f, 0); // the app starts the boost service
        // Runs the service the dial touch started, so its own effects exist.
        TestSupport.runStartedService();
        click(R.id.tv_booster_off);
        dragBand2();
        // Runs the work the band change posted, before the effects are read.
        TestSupport.idle(1);
        Equalizer equalizer = TestSupport.effect("equalizer");
        assertTrue(equalizer.getEnabled());
        assertEquals(1000, equalizer.getBandLevel((short) 1));
        // With the booster off, the service keeps the equalizer on with the moved band but leaves
        // the loudness enhancer off.
        assertFalse(TestSupport.<LoudnessEnhancer>effect("loudnessEnhancer").getEnabled());
    }

    @Test
    public void equalizerOffRestoresTheDefaultLevels() {
        start();
        Equalizer equalizer = ReflectionHelpers.getField(screen.getSettings(), "equalizer");
        dragBand2();
        click(R.id.tv_eq_off);
        // The default 1 makes this pass only if 0 was written.
        assertEquals(0, session.getIntValue("equ_2", 1));
        assertEquals(0, equalizer.getBandLevel((short) 1));
        // The bar is moved back to 1500, the progress for level 0.
        assertEquals(1500, screen.getBand2().getProgress());
    }
}
