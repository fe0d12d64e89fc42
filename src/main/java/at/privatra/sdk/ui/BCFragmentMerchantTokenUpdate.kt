/*
 * Shows a status screen for a merchant token message, with the header and footer text taken from
 * the message and the token state choosing between two looks. createInstance puts the message on
 * the fragment, onCreateView inflates the layout, and onViewCreated fills it in, so the message
 * has to be set before the view is created. An ACTIVE state gives a blue background with the
 * progress bar shown and the icon hidden. Any other state, or no message at all, gives red with
 * the icon shown and the progress bar hidden.
 */
package at.privatra.sdk.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar

import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat

import at.privatra.sdk.token.BCMerchantTokenMessage
import at.privatra.sdk.token.BCMerchantTokenState
import at.privatra.sdk.ui.presentation.util.BCUITextSizeUtil

class BCFragmentMerchantTokenUpdate : BCFragmentBase() {

    private var message: BCMerchantTokenMessage? = null

    companion object {
        fun createInstance(message: BCMerchantTokenMessage): BCFragmentMerchantTokenUpdate {
            val fragment = BCFragmentMerchantTokenUpdate()
            // The message goes straight into the field, not into an arguments Bundle.
            fragment.message = message
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.privatra_sdk_ui_fragment_merchant_token_update, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val headerLabel: AppCompatTextView = requireView().findViewById(R.id.header)
        headerLabel.text = message?.headerMessage

        val footerLabel: AppCompatTextView = requireView().findViewById(R.id.footer)
        footerLabel.text = message?.footerMessage

        // A null message gives a null state, which is not ACTIVE, so the screen falls into the
        // red, icon-visible case.
        val state = message?.state
        val isActive = (state == BCMerchantTokenState.ACTIVE)
        view.also {
            it.setBackgroundColor(ContextCompat.getColor(requireContext(),
                if (isActive) R.color.blue_code_blue else R.color.blue_code_red))
        }

        val icon: ImageView = requireView().findViewById(R.id.icon)
        icon.visibility = if (isActive) View.INVISIBLE else View.VISIBLE

        val progress: ProgressBar = requireView().findViewById(R.id.progress)
        progress.visibility = if (isActive) View.VISIBLE else View.INVISIBLE

        // These lookups return the same header and footer views that were filled above.
        val headerText: AppCompatTextView = requireView().findViewById(R.id.header)
        val footerText: AppCompatTextView = requireView().findViewById(R.id.footer)
        BCUITextSizeUtil(headerText, footerText).updateTextSize()
    }

}
