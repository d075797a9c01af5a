package evbetra.app.speakerlouder90.registry

import android.content.Context
import android.content.Intent
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase.PurchaseState
import evbetra.app.speakerlouder90.billing.BillingHelperResult

/**
 * Restores purchases through the billing client: startSetup connects it, queryInventory hands the
 * owned in-app items to the listener as an ItemRegistry. The client checks the purchases with the
 * store itself; no signature is checked here with [publicKey].
 */
class BillingHelper(context: Context, val publicKey: String) {
    interface SetupFinishedListener {
        fun onSetupFinished(result: BillingHelperResult)
    }

    interface InventoryListener {
        fun onInventoryLoaded(failure: BillingHelperResult, purchases: ItemRegistry?)
    }

    class BillingException(message: String) : Exception(message)

    /** True once the client has connected, until it disconnects or the helper is disposed. */
    var available = false
        private set
    var inventoryQueried = false
        private set
    private var client: BillingClient? = BillingClient.newBuilder(context).enablePendingPurchases()
        .setListener { _, _ -> }.build()

    fun startSetup(listener: SetupFinishedListener) {
        client?.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                available = billingResult.responseCode == BillingClient.BillingResponseCode.OK
                listener.onSetupFinished(BillingHelperResult(billingResult.responseCode, billingResult.debugMessage))
            }

            override fun onBillingServiceDisconnected() {
                available = false
            }
        })
    }

    fun queryInventory(listener: InventoryListener) {
        val client = client
        if (client == null || !available) throw BillingException("Billing is not set up.")
        val result = client.queryPurchases(BillingClient.SkuType.INAPP)
        inventoryQueried = true
        if (result.responseCode != BillingClient.BillingResponseCode.OK) {
            listener.onInventoryLoaded(BillingHelperResult(result.responseCode, "Purchases could not be queried."), null)
            return
        }
        val registry = ItemRegistry()
        for (purchase in result.purchasesList.orEmpty()) {
            if (purchase.purchaseState == PurchaseState.PURCHASED) {
                registry.addItem(Purchase(purchase.sku, BillingClient.SkuType.INAPP))
            }
        }
        listener.onInventoryLoaded(BillingHelperResult(result.responseCode, "Purchases queried."), registry)
    }

    /** The billing client reports purchases to its listener, so no activity result is claimed. */
    fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean = false

    fun dispose() {
        client?.endConnection()
        client = null
        available = false
    }
}
