/*
 * Hosts a web mini-app inside a bottom-sheet dialog, with URL, title, height and options passed as
 * fragment arguments by createInstance. onCreate connects the view model's navigation requests to
 * the navigation service and subscribes to the close and back triggers. onViewCreated binds the
 * buttons and view-model streams, reads the arguments, registers a callback object with the web
 * view and loads the URL. onStart sizes the sheet to its content and sets the peek height after
 * the first layout. All subscriptions share one CompositeDisposable, and page requests that need
 * the host go to an optional registered listener.
 */
package at.privatra.sdk.ui.features.vas

import android.app.Dialog
import android.content.DialogInterface
import android.graphics.Color
import android.location.Location
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProviders
import at.privatra.sdk.core.BCDisplayUtil
import at.privatra.sdk.ui.BCWidgetWebViewPWA
import at.privatra.sdk.ui.R
import at.privatra.sdk.ui.injection.BCUIComponent
import at.privatra.sdk.ui.injection.BCUIViewModelFactory
import at.privatra.sdk.ui.presentation.viewservices.BCUIIDialogService
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import kotlinx.android.synthetic.main.privatra_sdk_ui_fragment_overlay_webview.*

/**
 * Fragment representing an overlay webview "Mini-App".
 * Extends BottomSheetDialogFragment to allow to open/close the overlay webview via sliding up/down.
 * Uses BCUIOverlayWebViewViewModel to control the navigation and look and feel via navigation requests.
 *
 * Note: Closing and back navigation are triggered by the BCUIOverlayWebViewViewModel.
 */
class BCUIOverlayWebViewFragment : BottomSheetDialogFragment() {

    companion object {

        /**
         * Argument keys: createInstance writes them and onViewCreated reads them back, so both
         * sides must use these same constants.
         */
        private const val EXTRA_URL = "EXTRA_URL"
        private const val EXTRA_TITLE = "EXTRA_TITLE"
        private const val EXTRA_HEIGHT = "EXTRA_HEIGHT"
        private const val EXTRA_OPTIONS = "EXTRA_OPTIONS"

        /**
         * Values go into the arguments bundle rather than fields, so they are restored if the
         * system recreates the fragment. A null title or options is stored as null.
         */
        fun createInstance(url: String, title: String?, height: Int, options: String?): BCUIOverlayWebViewFragment {
            val fragment = BCUIOverlayWebViewFragment()
            // The capacity of 4 matches the four entries put below.
            val bundle = Bundle(4)
            bundle.putString(EXTRA_URL, url)
            bundle.putString(EXTRA_TITLE, title)
            bundle.putInt(EXTRA_HEIGHT, height)
            bundle.putString(EXTRA_OPTIONS, options)
            fragment.arguments = bundle
            return fragment
        }
    }

    // Assigned in onCreate; as a lateinit, reading it before then throws.
    internal lateinit var viewModel: BCUIOverlayWebViewViewModel

    private lateinit var component: BCUIComponent
    // Replaced in onCreate and disposed in onDestroy; anything added to a disposed composite is
    // disposed at once.
    var disposables: CompositeDisposable = CompositeDisposable()
    // Optional host callback. Every forward uses a safe call, so with no listener registered those
    // requests do nothing and onCanPay answers false.
    private var listener: BCWidgetWebViewPWA.BCWebViewNavigationPWA? = null

    // Resolves through component, so it can only be read after onCreate has assigned it.
    val dialogService: BCUIIDialogService
        get() = component.dialogService()

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        // Makes the sheet container that holds this view transparent, so only the layout's own
        // background shows.
        super.onActivityCreated(savedInstanceState)
        (view?.parent as View).setBackgroundColor(Color.TRANSPARENT)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Disposes any subscriptions left from an earlier creation before building a new set; a
        // disposed composite cannot be reused, hence the fresh instance.
        disposables.dispose()
        disposables.clear()
        disposables = CompositeDisposable()
        component = BCUIComponent.get(this)
        val factory = BCUIViewModelFactory(component)
        viewModel = ViewModelProviders.of(this, factory).get(BCUIOverlayWebViewViewModel::class.java)

        // The navigation service subscribes to the view model's requests and is added to
        // disposables, so it is disposed together with the fragment.
        component.navigationService().let {
            it.subscribeViewRequest(viewModel.navigationRequest)
            disposables.add(it)
        }

        disposables.add(
                viewModel.closeTrigger.observeOn(AndroidSchedulers.mainThread()).subscribe {
                    dismissAllowingStateLoss()
                }
        )

