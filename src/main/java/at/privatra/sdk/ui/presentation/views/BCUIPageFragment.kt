/*
 * Base for page fragments that connects a view model's navigation requests to the navigation
 * service and ends that connection when the fragment is destroyed. The component must be set
 * before initializeViewModel or any service getter is used. The disposables container holds the
 * navigation service itself, so disposing the container disposes the service.
 */
package at.privatra.sdk.ui.presentation.views

import at.privatra.sdk.ui.injection.BCUIComponent
import at.privatra.sdk.ui.presentation.viewmodles.BCUIPageViewModel
import at.privatra.sdk.ui.presentation.viewservices.BCUIIDialogService
import at.privatra.sdk.ui.presentation.viewservices.BCUIIProgressService
import at.privatra.sdk.ui.presentation.viewservices.BCUIPermissionService
import io.reactivex.disposables.CompositeDisposable

abstract class BCUIPageFragment : BCUIPermissionFragment() {
    lateinit var component: BCUIComponent

    var disposables = CompositeDisposable()

    /**
     * The component may return null here, so callers must handle a missing progress service.
     */
    val progressService: BCUIIProgressService?
        get() = component.progressService()

    override val permissionService: BCUIPermissionService
        get() = component.permissionService()

    val dialogService: BCUIIDialogService
        get() = component.dialogService()

    @Suppress("unused")
    protected fun initializeViewModel(viewModel: BCUIPageViewModel) {
        // Any earlier container is disposed before it is replaced, so calling this again ends the
        // previous navigation subscription.
        disposables.dispose()
        disposables.clear()
        disposables = CompositeDisposable()

        // The service that holds the subscription is the one disposed with this container in
        // onDestroy.
        component.navigationService().let {
            it.subscribeViewRequest(viewModel.navigationRequest)
            disposables.add(it)
        }
    }

    override fun onDestroy() {
        // This disposes the navigation service added in initializeViewModel; a container that was
        // never filled disposes nothing.
        disposables.dispose()
        super.onDestroy()
    }
}
