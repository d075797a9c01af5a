/*
 * Robolectric tests of the basic screen's boost and volume seek bars and its Stop button. setUp
 * selects the basic screen and saves a maximum boost of 60 before MainActivity starts, so the
 * boost bar is limited to 30. The touch helper puts a finger down and lifts it at a fraction of a
 * bar's track. Tests read back bar progress, the settings' boost level, the session, the music
 * volume and the services started or stopped through the application.
 */
package evbetra.app.speakerlouder90.fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.SeekBar;

import evbetra.app.speakerlouder90.R;
import evbetra.app.speakerlouder90.TestSupport;
import evbetra.app.speakerlouder90.activities.MainActivity;
import evbetra.app.speakerlouder90.activities.StopBoostActivity;
import evbetra.app.speakerlouder90.service.SpeakerBoostService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class BasicBoostTest {
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        TestSupport.newProcess();
        TestSupport.session().putBooleanValue("is_basic", true);
        TestSupport.session().putStringValue("maximumBoost2", "60");
        main = TestSupport.startMain().get();
    }

    private SeekBar bar(int id) {
        return main.getBasicFragment().requireView().findViewById(id);
    }

    /** A finger put down on the bar at {@code fraction} of its track and lifted. */
    static void touch(SeekBar bar, float fraction) {
        // The track lies inside the padding, so fraction 0 is its left end and 1 its right end,
        // whatever the bar's width.
        float x = bar.getPaddingLeft() + fraction * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
        // Both events share one down time, as a single tap would.
        long now = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            bar.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, bar.getHeight() / 2f, 0));
        }
    }

    @Test
    public void boostBarSetsBoostUpToHalfTheMaximumAndStartsService() {
        SeekBar boost = bar(R.id.boost);
        touch(boost, 0.4f);
        // 0.4 of the track gives 20, so the bar spans 0 to 50 even though the limit is 30. The
        // boost level is 20 * 30 = 600.
        assertEquals(20, boost.getProgress());
        assertEquals(600, main.getSettings().boostLevel);
        // The first boost change starts SpeakerBoostService.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(SpeakerBoostService.class.getName(), started.getComponent().getClassName());

        touch(boost, 1f);
        // A touch at the far end is held at the limit of 30, which is saved as "boostVAlue" and
        // gives 30 * 30 = 900.
        assertEquals(30, boost.getProgress());
        assertEquals(30, TestSupport.session().getIntValue("boostVAlue", 0));
        assertEquals(900, main.getSettings().boostLevel);
    }

    @Test
    public void volumeBarSetsMusicVolume() {
        AudioManager audio = main.getSystemService(AudioManager.class);
        touch(bar(R.id.vol), 1f);
        assertEquals(15, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        touch(bar(R.id.vol), 0.5f);
        // Half the track gives 7, not 8, out of the maximum of 15.
        assertEquals(7, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void stopOpensStopScreenAndZeroesBoostHalfASecondLater() {
        touch(bar(R.id.boost), 0.4f);
        main.getBasicFragment().requireView().findViewById(R.id.btn_stop).performClick();
        // The stop screen starts at once, while the boost reset waits.
        assertEquals(StopBoostActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(499));
        // After 499 ms the boost is still 20, so the reset is posted with a 500 ms delay.
        assertEquals(20, bar(R.id.boost).getProgress());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        // The last millisecond runs the reset: the bar and the boost level become 0, and the
        // service is stopped.
        assertEquals(0, bar(R.id.boost).getProgress());
        assertEquals(0, main.getSettings().boostLevel);
        assertEquals(SpeakerBoostService.class.getName(), shadowOf(RuntimeEnvironment.getApplication())
                .getNextStoppedService().getComponent().getClassName());
    }
}
