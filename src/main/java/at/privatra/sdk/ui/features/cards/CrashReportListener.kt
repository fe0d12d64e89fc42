package at.privatra.sdk.ui.features.cards

import at.privatra.sdk.ui.BCFragmentCard

/**
 * Passes exceptions reported by the payment screen on to the host as errors.
 */
internal class CrashReportListener(private val fragment: BCUICardsFragment) : BCFragmentCard.BCCrashReportListener {
    override fun onReportCrash(e: Exception) {
        // The view model passes it on; nothing is rethrown here.
        fragment.viewModel.notifyError(e)
    }
}
