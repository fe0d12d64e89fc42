/*
 * Extends the base page view model with one mutable url property.
 */
package at.privatra.sdk.ui.features.pin

import at.privatra.sdk.ui.presentation.viewmodles.BCUIPageViewModel

class BCUIPinViewModel : BCUIPageViewModel() {

    var url: String = ""
}
