package evbetra.app.speakerlouder90.registry

import android.content.Context
import android.content.Intent
import evbetra.app.speakerlouder90.billing.BillingHelperResult

// SKELETON (issue 4): the smallest form that compiles, replaced by the real restore logic.
class BillingHelper(val context: Context, val publicKey: String) {
    interface SetupFinishedListener {
        fun onSetupFinished(result: BillingHelperResult)
    }

    interface InventoryListener {
        fun onInventoryLoaded(failure: BillingHelperResult, purchases: ItemRegistry?)
    }

    class BillingException(message: String) : Exception(message)

    var available = false
    var inventoryQueried = false

    fun startSetup(listener: SetupFinishedListener) {}

    fun queryInventory(listener: InventoryListener) {}

    fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean = false

    fun dispose() {}
}
