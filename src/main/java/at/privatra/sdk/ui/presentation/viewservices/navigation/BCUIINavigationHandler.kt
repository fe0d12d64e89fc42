/*
 * Declares the calls a host provides to close or go back, to override or reset the navigation
 * title and left and right items, and to show a fragment as a sub page.
 */
package at.privatra.sdk.ui.presentation.viewservices.navigation

import androidx.fragment.app.Fragment

import at.privatra.sdk.ui.business.entities.BCUIINavigationItem

interface BCUIINavigationHandler {
    fun navigateWithClose()

    fun navigateBack()

    fun notifyOverrideNavigation(
        title: String?,
        leftItem: BCUIINavigationItem?,
        rightItem: BCUIINavigationItem?
    )

    fun notifyResetNavigation()

    fun showSubPage(fragment: Fragment)
}
