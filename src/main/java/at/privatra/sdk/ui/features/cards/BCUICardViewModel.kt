/*
 * Exposes display values for a card page. The title, text color and bank name are computed from
 * the mutable card property on each access, so they follow whichever card is assigned.
 */
package at.privatra.sdk.ui.features.cards

import android.app.Application
import androidx.annotation.ColorRes
import at.privatra.sdk.ui.BCCardImpl
import at.privatra.sdk.ui.BCMCommerceManager
import at.privatra.sdk.ui.business.BCUIIRepository
import at.privatra.sdk.ui.presentation.viewmodles.BCUIPageViewModel

class BCUICardViewModel(application: Application, repository: BCUIIRepository) :BCUIPageViewModel() {

    var card : BCCardImpl? = null
    var barcode : String? = null
    var shortCode : String? = null

    init {
        BCMCommerceManager.Builder.create()

        barcode = card?.bcBarcode?.onlineLongCode
        shortCode = card?.bcBarcode?.shortCode
    }

    val title : String?
        get() {
            return card?.bcCard?.displayName
        }

    /**
     * Luminance below 128 picks the white color resource: a luminance of 40 gives white, while 200
     * or a null luminance gives blue.
     */
    @ColorRes
    fun getTextColor() : Int {
        val luminance = card?.bcCard?.luminance
        return if (luminance != null && luminance < 128) at.privatra.sdk.ui.R.color.blue_code_white else at.privatra.sdk.ui.R.color.blue_code_blue
    }

    val bank : String?
        get() {
            val bank = card?.bcCard?.name
            // A non-blank name is returned unless it equals the title; a null or blank name yields
            // null.
            return if (!bank.isNullOrBlank() && !bank.equals(title)) bank else null
        }

    fun onPause() {

    }
}
