package at.privatra.sdk.ui

import android.content.Context
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatTextView
import androidx.core.widget.TextViewCompat

/**
 * A text view whose text can be fitted to its size: with a fixed height the text size shrinks or
 * grows so the text fills the view's bounds instead of the view growing with the text.
 */
class BCWidgetResizableTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.textViewStyle
) : AppCompatTextView(context, attrs, defStyleAttr) {

    fun setFixedHeight(fixedHeight: Boolean) {
        // Uniform auto-size scales the text to the view's bounds, so the height must not wrap the
        // content. NONE keeps the text size that was set.
        TextViewCompat.setAutoSizeTextTypeWithDefaults(
            this,
            if (fixedHeight) TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM else TextViewCompat.AUTO_SIZE_TEXT_TYPE_NONE
        )
    }
}
