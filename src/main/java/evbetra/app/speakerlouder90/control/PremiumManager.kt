package evbetra.app.speakerlouder90.control

import evbetra.app.speakerlouder90.activities.MainActivity

// SKELETON (issue 6): the smallest form that compiles, replaced by the real premium logic.
object PremiumManager {
    fun setupBilling(activity: MainActivity) {}

    fun enablePremiumPass(activity: MainActivity, value: String) {}

    @JvmStatic
    fun showPremiumPopup(activity: MainActivity) {}
}
