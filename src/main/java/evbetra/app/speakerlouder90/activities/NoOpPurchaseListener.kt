/*
 * Ignores every purchase update and billing result, for a billing client that needs a listener but
 * acts on no updates.
 */
package evbetra.app.speakerlouder90.activities

import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener

internal object NoOpPurchaseListener : PurchasesUpdatedListener {
    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: MutableList<Purchase>?) {}
}
