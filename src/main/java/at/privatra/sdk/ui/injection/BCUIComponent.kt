/*
 * Declares the services and repositories the SDK's UI layer obtains through one object, plus two
 * factory functions that bind that object to a hosting activity or to a fragment. Each companion
 * get returns a BCUIModule holding only one of the two hosts, so every host-dependent accessor
 * resolves its Activity from whichever host was supplied.
 */
package at.privatra.sdk.ui.injection

import android.app.Application
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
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
import at.privatra.sdk.ui.presentation.viewservices.navigation.BCUIINavigationHandler

interface BCUIComponent {

    companion object {
        /**
         * Builds a module with no fragment, so activity-bound services always use this activity.
         */
        fun get(activity: FragmentActivity): BCUIComponent {
            return BCUIModule(activity, null)
        }

        /**
         * Builds a module with no stored activity; activity-bound services then need the fragment
         * attached when they are called.
         */
        fun get(fragment: Fragment): BCUIComponent {
            return BCUIModule(null, fragment)
        }
    }

    fun permissionService(): BCUIPermissionService

    /**
     * Nullable because the module returns null when no activity can be resolved from its host.
     */
    fun progressService(): BCUIIProgressService?

    fun dialogService(): BCUIIDialogService

    /**
     * With the default null handler, the service is built with its no-argument constructor.
     */
    fun navigationService(navigationHandler: BCUIINavigationHandler? = null): BCUINavigationService

    fun tokenRepository(): BCUIITokenRepository

    fun mCommerceRepository(): BCUIIMCommerceRepository

    fun application(): Application

    /**
     * A non-null config builds a new repository from it, and null returns the one from
     * getInstance.
     */
    fun uiRepository(config: BCUIConfig? = null): BCUIIRepository

    fun networkObserver(): BCUINetworkObserver

    fun locationService(): BCUILocationService

    fun lifecycleObserver(): BCUILifecycleObserver
}
