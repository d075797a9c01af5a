package evbetra.app.speakerlouder90.billing

// SKELETON (issue 4): the smallest form that compiles, replaced by the real result.
class BillingHelperResult(val response: Int, val message: String) {
    val isSuccess: Boolean get() = response == 0
    val isFailure: Boolean get() = !isSuccess
}
