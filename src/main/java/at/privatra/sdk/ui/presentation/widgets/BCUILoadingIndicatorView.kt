package at.privatra.sdk.ui.presentation.widgets

import android.content.Context
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View

import androidx.core.content.ContextCompat

import at.privatra.sdk.ui.R

/**
 * Draws the pulsing three-ball loading indicator over the whole view; it starts moving on show.
 */
class BCUILoadingIndicatorView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private val indicator = BCUILoadingIndicatorBallPulseSync()

    init {
        // The view is the indicator's callback, so each animation frame invalidates this view.
        indicator.callback = this
        indicator.setColor(ContextCompat.getColor(context, R.color.blue_code_blue))
    }

    fun show() {
        visibility = View.VISIBLE
        // Only show starts the animation; a detach stops it, and only another show starts it
        // again.
        indicator.start()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Bounds exclude the padding; e.g. a 200 px wide view with 10 px padding on each side
        // draws from 10 to 190.
        indicator.setBounds(paddingLeft, paddingTop, w - paddingRight, h - paddingBottom)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        indicator.draw(canvas)
    }

    override fun verifyDrawable(who: Drawable): Boolean {
        // A View ignores invalidation from a drawable it does not verify, so without this the
        // animation frames would not redraw.
        return who === indicator || super.verifyDrawable(who)
    }

    override fun onDetachedFromWindow() {
        // The animators would keep running without a view to draw on.
        indicator.stop()
        super.onDetachedFromWindow()
    }
}