        disposables.add(
                viewModel.backTrigger.observeOn(AndroidSchedulers.mainThread()).subscribe {
                    handleOnBackPressed()
                }
        )
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The back key first walks the web view's history and closes the sheet only when there is
        // nothing left to go back to.
        val dialog = object : BottomSheetDialog(requireContext(), theme) {
            override fun onBackPressed() {
                handleOnBackPressed()
            }
        }
        // Touches outside the sheet leave it open.
        dialog.setCanceledOnTouchOutside(false)
        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.privatra_sdk_ui_fragment_overlay_webview, container, false)
    }

    override fun onDestroy() {
        // Ends every subscription in the shared composite, including the navigation service's.
        disposables.dispose()
        super.onDestroy()
    }

    override fun onStart() {
        super.onStart()
        if (dialog != null) {
            // design_bottom_sheet is the container the material BottomSheetDialog puts the content
            // in; sizing it to wrap content lets the sheet follow the fragment view.
            dialog?.findViewById<View>(R.id.design_bottom_sheet)?.let { bottomSheet ->
                bottomSheet.layoutParams?.let {
                    it.height = ViewGroup.LayoutParams.WRAP_CONTENT
                }
                val behavior = BottomSheetBehavior.from(bottomSheet)
                // The page's focus and minimize calls read the sheet's state.
                webview.setBottomSheetBehavior(behavior)
                view?.also { fragmentView ->
                    fragmentView.viewTreeObserver?.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                        override fun onGlobalLayout() {
                            try {
                                // The listener removes itself first, so the requestLayout below
                                // does not run it again.
                                fragmentView.viewTreeObserver.removeGlobalOnLayoutListener(this)
                                behavior.peekHeight = fragmentView.height
                                view?.requestLayout()
                            } catch (e: Exception) {
                                // layout errors are ignored
                            }
                        }
                    })
                }
            }
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Replaces the mini-app page with the blank address once the sheet is closed.
        webview.loadUrl(BCWidgetWebViewPWA.ABOUT_BLANK)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        backButton.setOnClickListener(BackButtonClickListener(this))

        // Each stream subscription goes into disposables, so onDestroy ends it.
        disposables.add(viewModel.canGoBack
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(CanGoBackConsumer(this))
        )

        disposables.add(viewModel.title
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(TitleConsumer(this))
        )

        closeButton.setOnClickListener(CloseButtonClickListener(this))

        disposables.add(
                viewModel.isLoading.observeOn(AndroidSchedulers.mainThread()).subscribe(LoadingConsumer(this))
        )

        // Uses the display height when there are no arguments. With arguments, a missing
        // EXTRA_HEIGHT reads as 0.
        var minHeight = BCDisplayUtil.getDisplayHeight(requireContext())
        var options: String? = null
        arguments?.let { args ->
            viewModel.url.accept(args.getString(EXTRA_URL, ""))
            viewModel.title.accept(args.getString(EXTRA_TITLE, ""))
            options = args.getString(EXTRA_OPTIONS)
            minHeight = args.getInt(EXTRA_HEIGHT)
        }
        (view as ConstraintLayout).minHeight = minHeight

        // Page callbacks: when a page finishes, the loading flag and title update. Close,
        // minimize, scanner and payment requests dismiss the sheet, and the rest go to the
        // listener.
        webview.setupWebView(object:BCWidgetWebViewPWA.BCWebViewNavigationPWA{
            override fun onFocused() { }
            override fun onPageStarted() { }
            override fun onPageFinished() {
                // The web view becomes visible and the loading flag clears only when a page has
                // finished loading.
                webview.visibility = View.VISIBLE
                viewModel.isLoading.accept(false)
                updateTitle()
            }

            override fun onError(errorCode: Int) { }

            override fun onCanPay(): Boolean {
                // Without a listener, payment is reported as unavailable.
                return listener?.onCanPay() ?: false
            }

            override fun onCloseMiniApp() {
                dismissAllowingStateLoss()
            }

            override fun onMinimizeWebview() {
                dismissAllowingStateLoss()
            }

            override fun onOpenScanner() {
                listener?.onOpenScanner()
                dismissAllowingStateLoss()
            }

            override fun onRefreshed() {
                updateTitle()
            }

            override fun onVibrate() {
                listener?.onVibrate()
            }

            override fun onPlaySound(soundName: String) {
                listener?.onPlaySound(soundName)
            }

            override fun onRequestLoyaltyId() {
                // Sends the text "null" when no loyalty data is set.
                webview.sendLoyaltyId(viewModel.loyaltyData ?: "null")
            }

            override fun onInitiatePayment(params: String, isOverlayWebView: Boolean) {
                // Passes true whatever flag the page sent, marking the payment as started from
                // this overlay, and then closes the sheet.
                listener?.onInitiatePayment(params, true)
                dismissAllowingStateLoss()
            }

            override fun onRequestLocationPermission() {
                listener?.onRequestLocationPermission()
            }

            override fun onStartOnboarding() {
                listener?.onStartOnboarding()
            }

            override fun onOpenOverlayWebView(url: String, title: String, heightInPercent: Float, options: String) {
            }

            override fun onLoadInternal(url: String) {
                listener?.onLoadInternal(url)
            }

            override fun onShareString(text: String) {
                listener?.onShareString(text)
            }

        })

        // Loads the URL taken from the arguments, then forwards the options to the page if there
        // are any.
        load(viewModel.url.value!!)
        options?.let { options ->
            webview.sendOptions(options)
        }
    }

    private fun handleOnBackPressed() {
        // When navigateBack returns true, the title is refreshed from the page now shown;
        // otherwise the sheet is dismissed.
        if (webview.navigateBack()) {
            updateTitle()
        } else {
            dismissAllowingStateLoss()
        }
    }

    fun setLocation(location: Location){
        // Goes through webview, so it needs the fragment's view to exist.
        webview.sendLocation(location)
    }

    /**
     * @param url point to browse to
     */
    fun load(url: String, title: String?=null, options: String?=null) {
        webview.loadUrl(url)
    }
    private fun updateTitle() {
        // Copies the web view's current page title into the title relay.
        viewModel.title.accept(webview.title)
    }

    fun registerListener(listener: BCWidgetWebViewPWA.BCWebViewNavigationPWA) {
        // Only one listener is kept; registering again replaces the previous one.
        this.listener = listener
    }

    fun unregisterListener() {
        listener = null
    }
}
