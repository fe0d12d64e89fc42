/*
 * Backs the notification stream with a PublishSubject. raise sends a model only to current
 * subscribers, so subscribers that join later miss earlier models.
 */
package at.privatra.sdk.ui.presentation.viewservices.navigation

import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

internal class BCUIViewRequest<TModel : Any> : BCUIIViewRequest<TModel> {
    private val notifications = PublishSubject.create<TModel>()

    override fun getNotifications(): Observable<TModel> {
        return this.notifications
    }

    fun raise(model: TModel) {
        this.notifications.onNext(model)
    }
}
