/*
 * Predicate admitting only ShareStringRequest items to the share subscription, so the subsequent
 * cast in ShareRequestMapper is a valid one.
 */
package at.privatra.sdk.ui.presentation.viewservices

import at.privatra.sdk.ui.presentation.viewservices.navigation.BCUINavigationRequestModel
import at.privatra.sdk.ui.presentation.viewservices.navigation.ShareStringRequest

import io.reactivex.functions.Predicate

internal object ShareRequestFilter : Predicate<BCUINavigationRequestModel> {
    override fun test(request: BCUINavigationRequestModel): Boolean {
        return request is ShareStringRequest
    }
}
