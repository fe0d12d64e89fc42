/*
 * Error consumer for the card menu subscription; each error is logged via Timber.
 */
package at.privatra.sdk.ui.presentation.viewservices

import io.reactivex.functions.Consumer

import timber.log.Timber

internal object CardMenuErrorLogger : Consumer<Throwable> {
    override fun accept(error: Throwable) {
        Timber.e(error)
    }
}
