/*
 * Builds the SDK's view models with their constructor dependencies, which are pulled from a
 * BCUIComponent at creation time. create matches the requested class exactly against the known
 * view model classes and gives each one the application, the UI repository from getInstance and,
 * where needed, the token repository or a fresh network observer. The dialog view model instead
 * takes the application passed to this factory, and the pin view model takes no arguments. Any
 * other class goes to NewInstanceFactory, which instantiates it through its no-argument
 * constructor.
 */
package at.privatra.sdk.ui.injection

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import at.privatra.sdk.ui.features.cards.BCUICardViewModel
import at.privatra.sdk.ui.features.cards.BCUICardsViewModel
import at.privatra.sdk.ui.features.main.BCUIMainViewModel
import at.privatra.sdk.ui.features.menu.BCUICardMenuViewModel
import at.privatra.sdk.ui.features.menu.BCUISettingsViewModel
import at.privatra.sdk.ui.features.pin.BCUIPinViewModel
import at.privatra.sdk.ui.features.vas.BCUIOverlayWebViewViewModel
import at.privatra.sdk.ui.features.webview.BCUIWebViewViewModel
import at.privatra.sdk.ui.presentation.viewmodles.dialogs.BCUIDialogViewModel

/**
 * Both parameters default to null, and a missing component or application makes the !! in the
 * branch that needs it throw NullPointerException.
 */
class BCUIViewModelFactory(
    private var component: BCUIComponent? = null,
    private val application: Application? = null,
) : ViewModelProvider.NewInstanceFactory() {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Matching uses Class equality, so a subclass of a listed view model does not match here
        // and reaches the else branch.
        return when (modelClass) {
            BCUIMainViewModel::class.java -> {
                // No config is passed, so this takes the repository from getInstance rather than
                // building a new one.
                val uiRepository = component!!.uiRepository()
                BCUIMainViewModel(uiRepository) as T
            }

            // Needs neither component nor application, so it works with a factory created with no
            // arguments.
            BCUIPinViewModel::class.java -> BCUIPinViewModel() as T
            BCUICardsViewModel::class.java -> {
                val application = component!!.application()
                val uiRepository = component!!.uiRepository()
                BCUICardsViewModel(application, uiRepository) as T
            }

            BCUICardViewModel::class.java -> {
                val application = component!!.application()
                val uiRepository = component!!.uiRepository()
                BCUICardViewModel(application, uiRepository) as T
            }

            BCUICardMenuViewModel::class.java -> {
                val application = component!!.application()
                val uiRepository = component!!.uiRepository()
                BCUICardMenuViewModel(application, uiRepository) as T
            }

            BCUISettingsViewModel::class.java -> {
                val application = component!!.application()
                val uiRepository = component!!.uiRepository()
                // Settings is the only view model that also receives the token repository.
                val tokenRepository = component!!.tokenRepository()
                BCUISettingsViewModel(application, uiRepository, tokenRepository) as T
            }

            BCUIWebViewViewModel::class.java -> {
                val application = component!!.application()
                val uiRepository = component!!.uiRepository()
                // Each web view model gets its own observer, because networkObserver() constructs
                // a new one per call, bound to the host activity.
                val networkObserver = component!!.networkObserver()
                BCUIWebViewViewModel(application, uiRepository, networkObserver) as T
            }

            BCUIOverlayWebViewViewModel::class.java -> {
                val application = component!!.application()
                val uiRepository = component!!.uiRepository()
                val networkObserver = component!!.networkObserver()
                BCUIOverlayWebViewViewModel(application, uiRepository, networkObserver) as T
            }

            BCUIDialogViewModel::class.java -> {
                // Uses the factory's own application instead of component.application(), so this
                // branch works without a component.
                BCUIDialogViewModel(application!!) as T
            }

            else -> super.create(modelClass)
        }
    }
}
