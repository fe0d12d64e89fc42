/*
 * Data binding adapters that map layout attributes onto view visibility, tints, HTML text and text
 * appearance. Each adapter writes the bound value straight into the view. The binding library
 * chooses between the two "updateBackgroundTint" adapters by the type of the bound expression.
 */
package at.privatra.sdk.ui.presentation.binding

import android.content.res.ColorStateList
import android.os.Build
import android.text.Html
import android.view.View
import android.widget.TextView

import androidx.annotation.ColorRes
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.widget.ImageViewCompat
import androidx.core.widget.TextViewCompat
import androidx.databinding.BindingAdapter
import androidx.databinding.BindingConversion

/**
 * Null hides the view with GONE, so it also gives up its layout space; any non-null value shows
 * it, including an empty string.
 */
@BindingAdapter("visibleIfNotNull")
fun objectVisibility(view: View, item: Any?) {
    view.visibility = if (item != null) View.VISIBLE else View.GONE
}

@BindingAdapter("visibleIfNull")
fun invertedObjectVisibility(view: View, item: Any?) {
    view.visibility = if (item == null) View.VISIBLE else View.GONE
}

@BindingAdapter("visible")
fun booleanVisibility(view: View, visible: Boolean) {
    view.visibility = if (visible) View.VISIBLE else View.GONE
}

/**
 * Unlike "visible", false gives INVISIBLE here, so the hidden view keeps its layout space.
 */
@BindingAdapter("invisible")
fun booleanVisibilityInvisible(view: View, visible: Boolean) {
    view.visibility = if (visible) View.VISIBLE else View.INVISIBLE
}

@BindingAdapter("invertedVisible")
fun invertedBooleanVisibility(view: View, hidden: Boolean) {
    view.visibility = if (hidden) View.GONE else View.VISIBLE
}

/**
 * A null list leaves the current background tint in place rather than clearing it.
 */
@BindingAdapter("updateBackgroundTint")
fun setBackgroundTint(view: View, colorStateList: ColorStateList?) {
    colorStateList?.let { ViewCompat.setBackgroundTintList(view, it) }
}

@BindingAdapter("updateBackgroundTint")
fun setBackgroundTint(view: View, @ColorRes colorResId: Int) {
    ViewCompat.setBackgroundTintList(view, ContextCompat.getColorStateList(view.context, colorResId))
}

/**
 * Sets the image tint list of the image view; a null list leaves it unchanged.
 */
@BindingAdapter("backgroundTint")
fun setBackgroundTint(view: AppCompatImageView, colorStateList: ColorStateList?) {
    colorStateList?.let { ImageViewCompat.setImageTintList(view, it) }
}

@BindingAdapter("setHtmlText")
fun setHtmlText(textView: TextView, htmlText: String?) {
    // From API 24 compact mode is used, and a null string is rendered as empty text.
    textView.text = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
        Html.fromHtml(htmlText ?: "", Html.FROM_HTML_MODE_COMPACT) else
        Html.fromHtml(htmlText ?: "")
}

@BindingAdapter("setProperTextAppearance")
fun setTextAppearance(view: TextView, textAppearance: Int) {
    TextViewCompat.setTextAppearance(view, textAppearance)
}

/**
 * Treats a bound Int as a color value, not a resource ID, and wraps it in a list that returns that
 * color for every state.
 */
@BindingConversion
fun convertIntToColorStateList(color: Int): ColorStateList {
    return ColorStateList.valueOf(color)
}
