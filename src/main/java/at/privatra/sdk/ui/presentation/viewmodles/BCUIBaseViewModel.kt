/*
 * Base view model that disposes every subscription added to its CompositeDisposable when cleared.
 */
package at.privatra.sdk.ui.presentation.viewmodles

import androidx.lifecycle.ViewModel

import io.reactivex.disposables.CompositeDisposable

abstract class BCUIBaseViewModel : ViewModel() {

    val disposables = CompositeDisposable()

    override fun onCleared() {
        disposables.dispose()

        super.onCleared()
    }

}
