/*
 * Error consumer for the share subscription; each error is logged via Timber.
 */
package at.privatra.sdk.ui.presentation.viewservices

import io.reactivex.functions.Consumer

import timber.log.Timber

internal object ShareErrorLogger : Consumer<Throwable> {

    override fun accept(error: Throwable) {
        Timber.e(error)
    }
}
