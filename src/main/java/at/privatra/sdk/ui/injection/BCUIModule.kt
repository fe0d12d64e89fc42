/*
 * Implements the component for a single host, either an activity or a fragment, and builds each
 * service when it is asked for. Activity-bound services look first at the fragment's current
 * activity and fall back to the stored activity, so a fragment-based module needs its fragment
 * attached at call time. The progress, dialog, navigation, network and location accessors
 * construct a new object on each call. The lifecycle observer lives in the companion and is shared
 * by every module, while the repositories and the permission service come from their own
 * getInstance calls.
 */
package at.privatra.sdk.ui.injection

import android.app.Application
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ProcessLifecycleOwner
import at.privatra.sdk.ui.business.BCUIIMCommerceRepository
import at.privatra.sdk.ui.business.BCUIIRepository
import at.privatra.sdk.ui.business.BCUIITokenRepository
import at.privatra.sdk.ui.business.entities.BCUIConfig
import at.privatra.sdk.ui.presentation.viewservices.BCUIIDialogService
import at.privatra.sdk.ui.presentation.viewservices.BCUIIProgressService
import at.privatra.sdk.ui.presentation.viewservices.BCUILifecycleObserver
import at.privatra.sdk.ui.presentation.viewservices.BCUILocationService
import at.privatra.sdk.ui.presentation.viewservices.BCUINavigationService
import at.privatra.sdk.ui.presentation.viewservices.BCUINetworkObserver
import at.privatra.sdk.ui.presentation.viewservices.BCUIPermissionService
import at.privatra.sdk.ui.presentation.viewservices.dialogs.BCUIDialogService
import at.privatra.sdk.ui.presentation.viewservices.dialogs.BCUIProgressService
import at.privatra.sdk.ui.presentation.viewservices.navigation.BCUIINavigationHandler

internal class BCUIModule(
    private val activity: FragmentActivity?,
    private val fragment: Fragment?,
) : BCUIComponent {

    companion object {
        /**
         * Created once, when the class is first initialised, and registered with the process-wide
         * lifecycle, so every module returns this same observer and it receives process-level
         * lifecycle events rather than a single screen's.
         */
        private val sharedLifecycleObserver = BCUILifecycleObserver()
            .also { ProcessLifecycleOwner.get().lifecycle.addObserver(it) }
    }

    override fun permissionService(): BCUIPermissionService {
        return BCUIPermissionService.getInstance()
    }

    /**
     * Unlike the other host accessors, this one does not throw when no activity resolves: a
     * detached fragment with no stored activity yields null.
     */
    override fun progressService(): BCUIIProgressService? {
        return if (fragment?.activity != null) {
            BCUIProgressService(fragment.activity!!)
        } else if (activity != null) {
            BCUIProgressService(activity)
        } else {
            null
        }
    }

    override fun dialogService(): BCUIIDialogService {
        // Chooses by whether the fragment is present, not whether it is attached, so a detached
        // fragment makes fragment.activity!! throw, and a module with neither host throws on
        // activity!!.
        return if (fragment != null) {
            BCUIDialogService(application(), fragment.activity!!)
        } else {
            BCUIDialogService(application(), activity!!)
        }
    }

    override fun navigationService(
        navigationHandler: BCUIINavigationHandler?,
    ): BCUINavigationService {
        return if (navigationHandler != null) {
            BCUINavigationService(navigationHandler)
        } else {
            BCUINavigationService()
        }
    }

    override fun tokenRepository(): BCUIITokenRepository {
        return BCUIITokenRepository.getInstance()
    }

    override fun mCommerceRepository(): BCUIIMCommerceRepository {
        return BCUIIMCommerceRepository.getInstance()
    }

    override fun application(): Application {
        // If the fragment is absent or detached, this falls back to the stored activity, and !!
        // throws NullPointerException when that is also null, for example a module from
        // get(fragment) before attachment.
        return fragment?.activity?.application
            ?: activity!!.application
    }

    /**
     * The config branch wires this module's mCommerce and token repositories into createInstance,
     * and each such call creates a new repository.
     */
    override fun uiRepository(config: BCUIConfig?): BCUIIRepository {
        return if (config != null) {
            BCUIIRepository.createInstance(config, mCommerceRepository(), tokenRepository())
        } else {
            BCUIIRepository.getInstance()
        }
    }

    override fun networkObserver(): BCUINetworkObserver {
        // Resolves the host the same way application() does and constructs a fresh observer on
        // every call.
        return BCUINetworkObserver(fragment?.activity ?: activity!!)
    }

    override fun locationService(): BCUILocationService {
        return BCUILocationService()
    }

    override fun lifecycleObserver(): BCUILifecycleObserver {
        return sharedLifecycleObserver
    }
}
