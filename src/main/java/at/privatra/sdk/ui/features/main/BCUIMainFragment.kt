/*
 * Public abstract contract for the main fragment. The factory hides the concrete
 * BCUIMainFragmentImpl, and subclasses handle back presses, notification acknowledgement and
 * pausing.
 */
package at.privatra.sdk.ui.features.main

import androidx.fragment.app.Fragment

import at.privatra.sdk.token.BCAcknowledgeType
import at.privatra.sdk.ui.business.entities.BCUIConfig
import at.privatra.sdk.ui.business.entities.BCUILoyaltyData

abstract class BCUIMainFragment : Fragment() {

    companion object {
        fun createInstance(config: BCUIConfig): BCUIMainFragment {
            return BCUIMainFragmentImpl.createInstance(config)
        }
    }

    open var loyaltyData: BCUILoyaltyData? = null
    open var customEndpoint: String? = null

    /**
     * Returns whether the fragment handled the back press itself.
     */
    abstract fun onBackPressed(): Boolean

    abstract fun acknowledgeNotification(identifier: Long, acknowledgeType: BCAcknowledgeType)

    abstract fun pauseFragment()
}
