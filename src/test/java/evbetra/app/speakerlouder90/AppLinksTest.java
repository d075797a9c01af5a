/*
 * Drives the app's screens and its boost service together under Robolectric and checks that a
 * change in one reaches the other. It covers the stored notification mode against posted
 * notifications, the boost bar against the loudness effect's target gain, and the settings
 * screen's soft boost switch against the running service. It also covers a row click on the
 * excluded apps list against the saved list, and the main screen's media buttons against the
 * active media session. TestSupport supplies the stored session, the started main screen and the
 * service run by hand.
 */
package evbetra.app.speakerlouder90;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.media.MediaMetadata;
import android.media.audiofx.LoudnessEnhancer;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.media.session.MediaSessionManager;
import android.media.session.PlaybackState;
import android.provider.Settings;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import evbetra.app.speakerlouder90.activities.ExcludeAppsActivity;
import evbetra.app.speakerlouder90.activities.MainActivity;
import evbetra.app.speakerlouder90.activities.SettingActivity;
import evbetra.app.speakerlouder90.models.InstalledApp;
import evbetra.app.speakerlouder90.service.NotificationListener;
import evbetra.app.speakerlouder90.service.SpeakerBoostService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The links between the app's parts: notification mode, service messages, excluded apps, media session. */
@RunWith(RobolectricTestRunner.class)
public class AppLinksTest {
    /**
     * The one application Robolectric builds for each test; the system services and package
     * manager read from it are the ones the app under test sees.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Robolectric keeps static fields between tests, so this clears the singletons and
        // recorded purchases an earlier test left behind; without it a previous test's session and
        // effect controller would leak in.
        TestSupport.newProcess();
    }

    @Test
    public void notificationFollowsChosenMode() throws Exception {
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        TestSupport.session().putStringValue("notification", "0"); // during active mode
        ActivityController<MainActivity> main = TestSupport.startMain();
        // Under mode 0 a plain start of the main screen posts no notification.
        assertEquals(0, shadowOf(notifications).size());

        TestSupport.session().putStringValue("notification", "1"); // always
        // Pausing and resuming the screen makes it act on the changed stored mode; under mode 1
        // exactly one notification must then be showing.
        main.pause().resume();
        assertEquals(1, shadowOf(notifications).size());
    }

    @Test
    public void boostChangeReachesRunningServiceAndChangesGain() throws Exception {
        // Started before the main screen, so that runStartedService can create it and answer
        // binds; the screen then binds to a service that is already running.
        app.startService(new Intent(app, SpeakerBoostService.class));
        TestSupport.runStartedService();
        // Stored before the screen starts, so the screen reads it while it sets itself up.
        TestSupport.session().putBooleanValue("is_basic", true);
        MainActivity main = TestSupport.startMain().get();

        SeekBar boost = main.findViewById(R.id.boost);
        // Calls the bar's listener directly with fromUser true, as a drag would, to set level 20;
        // idling a second lets the change travel to the service.
        shadowOf(boost).getOnSeekBarChangeListener().onProgressChanged(boost, 20, true);
        TestSupport.idle(1);

        // Level 20 is a gain of 600, which the service turns into 4500 mB, and soft boost (on by
        // default) into 4500 * 600 / 1500.
        assertEquals(1800f, gain(), 0f);
    }

    /**
     * Reads, through TestSupport.effect's reflection, the target gain in millibels of the
     * LoudnessEnhancer held by the effect controller singleton.
     */
    private static float gain() throws Exception {
        return TestSupport.<LoudnessEnhancer>effect("loudnessEnhancer").getTargetGain();
    }

    @Test
    public void softBoostSwitchedInSettingsReachesTheRunningServiceOnReturn() throws Exception {
        TestSupport.session().putBooleanValue("is_basic", true);
        ActivityController<MainActivity> main = TestSupport.startMain();
        SeekBar boost = main.get().findViewById(R.id.boost);
        // The level is set before the service exists; runStartedService creates the service
        // afterwards and connects the screen's waiting bind, so the check below shows that the
        // level still reaches it.
        shadowOf(boost).getOnSeekBarChangeListener().onProgressChanged(boost, 25, true);
        TestSupport.runStartedService();
        // The asserted values fit gain = 30 per level and mB = 225 per level, with soft boost
        // computed as mB * gain / 1500. At level 25 that is 5625 mB and 5625 * 750 / 1500 = 2812
        // after truncation.
        assertEquals(2812f, gain(), 0f); // soft boost on

        switchSoftBoost(main);
        assertEquals(5625f, gain(), 0f);
        shadowOf(boost).getOnSeekBarChangeListener().onProgressChanged(boost, 50, true);
        TestSupport.idle(1);
        assertEquals(11250f, gain(), 0f);
        // At level 50 the gain is 1500, so soft boost scales 11250 by 1500 / 1500, and switching
        // it back on leaves 11250 unchanged.
        switchSoftBoost(main);
        assertEquals(11250f, gain(), 0f);
    }

