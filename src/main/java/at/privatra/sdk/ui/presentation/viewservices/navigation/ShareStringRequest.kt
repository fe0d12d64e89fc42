/*
 * Navigation request carrying a text string together with a Context.
 */
package at.privatra.sdk.ui.presentation.viewservices.navigation

import android.content.Context

internal class ShareStringRequest(
    val context: Context,
    val text: String
) :
    BCUINavigationRequestModel()
