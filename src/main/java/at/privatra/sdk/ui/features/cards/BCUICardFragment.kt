/*
 * Renders one card page. onCreate gets the dependency component, token repository and view model,
 * and onViewCreated then styles the inflated layout. Styling runs in a fixed order: the optional
 * SDK configuration adjusts the header and card frame, the menu button gets its default look, and
 * a branch on the card state overrides that look and reveals the matching button or placeholder
 * barcode. The bank logo loads asynchronously, and its listener changes the icon and title only
 * while the fragment's view still exists.
 */
package at.privatra.sdk.ui.features.cards

import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProviders

import at.privatra.sdk.core.BCDisplayUtil
import at.privatra.sdk.token.BCCardState
import at.privatra.sdk.ui.BCCardImpl
import at.privatra.sdk.ui.BCWidgetResizableTextView
import at.privatra.sdk.ui.R
import at.privatra.sdk.ui.business.BCUIITokenRepository
import at.privatra.sdk.ui.injection.BCUIComponent
import at.privatra.sdk.ui.injection.BCUIViewModelFactory
import at.privatra.sdk.ui.libraries.com.nostra13.universalimageloader.core.Lib__ImageLoader
import at.privatra.sdk.ui.presentation.views.BCUIPageFragment

import com.nostra13.universalimageloader.core.assist.FailReason
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener

class BCUICardFragment : BCUIPageFragment() {
    /**
     * Both fields are set in onCreate; the view setup reads them and relies on the lifecycle
     * running onCreate before onViewCreated.
     */
    private lateinit var viewModel: BCUICardViewModel
    private lateinit var tokenRepository: BCUIITokenRepository

    companion object {
        public fun createInstance(card: BCCardImpl): BCUICardFragment {
            return BCUICardFragment();
        }
    }

    /**
     * Shows or hides the title and bank name according to the flag, but hides the icon in both
     * cases; only a successful logo load in loadBankLogo makes the icon visible again.
     */
    private fun setBankInfoVisible(visible: Boolean) {
        requireView().findViewById<ImageView>(R.id.bankIcon).setVisibility(View.GONE)
        requireView().findViewById<TextView>(R.id.title).setVisibility(if(visible) View.VISIBLE else View.GONE)
        requireView().findViewById<TextView>(R.id.bank).setVisibility(if(visible) View.VISIBLE else View.GONE)
    }

    /**
     * Replaces the default menu icon with a close icon, 24dp wide with no left margin; it is
     * called after onViewCreated's default menu setup, which would otherwise overwrite it.
     */
    private fun setMenuButtonClose() {
        requireView().findViewById<ImageButton>(R.id.menuButton).let {
            it.setImageResource(R.drawable.privatra_sdk_ui_ic_close_black_24dp)
            it.layoutParams.width = BCDisplayUtil.DPI2PX(requireContext(), 24)
            val marginParams = it.layoutParams as ViewGroup.MarginLayoutParams
            marginParams.leftMargin = BCDisplayUtil.DPI2PX(requireContext(), 0);
            // The layout params were changed in place, so a new layout pass is needed before the
            // size and margin take effect.
            it.requestLayout()
        }
    }

