package evbetra.app.speakerlouder90;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.billingclient.api.BillingClient;

import evbetra.app.speakerlouder90.activities.MainActivity;
import evbetra.app.speakerlouder90.effects.AudioEffectController;
import evbetra.app.speakerlouder90.effects.BoostController;
import evbetra.app.speakerlouder90.effects.VolumeController;
import evbetra.app.speakerlouder90.utils.InterstitialAdManager;
import evbetra.app.speakerlouder90.utils.SessionManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;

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

    public static void idle(long seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }
}
