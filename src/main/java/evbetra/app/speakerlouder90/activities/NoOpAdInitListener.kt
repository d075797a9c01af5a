/*
 * Satisfies the ad SDK's initialization callback but ignores the reported status, so nothing runs
 * when initialization completes.
 */
package evbetra.app.speakerlouder90.activities

import com.google.android.gms.ads.initialization.InitializationStatus
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener

internal object NoOpAdInitListener : OnInitializationCompleteListener {
    override fun onInitializationComplete(initializationStatus: InitializationStatus) {}
}
