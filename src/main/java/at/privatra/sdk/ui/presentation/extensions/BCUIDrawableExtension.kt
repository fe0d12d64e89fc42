/*
 * Helpers that tint drawables from color resources and load an image URL through Glide, with a
 * cache key that ignores the query.
 */
package at.privatra.sdk.ui.presentation.extensions

import android.content.Context
import android.graphics.drawable.Drawable
import android.widget.ImageView

import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat

import com.bumptech.glide.Glide

/**
 * mutate() gives this drawable its own state, so the tint does not spread to other drawables
 * loaded from the same resource.
 */
internal fun Drawable.setTint(context: Context, @ColorRes colorResId: Int) {
    DrawableCompat.setTint(
            DrawableCompat.wrap(mutate()),
            ContextCompat.getColor(context, colorResId)
    )
}

internal fun Context.getDrawableWithTint(@DrawableRes iconResId: Int, @ColorRes colorResId: Int): Drawable {
    // A missing resource throws NullPointerException instead of returning null.
    return (AppCompatResources.getDrawable(this, iconResId) ?: throw(NullPointerException()))
            .also { it.setTint(this, colorResId) }
}

internal fun Glide.loadInto(url: String?, imageView: ImageView) {
    val urlSide = url?.substringBefore("?") ?: ""
    val querySide = url?.substringAfter("?", "") ?: ""
    Glide.with(this.context)
            .load(GlideUrlWithQueryParameter(urlSide, querySide))
            .into(imageView)
}
