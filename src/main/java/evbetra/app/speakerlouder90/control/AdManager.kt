package evbetra.app.speakerlouder90.control

import evbetra.app.speakerlouder90.activities.MainActivity

// SKELETON (issue 6): the smallest form that compiles, replaced by the real banner/rewarded ads.
object AdManager {
    fun updateAd(activity: MainActivity) {}

    fun loadRewardedAd(activity: MainActivity) {}
}
