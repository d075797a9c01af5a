/*
 * Robolectric tests of SpeakerBoostService creating and releasing its audio effects, and of
 * whether a boot broadcast starts it. setUp saves the booster as on with a stored boost of 1500,
 * which the service reads when created. The boot tests send BOOT_COMPLETED and look for a queued
 * service start, varying the saved version value and the booster state.
 */
package evbetra.app.speakerlouder90.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.media.audiofx.LoudnessEnhancer;

import evbetra.app.speakerlouder90.R;
import evbetra.app.speakerlouder90.TestSupport;
import evbetra.app.speakerlouder90.utils.SessionManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class BoostServiceTest {
    private SessionManager session;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        TestSupport.newProcess();
        session = TestSupport.session();
        session.putBooleanValue("booster_state", true);
        session.putIntValue("boost2", 1500);
    }

    @Test
    public void startsInForegroundWithSavedBoostAndReleasesEffectsOnDestroy() throws Exception {
        // create() runs onCreate only, and the foreground notification must already be posted by
        // then.
        ServiceController<SpeakerBoostService> controller = Robolectric.buildService(SpeakerBoostService.class).create();
        SpeakerBoostService service = controller.get();
        assertEquals(app.getString(R.string.app_name),
                shadowOf(shadowOf(service).getLastForegroundNotification()).getContentTitle());
        LoudnessEnhancer enhancer = TestSupport.effect("loudnessEnhancer");
        assertTrue(enhancer.getEnabled());
        // The target gain is 7.5 times the stored boost: 1500 * 7.5 = 11250.
        assertEquals(11250f, enhancer.getTargetGain(), 0f);

        controller.destroy();
        // Destroying the service leaves foreground and clears both effects.
        assertTrue(shadowOf(service).isForegroundStopped());
        assertNull(TestSupport.effect("loudnessEnhancer"));
        assertNull(TestSupport.effect("equalizer"));
        // The kept enhancer reference was released, so any call on it throws
        // IllegalStateException.
        assertThrows(IllegalStateException.class, enhancer::getEnabled);
    }

    @Test
    public void startedWithBoostOffLeavesTheEnhancerOff() throws Exception {
        session.putBooleanValue("booster_state", false);
        Robolectric.buildService(SpeakerBoostService.class).create();
        assertFalse(TestSupport.<LoudnessEnhancer>effect("loudnessEnhancer").getEnabled());
    }

    /**
     * Lets the receiver handle the broadcast on the main looper and returns the service start it
     * queued, or null if there is none.
     */
    private Intent boot() {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        TestSupport.idle(1);
        return shadowOf(app).getNextStartedService();
    }

    @Test
    public void bootStartsTheServiceWhenTheSavedVersionIsInstalledAndBoostIsOn() {
        // A saved version of 1 together with the booster on leads to a start.
        session.putIntValue("warnedLastVersion", 1);
        assertEquals(SpeakerBoostService.class.getName(), boot().getComponent().getClassName());
    }

    @Test
    public void bootStartsNothingForAnotherVersionOrWithBoostOff() {
        session.putIntValue("warnedLastVersion", 0);
        // With version 0 nothing starts. The second check then keeps version 1 and switches the
        // booster off, so either condition alone is enough to block the start.
        assertNull(boot());
        session.putIntValue("warnedLastVersion", 1);
        session.putBooleanValue("booster_state", false);
        assertNull(boot());
    }
}
