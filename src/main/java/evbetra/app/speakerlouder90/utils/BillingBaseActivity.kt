package evbetra.app.speakerlouder90.utils

import android.os.Bundle
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import com.android.billingclient.api.BillingClient
import evbetra.app.speakerlouder90.control.PremiumManager

/**
 * Reports the premium state: the stored one when created (offline), then the store's once the
 * billing client has queried the purchases and premiumpass is stored again.
 */
open class BillingBaseActivity : AppCompatActivity() {
    private var billingClient: BillingClient? = null

    // After the subclass's onCreate, so the screen it set up is there to be updated.
    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        onPremiumChanged(true)
        billingClient = PremiumManager.connectBilling(this) { onPremiumChanged(false) }
    }

    override fun onDestroy() {
        billingClient?.endConnection()
        super.onDestroy()
    }

    open fun logError(msg: String, e: Throwable? = null) {
        Log.e(javaClass.simpleName, msg, e)
    }

    open fun onPremiumChanged(methodCallOffline: Boolean) {
        logError("onPremiumChanged : methodCallOffline = $methodCallOffline")
    }
}
