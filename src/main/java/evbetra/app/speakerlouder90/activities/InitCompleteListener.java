/*
 * Supplies one shared, stateless callback for MobileAds.initialize whose completion handler does
 * nothing, so callers need not create a new listener each time.
 */
package evbetra.app.speakerlouder90.activities;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

// Ignores the ad SDK's initialization result
final class InitCompleteListener implements OnInitializationCompleteListener {
    public static final InitCompleteListener INSTANCE = new InitCompleteListener();


    @Override
    public final void onInitializationComplete(InitializationStatus initializationStatus) {
    }
}
