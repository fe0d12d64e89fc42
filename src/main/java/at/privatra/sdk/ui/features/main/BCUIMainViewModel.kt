/*
 * Holds the main screen's current page kind, which the fragment sets on each navigation and reads
 * when handling back.
 */
package at.privatra.sdk.ui.features.main

import at.privatra.sdk.ui.business.BCUIIRepository
import at.privatra.sdk.ui.presentation.viewmodles.BCUIPageViewModel

class BCUIMainViewModel(repository: BCUIIRepository) : BCUIPageViewModel() {

    enum class ViewState {
        PIN_VIEW,
        WEB_VIEW,
        CARD_VIEW,
        CARD_MENU_VIEW
    }

    var viewState = ViewState.PIN_VIEW
}
