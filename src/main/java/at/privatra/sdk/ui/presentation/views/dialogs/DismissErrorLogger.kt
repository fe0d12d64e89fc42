package at.privatra.sdk.ui.presentation.views.dialogs

import io.reactivex.functions.Consumer
import timber.log.Timber

/**
 * Logs errors of the dialog's dismiss stream.
 */
internal object DismissErrorLogger : Consumer<Throwable> {
    override fun accept(throwable: Throwable) {
        // Only the localized message is logged, not the stack trace; a throwable with no message
        // logs its class name.
        Timber.e(throwable.localizedMessage ?: throwable.toString())
    }
}
