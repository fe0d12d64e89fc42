package at.privatra.sdk.ui.presentation.views

import android.content.DialogInterface

/**
 * The user keeps location services off: the stored location is used instead.
 */
internal class CancelDialogHandler(private val fragment: BCUILocationFragment) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        // The dialog and which are ignored; this button always falls back to the default location.
        fragment.setDefaultLocation()
    }
}
