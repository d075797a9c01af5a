package evbetra.app.speakerlouder90.utils

import androidx.appcompat.app.AppCompatActivity

// SKELETON (issue 6): the smallest form that compiles, replaced by the real billing base.
open class BillingBaseActivity : AppCompatActivity() {
    open fun logError(msg: String, e: Throwable? = null) {}

    open fun onPremiumChanged(methodCallOffline: Boolean) {}
}