    /** Opens Settings from the main screen, switches Soft boost there and goes back. */
    private static void switchSoftBoost(ActivityController<MainActivity> main) {
        // The options button starts SettingActivity for a result; pausing main mirrors the system
        // leaving it for that screen.
        main.get().findViewById(R.id.iv_options).performClick();
        main.pause();
        // Builds the settings screen from the very intent the main screen started, so it runs with
        // whatever extras main put there.
        ActivityController<SettingActivity> settings = Robolectric.buildActivity(SettingActivity.class,
                shadowOf(main.get()).getNextStartedActivity()).setup();
        settings.get().findViewById(R.id.rl_soft_boost).performClick();
        settings.get().findViewById(R.id.iv_back).performClick();
        // Hands the settings screen's result code and data back to main as onActivityResult would,
        // then resumes main so the changed soft boost setting can reach the running service.
        shadowOf(main.get()).receiveResult(new Intent(main.get(), SettingActivity.class),
                shadowOf(settings.get()).getResultCode(), shadowOf(settings.get()).getResultIntent());
        main.resume();
        TestSupport.idle(1);
    }

    @Test
    public void rowClickTogglesAppAndSavesIt() throws Exception {
        installLaunchable("com.example.player", "Player");
        ExcludeAppsActivity screen = Robolectric.buildActivity(ExcludeAppsActivity.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        // The installed apps load off the main thread, so each round sleeps for that work and
        // idles the main looper to run the posted update, giving up after 100 rounds.
        for (int i = 0; i < 100 && (list.getAdapter().getItemCount() == 0 || list.getChildCount() == 0); i++) {
            Thread.sleep(20);
            TestSupport.idle(1);
        }

        // Clicks the only row, the installed player; the saved exclude_list must then hold it
        // switched on and marked as edited by the user.
        list.getChildAt(0).performClick();
        TestSupport.idle(1);

        InstalledApp saved = (InstalledApp) TestSupport.session().getObjectList("exclude_list", InstalledApp.class).get(0);
        assertEquals("com.example.player", saved.getPackageName());
        assertTrue(saved.getState());
        assertTrue(saved.isUserEdited());
    }

    @Test
    public void mediaButtonsReachActiveSessionAndTitleShows() throws Exception {
        // Lists the app's NotificationListener as an enabled notification listener, which
        // MediaSessionManager requires before it hands out active sessions for that component.
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                new ComponentName(app, NotificationListener.class).flattenToString());
        // A playing session titled Song is registered as active, so the main screen picks it up
        // when it starts.
        MediaController player = new MediaSession(app, "player").getController();
        shadowOf(player).setMetadata(new MediaMetadata.Builder().putString(MediaMetadata.METADATA_KEY_TITLE, "Song").build());
        shadowOf(player).setPlaybackState(new PlaybackState.Builder().setState(PlaybackState.STATE_PLAYING, 0, 1f).build());
        shadowOf(app.getSystemService(MediaSessionManager.class)).addController(player);
        MainActivity main = TestSupport.startMain().get();

        assertEquals("Song", ((TextView) main.findViewById(R.id.tv_song_title)).getText().toString());
        // The play/pause, forward and back buttons must each send the matching transport action;
        // play/pause sends pause because the session is playing.
        MediaController.TransportControls controls = main.getAdvancedFragment().getTransportControls();
        main.findViewById(R.id.iv_play_pause).performClick();
        assertEquals(PlaybackState.ACTION_PAUSE, shadowOf(controls).getLastPerformedAction());
        main.findViewById(R.id.iv_fwd).performClick();
        assertEquals(PlaybackState.ACTION_SKIP_TO_NEXT, shadowOf(controls).getLastPerformedAction());
        main.findViewById(R.id.iv_bwd).performClick();
        assertEquals(PlaybackState.ACTION_SKIP_TO_PREVIOUS, shadowOf(controls).getLastPerformedAction());
    }

    /**
     * Installs a package with that label and gives it a launcher activity through a MAIN/LAUNCHER
     * intent filter, so it counts among the launchable apps the exclude screen lists.
     */
    private void installLaunchable(String packageName, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(app.getPackageManager()).installPackage(info);
        ComponentName activity = new ComponentName(packageName, packageName + ".Main");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(activity);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(activity, launcher);
    }
}
