/*
 * Starts the app the way the launcher does and checks the handover. The application must be the
 * app's own LoudlyApp, and the manifest's launch activity is built and given time to run. The
 * activity it starts next must be MainActivity, with both of its style fragments added.
 */
package evbetra.app.speakerlouder90;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;

import evbetra.app.speakerlouder90.activities.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    @Before
    public void setUp() throws Exception {
        TestSupport.newProcess();
    }

    @Test
    public void launcherHandsOverToMainWithBothScreens() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof LoudlyApp);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName())
                .asSubclass(AppCompatActivity.class), launch).setup();
        // Runs the main looper for nine seconds so the launch screen's delayed handover has fired
        // before the started activity is read.
        TestSupport.idle(9);

        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // Building MainActivity from the intent the launch screen started keeps any extras that
        // screen passed.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertTrue(main.getBasicFragment().isAdded());
        assertTrue(main.getAdvancedFragment().isAdded());
    }
}
