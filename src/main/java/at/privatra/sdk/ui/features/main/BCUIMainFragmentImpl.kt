/*
 * Hosts the SDK's main screen and swaps child fragments into R.id.container on its own child
 * fragment manager. The config comes either from createInstance or from the saved bundle under
 * "EXTRA_CONFIG", and either path must build the repository before the loyalty, endpoint or
 * onDestroy members use it. The view model's viewState records which kind of child is showing, and
 * back handling reads it. onCreate wires navigation, foreground changes and screenshot blocking,
 * and onDestroy tears them down.
 */
package at.privatra.sdk.ui.features.main

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders

import at.privatra.sdk.token.BCAcknowledgeType
import at.privatra.sdk.token.BCTokenManager
import at.privatra.sdk.ui.BCUtilTokenHandler
import at.privatra.sdk.ui.R
import at.privatra.sdk.ui.business.BCUIIRepository
import at.privatra.sdk.ui.business.entities.BCUIConfig
import at.privatra.sdk.ui.business.entities.BCUIINavigationItem
import at.privatra.sdk.ui.business.entities.BCUILoyaltyData
import at.privatra.sdk.ui.features.cards.BCUICardsFragment
import at.privatra.sdk.ui.features.menu.BCUICardMenuFragment
import at.privatra.sdk.ui.features.webview.BCUIWebViewFragment
import at.privatra.sdk.ui.injection.BCUIComponent
import at.privatra.sdk.ui.injection.BCUIViewModelFactory
import at.privatra.sdk.ui.presentation.extensions.BCUIConfigParcelable
import at.privatra.sdk.ui.presentation.extensions.toBCUIConfig
import at.privatra.sdk.ui.presentation.extensions.toParcelable
import at.privatra.sdk.ui.presentation.viewservices.navigation.BCUIIBackButtonParticipant
import at.privatra.sdk.ui.presentation.viewservices.navigation.BCUIINavigationHandler
import at.privatra.sdk.ui.presentation.viewservices.notification.BCUINotificationService

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import timber.log.Timber

class BCUIMainFragmentImpl : BCUIMainFragment(), BCUIINavigationHandler {
    private val disposables = CompositeDisposable()
    private var config: BCUIConfig? = null
    /**
     * Built at construction, so createInstance can call uiRepository on it right after the
     * constructor.
     */
    internal val component = BCUIComponent.get(this@BCUIMainFragmentImpl)

