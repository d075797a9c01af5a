/*
 * Tests the exclude apps screen against a package manager holding three installed packages, two of
 * them with a launcher entry. start builds the screen and waits for its loading dialog to close,
 * and rows lays out the list and reads each row's name, package and check box. The tests then
 * drive search, select all and the stored lists through the screen's menu and the session.
 */
package evbetra.app.speakerlouder90.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.text.Html;
import android.text.SpannedString;
import android.view.Menu;
import android.widget.CheckBox;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import evbetra.app.speakerlouder90.R;
import evbetra.app.speakerlouder90.TestSupport;
import evbetra.app.speakerlouder90.models.InstalledApp;
import evbetra.app.speakerlouder90.utils.CommonFunctions;
import evbetra.app.speakerlouder90.utils.SessionManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ExcludeAppsTest {
    private static final String ZETA = "com.zeta.radio", ALPHA = "org.alpha.player";
    private SessionManager session;
    private ExcludeAppsActivity activity;

    @Before
    public void setUp() throws Exception {
        TestSupport.newProcess();
        session = TestSupport.session();
        // Plain Service gets no launcher entry, so it must not appear among the rows.
        install(ZETA, "Zeta Radio", true);
        install("net.plain.service", "Plain Service", false);
        install(ALPHA, "Alpha Player", true);
    }

    /**
     * Installs a package with that label and, when launchable, answers a MAIN/LAUNCHER query
     * limited to that package with a Main activity; the screen's lookup finds apps through that
     * query.
     */
    private static void install(String pkg, CharSequence label, boolean launchable) {
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new android.content.pm.ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        pm.installPackage(info);
        if (!launchable) return;
        ResolveInfo resolve = new ResolveInfo();
        resolve.activityInfo = new ActivityInfo();
        resolve.activityInfo.packageName = pkg;
        resolve.activityInfo.name = pkg + ".Main";
        pm.addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pkg), resolve);
    }

    /**
     * The list loads off the main thread, so this builds the screen and then sleeps and idles the
     * main looper for up to 200 rounds until the loading dialog closes; the assertion fails the
     * test if it never does.
     */
    private void start() throws InterruptedException {
        activity = Robolectric.buildActivity(ExcludeAppsActivity.class).setup().get();
        Dialog loading = ShadowDialog.getLatestDialog();
        for (int i = 0; i < 200 && loading.isShowing(); i++) {
            Thread.sleep(20);
            TestSupport.idle(1);
        }
        assertFalse(loading.isShowing());
    }

    /** Each row as "name package checked". */
    private List<String> rows() {
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // Measuring and laying out the list at 1000 by 2000 makes the RecyclerView bind a child
        // for each current item before the children are read.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.tv_app_name);
            TextView pkg = list.getChildAt(i).findViewById(R.id.tv_package_name);
            CheckBox state = list.getChildAt(i).findViewById(R.id.cb_state);
            rows.add(name.getText() + " " + pkg.getText() + " " + state.isChecked());
        }
        return rows;
    }

    private Menu menu() {
        return shadowOf(activity).getOptionsMenu();
    }

    @Test
    public void listsLaunchableAppsByNameWithoutThisApp() throws Exception {
        // Reinstalls ALPHA with a bold styled label; its row must still show the plain text, and
        // rows come sorted by name, Alpha before Zeta.
        install(ALPHA, new SpannedString(Html.fromHtml("<b>Alpha</b> Player", 0)), true);
        start();
        assertEquals(List.of("Alpha Player " + ALPHA + " false", "Zeta Radio " + ZETA + " false"), rows());
    }

    @Test
    public void theListsShownChangeOnlyOnTheMainThread() throws Exception {
        // Holds the session preferences' internal lock while the screen is built, so the
        // background loading blocks on reading the stored list until setup has returned.
        Object prefsLock = ReflectionHelpers.getField(
                RuntimeEnvironment.getApplication().getSharedPreferences("app_session", 0), "mLock");
        synchronized (prefsLock) { // the loading waits for the stored list until the screen is up
            activity = Robolectric.buildActivity(ExcludeAppsActivity.class).setup().get();
        }
        // Waits until the loading posts its result to the main looper. At that point the adapter
        // must still be empty, and only idling the looper may fill it with the two rows.
        for (int i = 0; i < 200 && shadowOf(Looper.getMainLooper()).isIdle(); i++) { // until the list is built
            Thread.sleep(20);
        }
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        assertEquals(0, list.getAdapter().getItemCount());
        TestSupport.idle(1);
        assertEquals(2, rows().size());
    }

    @Test
    public void anUninstalledAppKeepsItsRow() throws Exception {
        start();
        // Search does not rebuild the list from the package manager: after ZETA is removed, the
        // query a, which both names contain, still shows both rows.
        shadowOf(activity.getPackageManager()).removePackage(ZETA);
        ((SearchView) menu().findItem(R.id.item_search).getActionView()).setQuery("a", false);
        assertEquals(List.of("Alpha Player " + ALPHA + " false", "Zeta Radio " + ZETA + " false"), rows());
    }

    @Test
    public void searchMatchesNameOrPackage() throws Exception {
        start();
        SearchView search = (SearchView) menu().findItem(R.id.item_search).getActionView();
        // Matching ignores case and checks both the name and the package: zeta r hits Zeta Radio
        // by name, ORG.ALPHA hits the alpha package, and an empty query restores both.
        search.setQuery("zeta r", false);
        assertEquals(List.of("Zeta Radio " + ZETA + " false"), rows());
        search.setQuery("ORG.ALPHA", false);
        assertEquals(List.of("Alpha Player " + ALPHA + " false"), rows());
        search.setQuery("", false);
        assertEquals(2, rows().size());
    }

    @Test
    public void selectAllSetsEveryAppAndSavesThem() throws Exception {
        start();
        CheckBox all = (CheckBox) menu().findItem(R.id.item_check_all).getActionView();
        assertFalse(all.isChecked());
        // Sets the pressed state a touch would leave before the click. Every row must then show
        // checked, and every saved entry must be on and marked user edited.
        all.setPressed(true);
        all.performClick();
        TestSupport.idle(1);
        assertEquals(List.of("Alpha Player " + ALPHA + " true", "Zeta Radio " + ZETA + " true"), rows());
        for (Object app : session.getObjectList("exclude_list", InstalledApp.class)) {
            assertTrue(((InstalledApp) app).getState() && ((InstalledApp) app).isUserEdited());
        }
    }

    @Test
    public void savedListIsReloadedWhenItChangesAndOnTheNextStart() throws Exception {
        // A stored remote list that turns ZETA on sets its initial state; both launchable apps are
        // then saved in exclude_list.
        session.putStringValue("remote_config_apps_list",
                "{\"list\":[{\"package_name\":\"" + ZETA + "\",\"enable_state\":true}]}");
        start();
        assertEquals(List.of("Alpha Player " + ALPHA + " false", "Zeta Radio " + ZETA + " true"), rows());
        assertEquals(2, session.getObjectList("exclude_list", InstalledApp.class).size());
        // Changes ZETA through the shared helper, outside the screen. After a second of idling the
        // shown row reads false, and a fresh start keeps that saved state over the remote default.
        CommonFunctions.INSTANCE.addToExcludeList(session, ZETA);
        TestSupport.idle(1);
        assertEquals(List.of("Alpha Player " + ALPHA + " false", "Zeta Radio " + ZETA + " false"), rows());
        start();
        assertEquals(List.of("Alpha Player " + ALPHA + " false", "Zeta Radio " + ZETA + " false"), rows());
    }
}
