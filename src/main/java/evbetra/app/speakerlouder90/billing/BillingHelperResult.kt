package evbetra.app.speakerlouder90.billing

/** A billing step's outcome: the billing client's response code (0 is OK) and its message. */
class BillingHelperResult(val response: Int, val message: String) {
    val isSuccess: Boolean get() = response == 0
    val isFailure: Boolean get() = !isSuccess

    override fun toString() = "BillingHelperResult: $message (response: $response)"
}
