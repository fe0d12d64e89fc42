/*
 * Supplies a dialog view with title, HTML message, button texts, colors and icon, all read from
 * the DialogData passed to bind. Button clicks call the matching listener and then emit on a
 * dismiss relay that the view subscribes to. bind must come before any getter or click handler.
 */
package at.privatra.sdk.ui.presentation.viewmodles.dialogs

import android.app.Application
import android.content.res.ColorStateList
import android.os.Build
import android.text.Html
import android.text.Spanned

import androidx.core.content.ContextCompat

import at.privatra.sdk.ui.R
import at.privatra.sdk.ui.presentation.viewmodles.BCUIBaseViewModel
import at.privatra.sdk.ui.presentation.views.dialogs.BCUIDialog
import at.privatra.sdk.ui.presentation.viewservices.BCUIIDialogService

import com.jakewharton.rxrelay2.BehaviorRelay

import io.reactivex.Observable

class BCUIDialogViewModel(private val application: Application) : BCUIBaseViewModel() {

    private val dismissRelay: BehaviorRelay<Unit> = BehaviorRelay.create()
    /**
     * lateinit: any getter or click before bind throws UninitializedPropertyAccessException.
     */
    private lateinit var dialogData: BCUIDialog.DialogData

    val dismiss: Observable<Unit> = dismissRelay
    val title get() = dialogData.title.toString()
    /**
     * Parsed as HTML on every access; API 24 and later pass the legacy mode flag, older versions
     * use the single-argument form.
     */
    val message: Spanned? get() =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) Html.fromHtml(dialogData.message.toString(), Html.FROM_HTML_MODE_LEGACY)
        else Html.fromHtml(dialogData.message.toString())

    val positiveButtonText get() = dialogData.positiveButton?.toString()
    val negativeButtonText get() = dialogData.negativeButton?.toString()

    fun bind(dialogData: BCUIDialog.DialogData) {
        this.dialogData = dialogData
    }

    /**
     * INFO dialogs get blue; every other dialog type gets red.
     */
    fun getBackgroundColor(): ColorStateList? =
        ContextCompat.getColorStateList(
            application,
            if (dialogData.dialogType == BCUIIDialogService.BCUIDialogType.INFO) R.color.blue_code_blue else R.color.blue_code_red
        )
    /**
     * Matches getBackgroundColor: INFO uses the inverse button selector, all other types use the
     * error inverse selector.
     */
    fun getTextColor(): ColorStateList? =
        ContextCompat.getColorStateList(
            application,
            if (dialogData.dialogType == BCUIIDialogService.BCUIDialogType.INFO) R.color.privatra_sdk_ui_color_selector_button_inverse else R.color.privatra_sdk_ui_color_selector_button_error_inverse
        )
    /**
     * Zero or negative resource ids become 0.
     */
    fun getIcon() = if (dialogData.imageResource > 0) dialogData.imageResource else 0
    /**
     * Null tint for the success drawable keeps its own colors; any other icon is tinted blue.
     */
    fun getIconColor() = ContextCompat.getColorStateList(application, R.color.blue_code_blue).takeIf { getIcon() != R.drawable.privatra_sdk_ui_ic_success }

    fun onPositiveClicked() {
        // The listener gets a null dialog and button index 0.
        dialogData.positiveButtonListener?.onClick(null, 0)
        // BehaviorRelay replays this last value, so a late subscriber still sees the dismissal.
        dismissRelay.accept(Unit)
    }

    fun onNegativeClicked() {
        dialogData.negativeButtonListener?.onClick(null, 0)
        dismissRelay.accept(Unit)
    }
}
