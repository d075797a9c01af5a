/*
 * Robolectric tests of the banner, the interstitials, the splash hand-over and the premium pass,
 * run against the app's billing client with test hooks. Each test starts from
 * TestSupport.newProcess. The stored premiumpass flag and the remove-ads buttons are checked,
 * along with log lines under the AdManager and InterstitialAdManager tags, which record ad
 * requests that got no fill.
 */
package evbetra.app.speakerlouder90;

import static android.content.DialogInterface.BUTTON_NEUTRAL;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;

import com.android.billingclient.api.BillingClient;
import com.google.android.gms.ads.rewarded.RewardItem;

import evbetra.app.speakerlouder90.activities.MainActivity;
import evbetra.app.speakerlouder90.activities.SettingActivity;
import evbetra.app.speakerlouder90.activities.SplashActivity;
import evbetra.app.speakerlouder90.control.PremiumManager;
import evbetra.app.speakerlouder90.utils.SessionManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class AdsAndPremiumTest {
    /**
     * Must match PremiumManager's product id, or the recorded purchase would not count.
     */
    static final String LIFETIME_PASS = "com.smoothmobile.loudvolumeboost.lifetimepass";

    @Before
    public void setUp() throws Exception {
        TestSupport.newProcess();
    }

    private static boolean premium() {
        // Reads the stored flag directly, with false when it is unset.
        return TestSupport.session().getBooleanValue("premiumpass", false);
    }

    /**
     * Checks the remove-ads buttons on both the basic and the advanced fragment.
     */
    private static void assertAds(int visibility, MainActivity main) {
        assertEquals(visibility, main.getBasicFragment().getRemoveAdsButton().getVisibility());
        assertEquals(visibility, main.getAdvancedFragment().getRemoveAdsButton().getVisibility());
    }

    @Test
    public void bannerIsRequestedAndHiddenWhenNothingFills() {
        MainActivity main = TestSupport.startMain().get();
        // A banner log line shows a request was made; with no fill the failure listener collapses
        // the view.
        assertTrue(ShadowLog.getLogsForTag("AdManager").stream().anyMatch(l -> l.msg.startsWith("banner")));
        assertEquals(View.GONE, main.getAdView().getVisibility());
    }

    @Test
    public void lifetimePurchaseInTheStoreMakesPremiumAtNextStartAndHidesAds() {
        MainActivity first = TestSupport.startMain().get();
        assertFalse(premium());
        assertAds(View.VISIBLE, first);

        // The second start connects billing again, and storePremium finds the purchased lifetime
        // pass.
        BillingClient.recordPurchaseForTest(LIFETIME_PASS);
        MainActivity main = TestSupport.startMain().get();
        assertTrue(premium());
        assertEquals(View.GONE, main.getAdView().getVisibility());
        assertAds(View.GONE, main);
    }

    @Test
    public void thirdCountedClickAsksForTheSecondInterstitial() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        View row = settings.findViewById(R.id.rl_soft_boost);
        row.performClick();
        row.performClick();
        TestSupport.idle(1);
        // After two clicks no request for the second interstitial has been made yet.
        assertEquals(0, secondInterstitialRequests());
        row.performClick();
        TestSupport.idle(1);
        assertEquals(1, secondInterstitialRequests());
        // The click counter starts again from 0 after the third click.
        assertEquals(0, TestSupport.session().getIntValue("click_count", -1));
    }

    private static long secondInterstitialRequests() {
        // Each request counts through its failure line, which begins with the ad's name, "second".
        return ShadowLog.getLogsForTag("InterstitialAdManager").stream().filter(l -> l.msg.startsWith("second")).count();
    }

    @Test
    public void removeAdsDialogOffersThePassesAndTheStoreTakesNoPayment() {
        // The dialog builds its positive button label from this stored price.
        TestSupport.session().putStringValue("passPrice", "4.99");
        // Makes the product known, so the query finds it and the purchase flow is launched.
        BillingClient.recordProductForTest(LIFETIME_PASS, "4.99");
        MainActivity main = TestSupport.startMain().get();
        main.getAdvancedFragment().getRemoveAdsButton().performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Lifetime pass 4.99", dialog.getButton(BUTTON_POSITIVE).getText().toString());
        // WatchAd is unset, so its default shows the rewarded-ad option.
        assertEquals(View.VISIBLE, dialog.getButton(BUTTON_NEUTRAL).getVisibility());

        dialog.getButton(BUTTON_POSITIVE).performClick();
        TestSupport.idle(1);
        // Launching the flow completes no purchase, so premium stays off.
        assertFalse(premium());
    }

    @Test
    public void rewardedPassSetsPremiumAndIsGoneTwelveHoursLater() throws Exception {
        ActivityController<MainActivity> controller = TestSupport.startMain();
        MainActivity main = controller.get();
        main.getBasicFragment().getRemoveAdsButton().performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(BUTTON_NEUTRAL).performClick();
        TestSupport.idle(1);
        // No rewarded ad is loaded in the test, so the neutral button only shows the toast.
        assertEquals("No ad is ready yet. Please try again later.", ShadowToast.getTextOfLatestToast());
        assertFalse(premium());

        // Calls the reward directly, as if the user had watched the ad.
        new PremiumManager.PassReward(main).onUserEarnedReward(new RewardItem() {
        });
        assertTrue(premium());
        assertAds(View.GONE, main);
        // Pausing and resuming runs the premium check again; a pass started just now is still
        // running.
        controller.pause().resume();
        TestSupport.idle(1);
        assertTrue(premium());

        SessionManager session = TestSupport.session();
        long start = main.getDateFormat().parse(session.getStringValue("currentTime", null)).getTime();
        // Moves the recorded start back 12 hours, so the next check finds the pass over.
        session.putStringValue("currentTime", main.getDateFormat().format(new Date(start - 12 * 3600_000L)));
        controller.pause().resume();
        TestSupport.idle(1);
        assertFalse(premium());
        // Once premium is cleared, the remove-ads buttons are visible again.
        assertAds(View.VISIBLE, main);
    }

    @Test
    public void splashHandsOverOnItsTimerAndWhenTheInterstitialFails() {
        Robolectric.buildActivity(SplashActivity.class).setup();
        TestSupport.idle(1);
        // After one idle step the splash has not yet started anything.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // Once its timer has run, the splash starts MainActivity.
        TestSupport.idle(8);
        assertStartedMain();

        // Now stored as not premium, the interstitial loads, fails and the splash moves on at once.
        Robolectric.buildActivity(SplashActivity.class).setup();
        // On this start the failed interstitial load hands over without waiting for the timer.
        TestSupport.idle(1);
        assertStartedMain();
    }

    private static void assertStartedMain() {
        assertEquals(MainActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }
}
