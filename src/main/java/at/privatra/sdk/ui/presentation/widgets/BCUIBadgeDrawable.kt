/*
 * A compound view that inflates a badge layout into itself and fills it only when bind is called.
 * bind shows an icon with a count text. It tints the icon, the border and the count with a fixed
 * border color, and tints the badge background with the color the caller passes. The public fields
 * only mirror the last bind call, and setting them directly leaves the views unchanged.
 */
package at.privatra.sdk.ui.presentation.widgets

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat

import at.privatra.sdk.ui.R

class BCUIBadgeDrawable @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    var badgeBackgroundColor: Int = ContextCompat.getColor(context, R.color.blue_code_white)
    var badgeDrawable: Drawable? = null
    var badgeCount = "1"

    init {
        LayoutInflater.from(context)
            .inflate(R.layout.privatra_sdk_ui_view_badge_drawable, this, true)
    }

    fun bind(backgroundColor: Int, drawableResId: Int, count: Int = 1) {
        badgeBackgroundColor = backgroundColor
        badgeDrawable = ContextCompat.getDrawable(context, drawableResId)
        // No cap or formatting is applied: a count of 3 shows "3" and 250 shows "250".
        badgeCount = count.toString()

        findViewById<ImageView>(R.id.drawable).setImageDrawable(badgeDrawable)
        // mutate() gives this view its own drawable state, so the tint does not spread to the same
        // resource shown elsewhere.
        DrawableCompat.setTint(
            DrawableCompat.wrap(findViewById<ImageView>(R.id.drawable).drawable.mutate()),
            badgeBorderColor
        )
        DrawableCompat.setTint(
            DrawableCompat.wrap(findViewById<ImageView>(R.id.badgeBorder).drawable.mutate()),
            badgeBorderColor
        )
        DrawableCompat.setTint(
            DrawableCompat.wrap(findViewById<ImageView>(R.id.badgeBackground).drawable.mutate()),
            badgeBackgroundColor
        )
        findViewById<TextView>(R.id.badgeText).setTextColor(badgeBorderColor)
        findViewById<TextView>(R.id.badgeText).text = badgeCount
    }

    /**
     * This value is read from resources on each access and is not stored.
     */
    val badgeBorderColor: Int
        get() = ContextCompat.getColor(context, R.color.blue_code_blue)

}
