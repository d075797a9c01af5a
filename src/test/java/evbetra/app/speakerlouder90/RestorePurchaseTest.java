/*
 * Checks the settings screen's restore button against the billing client's purchase store. With
 * nothing recorded, the button reports no purchases and leaves premiumpass false. Once the
 * lifetime pass is recorded, the same button restores it and sets premiumpass.
 */
package evbetra.app.speakerlouder90;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.android.billingclient.api.BillingClient;

import evbetra.app.speakerlouder90.activities.SettingActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RestorePurchaseTest {
    @Before
    public void setUp() throws Exception {
        TestSupport.newProcess();
    }

    @Test
    public void restoreFindsNothingThenTheRecordedLifetimePass() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        View restore = settings.findViewById(R.id.rl_restore_purchase);
        restore.performClick();
        TestSupport.idle(1);
        assertEquals("No previous purchases found.", ShadowToast.getTextOfLatestToast());
        assertFalse(TestSupport.session().getBooleanValue("premiumpass", false));

        // Records the lifetime pass from AdsAndPremiumTest so the next restore query finds it;
        // newProcess in setUp emptied the store beforehand.
        BillingClient.recordPurchaseForTest(AdsAndPremiumTest.LIFETIME_PASS);
        restore.performClick();
        TestSupport.idle(1);
        assertEquals("purchased restored", ShadowToast.getTextOfLatestToast());
        assertTrue(TestSupport.session().getBooleanValue("premiumpass", false));
    }
}
