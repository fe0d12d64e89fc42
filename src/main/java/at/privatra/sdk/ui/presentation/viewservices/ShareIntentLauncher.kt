/*
 * Shares the request's text by starting an Android share chooser for a send intent.
 */
package at.privatra.sdk.ui.presentation.viewservices

import android.content.Intent

import androidx.core.content.ContextCompat

import at.privatra.sdk.ui.presentation.viewservices.navigation.ShareStringRequest

import io.reactivex.functions.Consumer

internal object ShareIntentLauncher : Consumer<ShareStringRequest> {
    override fun accept(request: ShareStringRequest) {
        val sendIntent: Intent = Intent().apply {
            action = Intent.ACTION_SEND
            // The HTML MIME type decides which receiving apps the chooser lists.
            type = "text/html"
            putExtra(Intent.EXTRA_TEXT, request.text)
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }

        // No chooser title is given; the request's own context starts the chooser.
        val shareIntent = Intent.createChooser(sendIntent, null)
        ContextCompat.startActivity(request.context, shareIntent, null)
    }
}
