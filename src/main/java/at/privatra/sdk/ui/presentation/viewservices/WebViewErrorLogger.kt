/*
 * Error consumer for the web view subscription that logs every error through Timber.
 */
package at.privatra.sdk.ui.presentation.viewservices

import io.reactivex.functions.Consumer

import timber.log.Timber

internal object WebViewErrorLogger : Consumer<Throwable> {
    override fun accept(error: Throwable) {
        Timber.e(error)
    }
}
