/*
 * Shows and dismisses the SDK's dialogs on one FragmentActivity. The resource-id overloads turn
 * their ids into strings through the activity and pass them to the CharSequence displayDialog.
 * That method wraps the content in a BCUIDialog fragment saved under a fixed tag, and
 * dismissDialog looks up the same tag to close it. showSystemAlert instead builds a plain
 * AlertDialog with no tag, so dismissDialog cannot close it. Both display paths do nothing while
 * the activity is destroyed or finishing, or while the foreground check says the app is in the
 * background.
 */
package at.privatra.sdk.ui.presentation.viewservices.dialogs

import android.app.Application
import android.content.DialogInterface

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity

import at.privatra.sdk.token.libraries.com.sjl.util.Lib__Foreground
import at.privatra.sdk.ui.R
import at.privatra.sdk.ui.presentation.views.dialogs.BCUIDialog
import at.privatra.sdk.ui.presentation.viewservices.BCUIIDialogService

internal class BCUIDialogService(
    private val application: Application,
    private val activity: FragmentActivity
) : BCUIIDialogService {

    /**
     * Closes the tagged dialog with state loss allowed, so it can run after the activity has saved
     * its state. It does nothing if no fragment has the tag or if that fragment is not a
     * DialogFragment.
     */
    override fun dismissDialog() {
        if (!activity.isDestroyed && !activity.isFinishing) {
            val oldFragment =
                activity.supportFragmentManager.findFragmentByTag(DIALOGSERVICE_DIALOG_FRAGMENT_TAG)
            if (oldFragment is DialogFragment)
                oldFragment.dismissAllowingStateLoss()
        }
    }

    override fun displayDialog(
        @DrawableRes
        imageResource: Int,
        @StringRes
        titleId: Int,
        @StringRes
        messageId: Int,
        @StringRes
        positiveButtonId: Int?,
        positiveButtonListener: DialogInterface.OnClickListener?,
        @StringRes
        negativeButtonId: Int?,
        negativeButtonListener: DialogInterface.OnClickListener?,
        dialogType: BCUIIDialogService.BCUIDialogType
    ) {
        // A null button id becomes null text, which the CharSequence overload passes on to
        // BCUIDialog unchanged.
        displayDialog(
            imageResource,
            activity.getString(titleId),
            activity.getString(messageId),
            if (positiveButtonId != null) activity.getString(positiveButtonId) else null,
            positiveButtonListener,
            if (negativeButtonId != null) activity.getString(negativeButtonId) else null,
            negativeButtonListener,
            dialogType
        )
    }

    /**
     * Only a positive button is passed, with the caller's listener attached to it, and the dialog
     * is shown as the INFO type.
     */
    override fun displayNetworkErrorDialog(dismissListener: DialogInterface.OnClickListener?) {
        displayDialog(
            R.drawable.privatra_sdk_ui_ic_attention,
            R.string.privatra_sdk_ui_error_no_connectivity_title,
            R.string.privatra_sdk_ui_error_no_connectivity_message,
            R.string.privatra_sdk_ui_btn_next,
            dismissListener,
            dialogType = BCUIIDialogService.BCUIDialogType.INFO
        )
    }

    override fun showSystemAlert(
        @DrawableRes imageResource: Int,
        title: CharSequence,
        message: CharSequence,
        positiveButton: CharSequence?,
        positiveButtonListener: DialogInterface.OnClickListener?,
        negativeButton: CharSequence?,
        negativeButtonListener: DialogInterface.OnClickListener?
    ) {
        // Starts as true, so if Lib__Foreground.get() throws, the alert is still shown as if the
        // app were in the foreground.
        var isForeGround = true
        try {
            val foreground = Lib__Foreground.get()
            isForeGround = !foreground.isBackground
        } catch (ignore: Exception) {
        }
        if (!activity.isDestroyed && !activity.isFinishing && isForeGround) {
            val builder =
                AlertDialog.Builder(activity)
            builder.setTitle(title)
            builder.setMessage(message)
            // Null or empty button text leaves that button out, so a dialog can end up with no
            // buttons at all.
            if (!positiveButton.isNullOrEmpty()) {
                builder.setPositiveButton(positiveButton, positiveButtonListener)
            }
            if (!negativeButton.isNullOrEmpty()) {
                builder.setNegativeButton(negativeButton, negativeButtonListener)
            }
            // An icon is set only for a resource id above zero, so passing 0 means no icon.
            if (imageResource > 0) {
                builder.setIcon(imageResource)
            }
            builder.show()
        }
    }

    override fun displayDialog(
        @DrawableRes imageResource: Int,
        title: CharSequence,
        message: CharSequence,
        positiveButton: CharSequence?,
        positiveButtonListener: DialogInterface.OnClickListener?,
        negativeButton: CharSequence?,
        negativeButtonListener: DialogInterface.OnClickListener?,
        dialogType: BCUIIDialogService.BCUIDialogType
    ) {
        // Uses the same default as showSystemAlert: if the lookup fails, the app counts as being
        // in the foreground.
        var isForeGround = true
        try {
            val foreground = Lib__Foreground.get()
            isForeGround = !foreground.isBackground
        } catch (ignore: Exception) {
        }
        if (!activity.isDestroyed && !activity.isFinishing && isForeGround) {
            // Any earlier dialog under the shared tag is dismissed first, so the new dialog takes
            // its place.
            dismissDialog()
            val dialogData = BCUIDialog.DialogData(
                imageResource,
                title,
                message,
                positiveButton,
                positiveButtonListener,
                negativeButton,
                negativeButtonListener,
                dialogType
            )
            val dialog = BCUIDialog.createInstance(application, dialogData, primaryColorRes)
            // Back presses and outside touches do not close the dialog; dismissDialog still can.
            dialog.isCancelable = false
            val transaction = activity.supportFragmentManager.beginTransaction()
            dismissDialog()
            // show adds and commits this transaction under the tag that dismissDialog looks up.
            // The transaction is also put on the back stack.
            transaction.addToBackStack(null)
            dialog.show(transaction, DIALOGSERVICE_DIALOG_FRAGMENT_TAG)
        }
    }

    companion object {
        /**
         * Both dismissDialog and displayDialog use this tag. Changing it on one side only would
         * leave shown dialogs that cannot be dismissed.
         */
        private const val DIALOGSERVICE_DIALOG_FRAGMENT_TAG = "privatra_sdk_ui_dialog_fragment"
    }
}
