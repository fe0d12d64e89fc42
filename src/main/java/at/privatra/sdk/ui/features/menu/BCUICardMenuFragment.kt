/*
 * Hosts a card menu as a container fragment whose child fragment manager holds the sub-pages, and
 * relays toolbar changes and back or close presses between the host and those sub-pages. onCreate
 * builds the view model from the injected component and subscribes the navigation service to the
 * view model's navigation requests. onViewCreated then loads the menu and card id from the
 * arguments set by createInstance and calls navigateToSettings with this fragment as navigation
 * handler. showSubPage swaps children in R.id.container, and back or close presses go first to the
 * primary child when it is a BCUIIBackButtonParticipant.
 */
package at.privatra.sdk.ui.features.menu

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModelProviders
import at.privatra.sdk.token.BCCardMenu
import at.privatra.sdk.ui.R
import at.privatra.sdk.ui.business.entities.BCUIINavigationItem
import at.privatra.sdk.ui.injection.BCUIComponent
import at.privatra.sdk.ui.injection.BCUIViewModelFactory
import at.privatra.sdk.ui.presentation.viewservices.navigation.BCUIIBackButtonParticipant
import at.privatra.sdk.ui.presentation.viewservices.navigation.BCUIINavigationHandler
import io.reactivex.disposables.CompositeDisposable

class BCUICardMenuFragment : Fragment(), BCUIINavigationHandler, BCUIIBackButtonParticipant {

    /**
     * Implemented by an embedding caller that wants to own the toolbar; notifyOverrideNavigation
     * and notifyResetNavigation only forward to it.
     */
    interface BCUICardMenuFragmentCallback {
        fun overrideNavigation(title: String?, leftItem: BCUIINavigationItem?, rightItem: BCUIINavigationItem?)
        fun resetNavigation()
    }

    internal lateinit var component: BCUIComponent
    var disposables = CompositeDisposable()

    /**
     * Set only by createInstance and not stored in the arguments, so a fragment re-created from
     * saved state has no callback. Its presence is also passed on as the external-use flag.
     */
    private var callback : BCUICardMenuFragmentCallback? = null
    private lateinit var viewModel: BCUICardMenuViewModel

    override fun navigateBack() {
        activity?.onBackPressed()
    }
    override fun navigateWithClose() {
        // Close is offered to the visible child first; only when it declines is the child stack
        // popped at once and the activity's back press run. With no primary child nothing happens.
        val currentFragment = childFragmentManager.primaryNavigationFragment
        val participant = currentFragment as? BCUIIBackButtonParticipant
        val handled = participant?.handleCloseButton() ?: false
        if (currentFragment != null && !handled) {
            try {
                childFragmentManager.popBackStackImmediate()
                activity?.onBackPressed()
            } catch (e: Exception) {
            }
        }
    }
    override fun notifyOverrideNavigation(
        title: String?,
        leftItem: BCUIINavigationItem?,
        rightItem: BCUIINavigationItem?
    ) {
        callback?.overrideNavigation(title, leftItem, rightItem)
    }
    override fun notifyResetNavigation() {
        callback?.resetNavigation()
    }

    override fun handleBackButton(): Boolean = onBackPressed()

    /** Close leaves the whole menu. */
    override fun handleCloseButton(): Boolean = false

    /**
     * Returns whether the press was consumed. Example: one stacked page and a child that declines
     * gives 1 - 1 = 0, so true; an empty stack gives -1, so false and the caller lets the activity
     * handle it.
     */
    fun onBackPressed(): Boolean {
        val currentFragment = childFragmentManager.primaryNavigationFragment
        val participant = currentFragment as? BCUIIBackButtonParticipant
        val handled = participant?.handleBackButton() ?: false
        // The count is read before popBackStack, which runs later, so the local decrement stands
        // in for the new depth.
        var backStackCount = childFragmentManager.backStackEntryCount
        if (currentFragment != null && !handled) {
            try {
                childFragmentManager.popBackStack()
            } catch (e: Exception) {

            }
            backStackCount--
        }
        return backStackCount >= 0
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        component = BCUIComponent.get(this)
        
        val factory = BCUIViewModelFactory(component)

        viewModel = ViewModelProviders.of(this, factory).get(BCUICardMenuViewModel::class.java)

        // Any earlier subscriptions are disposed before a fresh set is made, so running onCreate
        // again leaves no old subscriptions alive.
        disposables.dispose()
        disposables.clear()
        disposables = CompositeDisposable()
        component.navigationService().let {
            it.subscribeViewRequest(viewModel.navigationRequest)
            // The navigation service is kept as a disposable so onDestroy ends its subscription.
            disposables.add(it)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.privatra_sdk_ui_fragment_card_menu, container, false)
    override fun onDestroy() {
        disposables.dispose()
        super.onDestroy()
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val arguments = arguments
        if (arguments != null) {
            // Arguments must carry a menu, which createInstance always adds; without arguments
            // cardMenu stays unset and navigateToSettings reads an uninitialised lateinit.
            val cardMenu = arguments.getParcelable<BCCardMenu>(EXTRA_CARD_MENU) ?: throw Exception("No card menu!")
            viewModel.cardMenu = cardMenu
            viewModel.cardId = arguments.getString(EXTRA_CARD_ID)
        }
        viewModel.navigateToSettings(this, callback != null)
    }

    override fun showSubPage(fragment: Fragment) {
        // The settings page clears the whole child stack and becomes the root, off the back stack;
        // every other page is pushed onto it.
        val setAsRoot = (fragment is BCUISettingsFragment)
        val keepOnBackStack = !setAsRoot
        if(setAsRoot) {
            try {
                childFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
            } catch (e: Exception) {
            }
        }
        childFragmentManager.beginTransaction().apply {
            // Fades only when pages are already stacked; after the non-immediate pop above this
            // count may still show the old depth.
            if (childFragmentManager.backStackEntryCount > 0) {
                setCustomAnimations(
                    android.R.anim.fade_in,
                    android.R.anim.fade_out
                )
            }

            replace(R.id.container, fragment)
            if (keepOnBackStack) {
                addToBackStack(null)
            }
            // onBackPressed and navigateWithClose consult this primary fragment to find the
            // visible page.
            setPrimaryNavigationFragment(fragment)

        }.commitAllowingStateLoss()
    }

    companion object{
        private const val EXTRA_CARD_MENU = "EXTRA_CARD_MENU"
        private const val EXTRA_CARD_ID= "EXTRA_CARD_ID"
        fun createInstance(
            cardMenu: BCCardMenu,
            cardId: String?,
            callback: BCUICardMenuFragmentCallback?
        ): BCUICardMenuFragment {
            val fragment = BCUICardMenuFragment()
            val args = Bundle(1)
            args.putParcelable(EXTRA_CARD_MENU, cardMenu)
            args.putString(EXTRA_CARD_ID, cardId)
            fragment.arguments = args
            fragment.callback = callback
            return fragment
        }
    }

}
