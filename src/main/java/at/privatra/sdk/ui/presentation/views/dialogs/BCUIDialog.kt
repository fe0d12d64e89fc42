/*
 * Builds a fixed-layout alert dialog from a DialogData. createInstance stores the application,
 * data and status-bar colour; onCreateDialog then gets a view model, binds the data to it and
 * copies its icon, texts and colours into the inflated views. Button clicks go to listener objects
 * that receive this dialog, and each event on the view model's dismiss stream closes the dialog,
 * with stream errors logged by DismissErrorLogger. The subscription lives in the base class's
 * disposables and ends in onDestroy.
 */
package at.privatra.sdk.ui.presentation.views.dialogs

import android.app.Application
import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.ViewModelProviders
import at.privatra.sdk.ui.R
import at.privatra.sdk.ui.injection.BCUIViewModelFactory
import at.privatra.sdk.ui.presentation.binding.booleanVisibility
import at.privatra.sdk.ui.presentation.binding.setBackgroundTint
import at.privatra.sdk.ui.presentation.viewmodles.dialogs.BCUIDialogViewModel
import at.privatra.sdk.ui.presentation.viewservices.BCUIIDialogService
import io.reactivex.functions.Consumer

/**
 * Implements a custom dialog screen.
 */
class BCUIDialog : BCUIBaseDialog() {

    /**
     * Set only by createInstance, and it must be set before onCreateDialog reads it for the view
     * model factory.
     */
    lateinit var application: Application
    internal lateinit var viewModel: BCUIDialogViewModel
    private var primaryColorRes: Int = 0
    lateinit var dialogData: DialogData


    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState, primaryColorRes)

        val viewModelFactory = BCUIViewModelFactory(application = application)
        // ViewModelProviders scopes the view model to this fragment, so repeated calls return the
        // same instance while the fragment lives.
        viewModel = ViewModelProviders.of(this, viewModelFactory).get(BCUIDialogViewModel::class.java)

        // Inflated with no parent, because the view is handed to the dialog through
        // setContentView.
        val rootView: View = (activity!!.layoutInflater.inflate(R.layout.privatra_sdk_ui_dialog, null, false))
        // Back presses and touches outside the dialog do not close it.
        isCancelable = false

        dialog.setContentView(rootView)

        // bind must come before the getters below, because they read the bound data.
        viewModel.bind(dialogData)

        dialog.findViewById<AppCompatImageView>(R.id.icon).setImageResource(viewModel.getIcon())
        setBackgroundTint(dialog.findViewById<AppCompatImageView>(R.id.icon), viewModel.getIconColor())
        dialog.findViewById<AppCompatTextView>(R.id.title).text = viewModel.title
        dialog.findViewById<AppCompatTextView>(R.id.message).text = viewModel.message

        dialog.findViewById<AppCompatButton>(R.id.positiveButton).setOnClickListener(PositiveClickListener(this))
        dialog.findViewById<AppCompatButton>(R.id.positiveButton).text = viewModel.positiveButtonText
        dialog.findViewById<AppCompatButton>(R.id.positiveButton).setTextColor(viewModel.getTextColor())
        setBackgroundTint(dialog.findViewById<AppCompatButton>(R.id.positiveButton), viewModel.getBackgroundColor())

        dialog.findViewById<AppCompatButton>(R.id.negativeButton).setOnClickListener(NegativeClickListener(this))
        dialog.findViewById<AppCompatButton>(R.id.negativeButton).text = viewModel.negativeButtonText
        // With no negative text the negative button is hidden, which leaves a single-button
        // dialog.
        booleanVisibility(dialog.findViewById<AppCompatButton>(R.id.negativeButton), viewModel.negativeButtonText != null)

        disposables.add(
            viewModel.dismiss
                .subscribe(Consumer {
                    dismiss()
                }, DismissErrorLogger)
        )

        return dialog
    }

    /**
     * Carries what the dialog shows; bind passes it to the view model, which supplies the texts
     * and colours used above.
     */
    data class DialogData(
        val imageResource: Int,
        val title: CharSequence,
        val message: CharSequence,
        val positiveButton: CharSequence?,
        val positiveButtonListener: DialogInterface.OnClickListener?,
        val negativeButton: CharSequence?,
        val negativeButtonListener: DialogInterface.OnClickListener?,
        val dialogType: BCUIIDialogService.BCUIDialogType
    ){
        enum class DialogType {
            INFO,
            ERROR
        }
    }

    companion object {
        /**
         * The fields are set directly on the new instance rather than through an arguments bundle.
         */
        fun createInstance(application: Application, dialogData: DialogData, primaryColorRes: Int): BCUIDialog {
            val bcuiDialog = BCUIDialog()
            bcuiDialog.application = application
            bcuiDialog.dialogData = dialogData
            bcuiDialog.primaryColorRes = primaryColorRes
            return bcuiDialog
        }
    }
}
