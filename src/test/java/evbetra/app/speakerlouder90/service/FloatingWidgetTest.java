/*
 * Robolectric tests of FloatingWidgetService, an accessibility service that shows a widget over
 * chosen apps. setUp grants the overlay permission, saves a remote-config list that enables one
 * player package, and creates the service. bringToFront feeds a window-state event naming a
 * package, and widget() finds the widget among the views the shadowed window manager holds. The
 * tests cover the widget opening MainActivity, hiding over other apps, being turned off from
 * settings, and being closed for an app, which then shows that app as excluded.
 */
package evbetra.app.speakerlouder90.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.provider.Settings;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import evbetra.app.speakerlouder90.R;
import evbetra.app.speakerlouder90.TestSupport;
import evbetra.app.speakerlouder90.activities.ExcludeAppsActivity;
import evbetra.app.speakerlouder90.activities.MainActivity;
import evbetra.app.speakerlouder90.activities.SettingActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FloatingWidgetTest {
    /**
     * The only package the saved list enables.
     */
    private static final String PLAYER = "com.spotify.music";
    private FloatingWidgetService service;

    @Before
    public void setUp() throws Exception {
        TestSupport.newProcess();
        // The permission is granted before the service is created.
        ShadowSettings.setCanDrawOverlays(true);
        TestSupport.session().putStringValue("remote_config_apps_list",
                "{\"list\":[{\"package_name\":\"" + PLAYER + "\",\"enable_state\":true}]}");
        service = Robolectric.buildService(FloatingWidgetService.class).create().get();
    }

    /** Brings an app to the front and returns the widget shown over it, or null. */
    private View bringToFront(String packageName) {
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        event.setPackageName(packageName);
        service.onAccessibilityEvent(event);
        return widget();
    }

    private View widget() {
        // The window manager shadow lists only views still attached, so a null result means the
        // widget was removed or never added.
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(service.getSystemService(Context.WINDOW_SERVICE))).getViews();
        for (View window : windows) if (window.findViewById(R.id.iv_widget) != null) return window;
        return null;
    }

    @Test
    public void showsOverEnabledAppOpensMainAndHidesOverOthers() {
        bringToFront(PLAYER).findViewById(R.id.iv_widget).performClick();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        // The start comes from a service rather than an activity, which requires
        // FLAG_ACTIVITY_NEW_TASK.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // An app not in the list gets no widget, and the player's widget is removed.
        assertNull(bringToFront("com.example.notes"));
    }

    @Test
    public void switchedOffInSettingsDoesNotShow() {
        // Marks this service as an enabled accessibility service, so the settings row's click
        // turns it off rather than on.
        Settings.Secure.putString(service.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                service.getPackageName() + "/" + FloatingWidgetService.class.getName());
        Robolectric.buildActivity(SettingActivity.class).setup().get()
                .findViewById(R.id.rl_floating_widget).performClick();
        assertNull(bringToFront(PLAYER));
    }

    @Test
    public void closedForAppShowsExcluded() throws Exception {
        // Registers a launcher activity for the player, so the excluded-apps screen can list it.
        ComponentName player = new ComponentName(PLAYER, PLAYER + ".Main");
        shadowOf(service.getPackageManager()).addActivityIfNotPresent(player);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(service.getPackageManager()).addIntentFilterForActivity(player, launcher);

        // Closing the widget removes it at once and excludes the app.
        bringToFront(PLAYER).findViewById(R.id.iv_widget_close).performClick();
        assertNull(widget());

        RecyclerView list = Robolectric.buildActivity(ExcludeAppsActivity.class).setup().get()
                .findViewById(R.id.recycler_view);
        // The list fills in later. This waits up to 50 rounds of 100 ms (5 s), running main-looper
        // work each round, and stops at the first row.
        for (int i = 0; i < 50 && list.getChildCount() == 0; i++) {
            Thread.sleep(100);
            TestSupport.idle(1);
        }
        View row = list.getChildAt(0);
        assertEquals(PLAYER, ((TextView) row.findViewById(R.id.tv_package_name)).getText().toString());
        // An unchecked box marks the player as excluded.
        assertFalse(((CheckBox) row.findViewById(R.id.cb_state)).isChecked());
    }
}
