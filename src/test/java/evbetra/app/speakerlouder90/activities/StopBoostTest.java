/*
 * Robolectric tests of the screen shown after the boost is stopped. setUp reaches it as a user
 * would: it pretends to be a basic-screen user, presses Stop and builds the stop activity from the
 * exact intent that press started. The tests then check that Rate opens a store or web listing
 * depending on which apps can answer, and that Close and Back finish the screen.
 */
package evbetra.app.speakerlouder90.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import evbetra.app.speakerlouder90.R;
import evbetra.app.speakerlouder90.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StopBoostTest {
    /**
     * The application's shadowed package manager decides here which activities can answer an
     * intent.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private StopBoostActivity stop;

    /** Opens the stop screen with the intent that the basic screen's Stop starts. */
    @Before
    public void setUp() throws Exception {
        TestSupport.newProcess();
        TestSupport.session().putBooleanValue("is_basic", true);
        MainActivity main = TestSupport.startMain().get();
        main.getBasicFragment().requireView().findViewById(R.id.btn_stop).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        stop = Robolectric.buildActivity(StopBoostActivity.class, intent).setup().get();
    }

    /**
     * Registers a made-up viewer activity whose VIEW filter accepts the given scheme, so URIs with
     * that scheme resolve to it.
     */
    private void answers(String scheme) {
        ComponentName viewer = new ComponentName("viewer." + scheme, "viewer.Main");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme(scheme);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(viewer);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(viewer, filter);
    }

    private Uri rate() {
        stop.findViewById(R.id.btn_rate).performClick();
        return shadowOf(app).getNextStartedActivity().getData();
    }

    @Test
    public void rateOpensStoreListingOrWebListingWithoutStore() throws Exception {
        // With checkActivities on, starting an intent that no activity answers throws instead of
        // being recorded. Rate's fallback to the web listing therefore only works if the button
        // catches that case.
        shadowOf(app).checkActivities(true);
        answers("http");
        // Only http is answerable at this point, so the web listing URL is opened.
        assertEquals("http://play.google.com/store/apps/details?id=" + app.getPackageName(), rate().toString());
        answers("market");
        // Once market is answerable too, the store URI is chosen.
        assertEquals("market://details?id=" + app.getPackageName(), rate().toString());
    }

    @Test
    public void closeFinishes() {
        stop.findViewById(R.id.btn_close).performClick();
        assertTrue(stop.isFinishing());
    }

    @Test
    public void backReturnsOnBack() {
        // Back must set RESULT_OK with "on_back" true before finishing, like the settings screen's
        // back icon.
        stop.onBackPressed();
        assertTrue(stop.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(stop).getResultCode());
        assertTrue(shadowOf(stop).getResultIntent().getBooleanExtra("on_back", false));
    }
}
