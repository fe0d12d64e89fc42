/*
 * Error consumer for the settings page subscription that logs each error via Timber.
 */
package at.privatra.sdk.ui.presentation.viewservices

import io.reactivex.functions.Consumer

import timber.log.Timber

internal object SettingsErrorLogger : Consumer<Throwable> {
    override fun accept(error: Throwable) {
        Timber.e(error)
    }
}