    internal lateinit var repository: BCUIIRepository
    internal lateinit var viewModel: BCUIMainViewModel

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.privatra_sdk_ui_fragment_main, container, false)

    override fun onCreate(savedInstanceState: Bundle?) {
        // Restoring here, before super.onCreate, sets config and repository before the framework
        // re-creates child fragments in that call.
        savedInstanceState?.also {
            (it.get("EXTRA_CONFIG") as? BCUIConfigParcelable)?.let { parcelable ->
                val restoredConfig = parcelable.toBCUIConfig()
                config = restoredConfig
                repository = component.uiRepository(restoredConfig)
            }
        }

        super.onCreate(savedInstanceState)
        // ViewModelProviders keeps this instance across configuration changes, so viewState
        // survives recreation.
        viewModel = ViewModelProviders.of(this, BCUIViewModelFactory(component)).get(BCUIMainViewModel::class.java)

        component.navigationService(this).let {
            it.subscribeViewRequest(viewModel.navigationRequest)
            // The service is a disposable, so adding it here ends its subscription in onDestroy.
            disposables.addAll(it)
        }

        // skip(1) drops the first emitted value, so ForegroundObserver only receives later
        // changes.
        disposables.addAll(
            component.lifecycleObserver().isForeground()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .skip(1)
                .subscribe(ForegroundObserver(this), {
                    Timber.e(it)
                })
        )

        BCUINotificationService.createNotificationChannel(requireContext())
        // FLAG_SECURE applies to the whole activity window in every environment except STAGING and
        // SANDBOX.
        when (BCTokenManager.Instance.get().environment) {
            BCTokenManager.Environment.STAGING, BCTokenManager.Environment.SANDBOX -> {
                // screenshots stay allowed on test environments
            }
            else -> requireActivity().window.setFlags(
                WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE
            )
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs each time the view is created, so the card view is requested again after
        // recreation.
        viewModel.navigateToCardView()
    }

    /**
     * Returns true while entries remain on the back stack after this press. Example: with 2
     * entries and a participant handling back in CARD_VIEW, nothing pops and the result is true.
     * With 1 entry in PIN_VIEW, the stack pops, the count drops to 0, and the result is false.
     */
    override fun onBackPressed(): Boolean {
        var backFragmentConsumed = false
        var popRequested = false

        val manager = childFragmentManager
        val currentFragment: Fragment? = manager.primaryNavigationFragment
        if (currentFragment is BCUIIBackButtonParticipant && currentFragment.handleBackButton()) {
            // In PIN_VIEW a handled back still counts as unconsumed, so the stack is popped
            // anyway.
            backFragmentConsumed = (viewModel.viewState != BCUIMainViewModel.ViewState.PIN_VIEW)
        }

        var backStackCount = manager.backStackEntryCount

        if (currentFragment != null && !backFragmentConsumed) {
            popRequested = true
            try {
                childFragmentManager.popBackStack()
            } catch (e: Exception) {
            }
        }

        if (popRequested) {
            // popBackStack is asynchronous, so the count read earlier does not yet reflect the pop
            // and is lowered by hand.
            backStackCount--
        }

        return backStackCount > 0
    }

    override fun notifyResetNavigation() {
        // do nothing
    }

    override fun notifyOverrideNavigation(
        title: String?,
        leftItem: BCUIINavigationItem?,
        rightItem: BCUIINavigationItem?
    ) {
        // do nothing
    }

    /**
     * Routes through the host activity's back handling rather than popping here directly.
     */
    override fun navigateBack() {
        activity?.onBackPressed()
    }

    override fun showSubPage(fragment: Fragment) {
        // Any fragment outside these three types is classed as PIN_VIEW.
        viewModel.viewState = when (fragment) {
            is BCUIWebViewFragment -> BCUIMainViewModel.ViewState.WEB_VIEW
            is BCUICardsFragment -> BCUIMainViewModel.ViewState.CARD_VIEW
            is BCUICardMenuFragment -> BCUIMainViewModel.ViewState.CARD_MENU_VIEW
            else -> BCUIMainViewModel.ViewState.PIN_VIEW
        }
        // In PIN_VIEW the host activity finishes and no transaction is made.
        if (viewModel.viewState == BCUIMainViewModel.ViewState.PIN_VIEW) {
            activity?.run { finish() }
            return
        }
        childFragmentManager.beginTransaction().apply {
            // The fade only plays when a page is already stacked, so the first page appears
            // without animation.
            if (childFragmentManager.backStackEntryCount > 0) {
                setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
            }
            replace(R.id.container, fragment)
            addToBackStack(null)
            // onBackPressed, navigateWithClose and pauseFragment all act on this primary
            // navigation fragment.
            setPrimaryNavigationFragment(fragment)
            // This commits even after state has been saved, without throwing, at the cost of
            // losing the transaction on restore.
            commitAllowingStateLoss()
        }
    }

    override fun pauseFragment() {
        with(childFragmentManager.primaryNavigationFragment) {
            when (this) {
                is BCUICardsFragment -> showTopBackgroundAnimation()
                else -> {
                    // do nothing
                }
            }
        }
    }

    override fun navigateWithClose() {
        val currentFragment: Fragment? = childFragmentManager.primaryNavigationFragment
        var closeHandled = false
        // Unlike back handling, the close path ignores viewState and returns nothing.
        if (currentFragment is BCUIIBackButtonParticipant && currentFragment.handleCloseButton()) {
            closeHandled = true
        }

        if (currentFragment != null && !closeHandled) {
            try {
                childFragmentManager.popBackStack()
            } catch (e: Exception) {
            }
        }
    }

    override var customEndpoint: String?
        get() = repository.customEndpoint
        set(value) {
            repository.customEndpoint = value
        }

    override var loyaltyData: BCUILoyaltyData?
        get() = repository.loyaltyData
        set(value) {
            repository.loyaltyData = value
        }

    override fun acknowledgeNotification(identifier: Long, acknowledgeType: BCAcknowledgeType) {
        BCUtilTokenHandler.getInstance().acknowledgeNotification(identifier, acknowledgeType)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // When config is null, null is stored, and the safe cast in onCreate then restores
        // nothing.
        outState.putParcelable("EXTRA_CONFIG", config?.toParcelable())
    }

    override fun onDestroy() {
        // The subscriptions end before the repository is torn down, both ahead of the framework's
        // own teardown.
        disposables.dispose()
        repository.onDestroy()
        super.onDestroy()
    }

    companion object {
        /**
         * Sets config and repository before the fragment is attached, which satisfies onCreate's
         * need for a repository when nothing is restored.
         */
        fun createInstance(config: BCUIConfig): BCUIMainFragmentImpl = BCUIMainFragmentImpl().apply {
            this.config = config
            repository = component.uiRepository(config)
        }
    }

    private class SilentDebugTree : Timber.DebugTree() {
        override fun log(priority: Int, tag: String?, message: String, throwable: Throwable?) {
            /* no implementation intended */
        }

        override fun isLoggable(tag: String?, priority: Int): Boolean {
            // Returning false makes Timber skip log for this tree entirely.
            return false
        }
    }

    /**
     * The first instance plants a silent tree; it ignores all logs, so Timber calls here
     * produce no output.
     */
    init {
        // The forest check means that creating many instances plants at most one silent tree.
        if (Timber.forest().none { it is SilentDebugTree }) Timber.plant(SilentDebugTree())
    }
}
