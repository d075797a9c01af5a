package evbetra.app.speakerlouder90;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;

import evbetra.app.speakerlouder90.activities.MainActivity;
import evbetra.app.speakerlouder90.effects.AudioEffectController;
import evbetra.app.speakerlouder90.effects.BoostController;
import evbetra.app.speakerlouder90.effects.VolumeController;
import evbetra.app.speakerlouder90.service.SpeakerBoostService;
import evbetra.app.speakerlouder90.utils.InterstitialAdManager;
import evbetra.app.speakerlouder90.utils.SessionManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Collections;

/** What the tests share: a fresh process's state, and the main screen started as the app starts it. */
public final class TestSupport {
    private TestSupport() {
    }

    /**
     * Robolectric gives each test a new application but keeps static fields, so the app's
     * process-wide singletons are cleared as a new process would have them, and the billing
     * stand-in's store is emptied of what an earlier test recorded.
     */
    public static void newProcess() throws Exception {
        BillingClient.clearStoreForTest();
        for (Class<?> type : new Class<?>[]{SessionManager.class, AudioEffectController.class,
                BoostController.class, VolumeController.class, InterstitialAdManager.class}) {
            Field field = type.getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    /** The controller's effect of that field name ("loudnessEnhancer" or "equalizer"). */
    @SuppressWarnings("unchecked")
    public static <T> T effect(String name) throws Exception {
        Field field = AudioEffectController.class.getDeclaredField(name);
        field.setAccessible(true);
        return (T) field.get(AudioEffectController.Companion.getInstance());
    }

    public static SessionManager session() {
        return SessionManager.Companion.getSessionManager(RuntimeEnvironment.getApplication(), "app_session");
    }

    /** Starts MainActivity as the splash does, and lets its posted work run. */
    public static ActivityController<MainActivity> startMain() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle(1);
        return controller;
    }

    /**
     * Does what the system does when the app starts SpeakerBoostService: creates it, connects the
     * binds that waited for it (Robolectric has answered them with no binder), and from then on
     * lets binds reach it and lists it as running.
     */
    public static void runStartedService() {
        idle(1);
        Application app = RuntimeEnvironment.getApplication();
        Intent started = shadowOf(app).getNextStartedService();
        SpeakerBoostService service = Robolectric.buildService(SpeakerBoostService.class, started).create().get();
        IBinder binder = service.onBind(started);
        for (ServiceConnection waiting : shadowOf(app).getBoundServiceConnections()) {
            waiting.onServiceConnected(started.getComponent(), binder);
        }
        shadowOf(app).setComponentNameAndServiceForBindService(started.getComponent(), binder);
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = started.getComponent();
        shadowOf(app.getSystemService(ActivityManager.class)).setServices(Collections.singletonList(running));
    }

    public static void idle(long seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }
}
