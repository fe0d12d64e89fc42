/*
 * Declares the dialog operations a UI host provides: two displayDialog variants, one taking string
 * resource ids and one taking ready text, plus a network-error dialog, a system alert and a
 * dismiss call. In both displayDialog variants the buttons and listeners default to null, and a
 * BCUIDialogType must always be given.
 */
package at.privatra.sdk.ui.presentation.viewservices

import android.content.DialogInterface
import at.privatra.sdk.ui.R

interface BCUIIDialogService {
    /**
     * Interface default that returns a fixed color resource; an implementer may override it.
     */
    val primaryColorRes: Int
        get() = R.color.blue_code_blue

    fun displayDialog(
        imageResource: Int,
        titleId: Int,
        messageId: Int,
        positiveButtonId: Int? = null,
        positiveButtonListener: DialogInterface.OnClickListener? = null,
        negativeButtonId: Int? = null,
        negativeButtonListener: DialogInterface.OnClickListener? = null,
        dialogType: BCUIDialogType
    )

    fun displayDialog(
        imageResource: Int,
        title: CharSequence,
        message: CharSequence,
        positiveButton: CharSequence? = null,
        positiveButtonListener: DialogInterface.OnClickListener? = null,
        negativeButton: CharSequence? = null,
        negativeButtonListener: DialogInterface.OnClickListener? = null,
        dialogType: BCUIDialogType
    )

    fun displayNetworkErrorDialog(dismissListener: DialogInterface.OnClickListener? = null)

    /**
     * Takes the same text and button arguments as the text variant of displayDialog, but no dialog
     * type.
     */
    fun showSystemAlert(
        imageResource: Int,
        title: CharSequence,
        message: CharSequence,
        positiveButton: CharSequence? = null,
        positiveButtonListener: DialogInterface.OnClickListener? = null,
        negativeButton: CharSequence? = null,
        negativeButtonListener: DialogInterface.OnClickListener? = null
    )

    fun dismissDialog()

    /**
     * Required by both displayDialog variants to mark a dialog as INFO or ERROR.
     */
    enum class BCUIDialogType {
        INFO,
        ERROR
    }
}
