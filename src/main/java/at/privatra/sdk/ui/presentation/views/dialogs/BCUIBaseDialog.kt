/*
 * Shared base for dialog fragments: it applies a common style on creation, offers an
 * onCreateDialog overload that colours the status bar and, outside the staging and sandbox
 * environments, marks the window secure, and ties a subscription container to the fragment's
 * lifetime. Subclasses call the overload from their own onCreateDialog and add Rx subscriptions to
 * disposables, which are released in onDestroy.
 */
package at.privatra.sdk.ui.presentation.views.dialogs

import android.app.Dialog
import android.os.Build
import android.os.Bundle
import android.view.WindowManager
import androidx.appcompat.app.AppCompatDialogFragment
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import at.privatra.sdk.token.BCTokenManager
import at.privatra.sdk.ui.R
import io.reactivex.disposables.CompositeDisposable

/**
 * This BCUIBaseDialog give the possibility to handle some of the default attributes of all Dialogs.
 */
open class BCUIBaseDialog : AppCompatDialogFragment() {

    /**
     * Disposed in onDestroy; after that, RxJava's CompositeDisposable disposes anything added to
     * it at once.
     */
    protected var disposables = CompositeDisposable()

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)

        // setStyle has to run before the dialog is built, and onCreate comes before onCreateDialog
        // in the fragment lifecycle.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.PrivaTra_SDK_UI_BaseDialogStyle)
    }

    fun onCreateDialog(savedInstanceState: Bundle?, primaryColorResource: Int): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            dialog.window!!.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            // The non-null assertions require the window and the host activity to exist, so this
            // must run while the fragment is attached.
            dialog.window!!.statusBarColor = ContextCompat.getColor(activity!!, primaryColorResource)
        }
        val environment = BCTokenManager.Instance.get().environment
        // FLAG_SECURE keeps the window out of screenshots and non-secure displays; it is set for
        // every environment except these two.
        if (environment != BCTokenManager.Environment.STAGING && environment != BCTokenManager.Environment.SANDBOX) {
            dialog.window!!.setFlags(
                WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE
            )
        }
        return dialog
    }

    override fun onDestroy() {
        disposables.dispose()

        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()

        // Dismissing on pause means the dialog does not survive the host going to the background.
        dismiss()
    }

    override fun dismiss() {
        // The guard makes dismissal a no-op when the fragment is not attached;
        // dismissAllowingStateLoss also works after the host's state has been saved.
        if (isAdded) {
            super.dismissAllowingStateLoss()
        }
    }
}