    /**
     * Shows the placeholder barcode: fixed-height text with a constant number, redrawn through
     * invalidate, and the placeholder image made visible.
     */
    private fun showDummyBarcode() {
        requireView().findViewById<BCWidgetResizableTextView>(R.id.dummyBarcodeNumber).let {
            it.setFixedHeight(true)
            it.text ="2303 1974"
            it.invalidate()
        }
        requireView().findViewById<ImageView>(R.id.dummyBarcodeImage).setVisibility(View.VISIBLE)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        component = BCUIComponent.get(this)
        tokenRepository = component.tokenRepository()
        viewModel = ViewModelProviders.of(this, BCUIViewModelFactory(component)).get(BCUICardViewModel::class.java)
        initializeViewModel(viewModel)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.privatra_sdk_ui_fragment_card, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // When uiSdkConfig is null this whole block is skipped, and the header and card frame stay
        // as inflated.
        tokenRepository.uiSdkConfig?.also { uiSdkConfig ->
            // Header display option
            //on demand, maybe hide header
            if(uiSdkConfig.isCardHeader()) {
                // INVISIBLE rather than GONE, so the header keeps its space and the content below
                // does not move up.
                requireView().findViewById<ConstraintLayout>(R.id.header).setVisibility(View.INVISIBLE)
                setBankInfoVisible(false)
            }
            // Boarder display option
            //on demand, maybe border off
            if(uiSdkConfig.isCardBoarder()) {
                // With the border option on, the card is flat with square corners; otherwise it
                // gets 3dp elevation and 8dp corner radius, converted to pixels.
                requireView().findViewById<CardView>(R.id.card).let {
                    it.setCardElevation(0f)
                    it.setRadius(0f)
                }
            } else {
                requireView().findViewById<CardView>(R.id.card).let {
                    it.setCardElevation(BCDisplayUtil.DPI2PX(requireContext(), 3).toFloat())
                    it.setRadius(BCDisplayUtil.DPI2PX(requireContext(), 8).toFloat())
                }
            }
        }

        // This is the default menu look for every state; the ONBOARDING and SUSPENDED branches
        // below replace it through setMenuButtonClose.
        requireView().findViewById<ImageButton>(R.id.menuButton).let {
            it.setImageResource(R.drawable.privatra_sdk_ui_ic_more)
            it.layoutParams.width = BCDisplayUtil.DPI2PX(requireContext(), 6)
            val marginParams = it.layoutParams as ViewGroup.MarginLayoutParams
            marginParams.leftMargin = BCDisplayUtil.DPI2PX(requireContext(), 18);
            it.requestLayout()
        }

        // A null state, meaning no card or a card without a state, gets a white header, blue
        // icons, the placeholder barcode and the default-card button instead of a bank logo. Any
        // state not listed falls to else and keeps the default layout.
        when (viewModel.card?.state) {
            BCCardState.ACTIVE,
            BCCardState.PREVIEW -> {
                loadBankLogo()
            }
            BCCardState.ONBOARDING -> {
                showDummyBarcode()
                requireView().findViewById<Button>(R.id.onboardingButton).setVisibility(View.VISIBLE)
                setMenuButtonClose()
                loadBankLogo()
            }
            BCCardState.SUSPENDED -> {
                showDummyBarcode()
                requireView().findViewById<Button>(R.id.suspendedButton).setVisibility(View.VISIBLE)
                setMenuButtonClose()
                loadBankLogo()
            }
            null -> {
                setBankInfoVisible(false)
                requireView().findViewById<ConstraintLayout>(R.id.header).setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.blue_code_white))
                requireView().findViewById<ImageButton>(R.id.scannerButton).setColorFilter(ContextCompat.getColor(requireContext(), R.color.blue_code_blue))
                requireView().findViewById<ImageButton>(R.id.menuButton).setColorFilter(ContextCompat.getColor(requireContext(), R.color.blue_code_blue))

                showDummyBarcode()
                requireView().findViewById<Button>(R.id.defaultCardButton).setVisibility(View.VISIBLE)
            }
            else -> {}
        }
    }

    private fun loadBankLogo() {
        // The safe call passes a null URI when there is no card. The loader works asynchronously
        // and reports back through the listener below.
        Lib__ImageLoader.getInstance().displayImage(viewModel.card?.getLogoHeaderUrl(), requireView().findViewById<ImageView>(R.id.bankIcon),
                null, object : ImageLoadingListener {
            override fun onLoadingStarted(imageUri: String?, view: View?) {}
            // These callbacks do nothing when the view was destroyed before loading finished.
            override fun onLoadingFailed(imageUri: String?, view: View?, failReason: FailReason?) {
                // On failure only the icon is hidden, and the title is left as it was.
                getView()?.findViewById<ImageView>(R.id.bankIcon)?.setVisibility(View.GONE)
            }
            override fun onLoadingComplete(imageUri: String?, view: View?, bitmap: Bitmap?) {
                // On success the logo takes the title's place: the title is removed, and the icon
                // is scaled to fit and shown.
                getView()?.findViewById<TextView>(R.id.title)?.setVisibility(View.GONE)
                getView()?.findViewById<ImageView>(R.id.bankIcon)?.let {
                    it.setScaleType(ImageView.ScaleType.FIT_CENTER)
                    it.setVisibility(View.VISIBLE)
                }
            }
            override fun onLoadingCancelled(imageUri: String?, view: View?) {}
        })
    }
}
