/*
 * Tip choices, each pairing a view id with the fraction applied to a base amount.
 */
package at.privatra.sdk.ui.features.cards

import at.privatra.sdk.ui.R

enum class BCTippingValues(
    private val textResourceId: Int,
    private val percentage: Float
) {
    TIPPING_0_PERCENT(R.id.cardview_tipping_text0, 0f),
    TIPPING_10_PERCENT(R.id.cardview_tipping_text10, 0.1f),
    TIPPING_15_PERCENT(R.id.cardview_tipping_text15, 0.15f),
    TIPPING_20_PERCENT(R.id.cardview_tipping_text20, 0.2f);

    /**
     * Rounds to one decimal: base 23.45 at 0.15 gives 35.175 tenths, rounded to 35, so 3.5.
     */
    fun getTippingValue(tippingBase: Float): Float
            = Math.round(tippingBase * percentage * 10) * 0.1f
    fun getId(): Int = textResourceId
}
