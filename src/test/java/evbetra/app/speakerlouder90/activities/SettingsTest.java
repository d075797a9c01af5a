/*
 * Robolectric tests that drive the settings screen through its rows, switch and choice dialogs,
 * then check what each action writes to the SessionManager store, shows on screen, starts or
 * returns. setUp begins a fresh process through TestSupport and puts the maximum boost and
 * notification values before the activity is built. The tests' expected starting state depends on
 * those two values. Each test clicks views by id on that one activity, and the choose helper wraps
 * the open-dialog, check-selection, pick-item cycle.
 */
package evbetra.app.speakerlouder90.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import evbetra.app.speakerlouder90.R;
import evbetra.app.speakerlouder90.TestSupport;
import evbetra.app.speakerlouder90.utils.SessionManager;
import io.intercom.android.sdk.Intercom;
import io.intercom.android.sdk.UnreadConversationCountListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private SessionManager session;
    private ActivityController<SettingActivity> controller;
    private SettingActivity activity;

    @Before
    public void setUp() throws Exception {
        TestSupport.newProcess();
        session = TestSupport.session();
        // the defaults MainActivity saves on its first start
        session.putStringValue("maximumBoost2", "100");
        session.putStringValue("notification", "1");
        // setup() moves the activity through create, start and resume, so its views exist before
        // any click. The session values above must be put before this call, because later
        // assertions expect the screen to open from them.
        controller = Robolectric.buildActivity(SettingActivity.class).setup();
        activity = controller.get();
    }

    /**
     * Opens a list dialog by clicking a row and picks one item. For the maximum-boost dialog, a
     * saved "100" shows as position 9 and position 5 means "60", as the assertions below pair
     * them.
     */
    private AlertDialog choose(int row, int checked, int item) {
        activity.findViewById(row).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Asserts that the dialog opens with the saved value already selected, not the first item.
        assertEquals(checked, dialog.getListView().getCheckedItemPosition());
        shadowOf(dialog).clickOnItem(item);
        // Picking an item must also dismiss the dialog, so no extra confirm button is involved.
        assertFalse(dialog.isShowing());
        return dialog;
    }

    @Test
    public void softBoostSwitchAndRowSaveShape() {
        Switch softBoost = activity.findViewById(R.id.switch_soft_boost);
        // setUp saves no "shape" value, yet the switch starts checked.
        assertTrue(softBoost.isChecked());
        // Clicking the surrounding row toggles the switch, not only a click on the switch itself.
        activity.findViewById(R.id.rl_soft_boost).performClick();
        assertFalse(softBoost.isChecked());
        // The default true makes this fail unless false was actually written. The next check uses
        // default false for the same reason.
        assertFalse(session.getBooleanValue("shape", true));
        softBoost.performClick();
        assertTrue(session.getBooleanValue("shape", false));
    }

    @Test
    public void notificationDialogSavesTheChosenIndex() {
        // The saved "1" opens the dialog on position 1, and picking position 0 stores the index as
        // the string "0".
        choose(R.id.rl_notification, 1, 0);
        assertEquals("0", session.getStringValue("notification", null));
    }

    @Test
    public void maxBoostDialogSavesMaximumAndBringsAHigherBoostDown() {
        TextView maxText = activity.findViewById(R.id.tv_max_volume);
        assertEquals("100 %", maxText.getText().toString());
        // A boost of 40 lies above the 30 allowed once the maximum drops to 60.
        session.putIntValue("boostVAlue", 40);
        choose(R.id.rl_max_boost, 9, 5);
        assertEquals("60", session.getStringValue("maximumBoost2", null));
        // Lowering the maximum to 60 pulls the saved boost down to 30, half of 60.
        assertEquals(30, session.getIntValue("boostVAlue", 0));
        assertEquals("60 %", maxText.getText().toString());
        choose(R.id.rl_max_boost, 5, 9);
        assertEquals("100", session.getStringValue("maximumBoost2", null));
        // Raising the maximum back to 100 leaves the boost at 30, so the maximum only lowers a
        // boost, never raises one.
        assertEquals(30, session.getIntValue("boostVAlue", 0));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void contactSupportOpensConversationsAndBadgeFollowsUnreadCount() throws Exception {
        activity.findViewById(R.id.rl_contact_support).performClick();
        // The click is observed through the entry the Intercom client logs under the tag
        // "Intercom".
        assertTrue(ShadowLog.getLogsForTag("Intercom").stream().anyMatch(l -> l.msg.equals("displayConversationsList")));
        TextView badge = activity.findViewById(R.id.tv_msg_count);
        assertEquals(View.INVISIBLE, badge.getVisibility());
        // The registered unread-count listeners sit in the private "listeners" field, so
        // reflection is the only way to reach them.
        Field field = Intercom.class.getDeclaredField("listeners");
        field.setAccessible(true);
        List<UnreadConversationCountListener> listeners = (List<UnreadConversationCountListener>) field.get(Intercom.client());
        // Iterates over a copy, so a listener that adds or removes itself during the callback
        // cannot break the loop.
        for (UnreadConversationCountListener listener : new ArrayList<>(listeners)) listener.onCountUpdate(2);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("2", badge.getText().toString());
        int registered = listeners.size();
        controller.pause();
        // Pausing the screen must unregister exactly one listener.
        assertEquals(registered - 1, listeners.size());
    }

    @Test
    public void backReturnsOnBack() {
        activity.findViewById(R.id.iv_back).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The default false means the "on_back" extra must really be present and true.
        assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("on_back", false));
    }

    @Test
    public void excludedAppsRowOpensThatScreen() {
        activity.findViewById(R.id.rl_excluded_apps).performClick();
        // getNextStartedActivity takes the latest intent this activity started, so only the row
        // click can have produced it.
        assertEquals(ExcludeAppsActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
