/*
 * Drives the main screen started through TestSupport and checks what a user meets there. That
 * covers the basic and advanced style switch and its stored choice, the support dialog on first
 * start, and the chain of permission dialogs, each opening a system settings screen for a result.
 * It also covers the options button, the tip's close button, the volume keys against the music
 * stream and volume bar, and the tutorial's steps. answerOk and next let a test answer a dialog
 * and check the settings screen it opened; find searches the view tree.
 */
package evbetra.app.speakerlouder90.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import evbetra.app.speakerlouder90.R;
import evbetra.app.speakerlouder90.TestSupport;
import evbetra.app.speakerlouder90.service.FloatingWidgetService;
import evbetra.app.speakerlouder90.service.NotificationListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Before
    public void setUp() throws Exception {
        // Each test begins with cleared singletons; two tests call newProcess again partway
        // through to mimic a restart that keeps the stored preferences.
        TestSupport.newProcess();
    }

    /** The shown dialog whose message is the string {@code id}, answered with its OK button. */
    private static void answerOk(Activity activity, int id) {
        // Only a dialog still showing with exactly that message counts. After the OK click the
        // looper runs the click's posted work; finding no such dialog fails the test with the
        // message text.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && activity.getString(id).equals(shadowOf((AlertDialog) dialog).getMessage())) {
                ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no dialog " + activity.getString(id));
    }

    /**
     * Pops the next activity started for a result and checks its action and request code, so the
     * permission chain must open its screens in this order.
     */
    private static ShadowActivity.IntentForResult next(MainActivity main, String action, int requestCode) {
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(action, started.intent.getAction());
        assertEquals(requestCode, started.requestCode);
        return started;
    }

    @Test
    public void styleSwitchIsKeptAcrossRestart() throws Exception {
        MainActivity main = TestSupport.startMain().get();
        // A first start shows the advanced style: the basic fragment is hidden, and one style
        // click switches to basic.
        assertTrue(main.getBasicFragment().isHidden());
        main.findViewById(R.id.bt_app_style).performClick();
        TestSupport.idle(1);
        assertTrue(main.getAdvancedFragment().isHidden());

        // A new process keeps the stored preferences, so the screen must come back in basic style
        // with the button offering advance, and one more click returns to advanced.
        TestSupport.newProcess();
        main = TestSupport.startMain().get();
        Button style = main.findViewById(R.id.bt_app_style);
        assertFalse(main.getBasicFragment().isHidden());
        assertTrue(main.getAdvancedFragment().isHidden());
        assertEquals(main.getString(R.string.advance), style.getText().toString());
        style.performClick();
        TestSupport.idle(1);
        assertTrue(main.getBasicFragment().isHidden());
        assertFalse(main.getAdvancedFragment().isHidden());
    }

    @Test
    public void supportDialogOnFirstStartOnly() throws Exception {
        MainActivity main = TestSupport.startMain().get();
        answerOk(main, R.string.support_msg);
        // Counts the dialogs after answering the support one; a second start must add none at all.
        int shown = ShadowDialog.getShownDialogs().size();
        TestSupport.newProcess();
        TestSupport.startMain();
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void notificationAccessLeadsToOverlayThenAccessibility() {
        MainActivity main = TestSupport.startMain().get();
        answerOk(main, R.string.pm_notification);
        ShadowActivity.IntentForResult started = next(main, Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, 101);
        // Grants notification access in secure settings, then returns a cancelled result; the
        // screen must go by the setting itself rather than the result code and move on to the
        // overlay dialog.
        Settings.Secure.putString(main.getContentResolver(), "enabled_notification_listeners",
                new ComponentName(main, NotificationListener.class).flattenToString());
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_CANCELED, null);

        answerOk(main, R.string.pm_overlay);
        started = next(main, Settings.ACTION_MANAGE_OVERLAY_PERMISSION, 102);
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_CANCELED, null);

        answerOk(main, R.string.pm_accessibility);
        started = next(main, Settings.ACTION_ACCESSIBILITY_SETTINGS, 103);
        // Once accessibility is enabled for FloatingWidgetService and request 103 returns, the
        // floating widget must be stored as on.
        Settings.Secure.putString(main.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                new ComponentName(main, FloatingWidgetService.class).flattenToString());
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        assertTrue(TestSupport.session().getBooleanValue("floating_widget_state", false));
    }

    @Test
    public void optionsOpensSettingsAndTipCloses() {
        MainActivity main = TestSupport.startMain().get();
        main.findViewById(R.id.iv_options).performClick();
        assertEquals(SettingActivity.class.getName(),
                shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());

        ViewGroup tip = main.findViewById(R.id.sv_tip);
        ((ViewGroup) tip.getChildAt(0)).getChildAt(1).performClick();
        assertEquals(View.GONE, tip.getVisibility());
    }

    /** Opening the app leaves the music volume as it was; each key moves it one step, the bar with it. */
    @Test
    public void volumeKeysMoveMusicVolumeAndBar() {
        AudioManager audio = RuntimeEnvironment.getApplication().getSystemService(AudioManager.class);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);
        MainActivity main = TestSupport.startMain().get();
        SeekBar bar = main.getBasicFragment().requireView().findViewById(R.id.vol);
        // Each step is a key code, with 0 for no key, then the expected music volume and the
        // expected bar progress; the first step checks that opening the app left volume 7 in
        // place.
        int[][] steps = {{0, 7, 24}, {KeyEvent.KEYCODE_VOLUME_UP, 8, 27}, {KeyEvent.KEYCODE_VOLUME_DOWN, 7, 24}};
        for (int[] step : steps) {
            if (step[0] != 0) main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, step[0]));
            assertEquals(step[1], audio.getStreamVolume(AudioManager.STREAM_MUSIC));
            assertEquals(step[2], bar.getProgress());
        }
    }

    @Test
    public void tutorialShowsItsFirstStepAndDismissLeadsToTheNext() {
        MainActivity main = TestSupport.startMain().get();
        MaterialShowcaseView step = find(main.getWindow().getDecorView(), MaterialShowcaseView.class);
        assertEquals(main.getString(R.string.um_basic_advance), find(step, TextView.class).getText().toString());

        // The showcase's button dismisses the first step; after a second of idling, a new showcase
        // with the floating widget text must be on screen.
        find(step, Button.class).performClick();
        TestSupport.idle(1);
        MaterialShowcaseView next = find(main.getWindow().getDecorView(), MaterialShowcaseView.class);
        assertEquals(main.getString(R.string.um_floating_widget), find(next, TextView.class).getText().toString());
    }

    /** The first view of that type in the tree, depth first. */
    private static <T extends View> T find(View view, Class<T> type) {
        // Returns the view itself when it matches, otherwise searches its children in order, and
        // returns null when nothing matches.
        if (type.isInstance(view)) return type.cast(view);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }
}
