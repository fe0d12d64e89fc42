/*
 * Exposes a stream of notifications, typed by the model class, that callers can subscribe to.
 */
package at.privatra.sdk.ui.presentation.viewservices.navigation

import io.reactivex.Observable

internal interface BCUIIViewRequest<TModel : Any> {
    fun getNotifications(): Observable<TModel>
}
