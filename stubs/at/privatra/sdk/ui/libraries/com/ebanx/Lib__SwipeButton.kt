/*
 * Stand-in, not the repackaged library itself: the swipe-to-confirm library the project code names is
 * not available here, so this is a small control of our own under the name and package the code
 * imports. It is drawn with plain shapes and colours (no image assets).
 */
package at.privatra.sdk.ui.libraries.com.ebanx

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.animation.OvershootInterpolator
import android.widget.FrameLayout
import android.widget.TextView

/**
 * Swipe to confirm: a rounded track with a label (the layout's `android:text`) and a round button at
 * its start. The user drags the button along the track; let go at the end, the button stays there
 * and the listener hears `onStateChange(true)` (once); let go anywhere else, it springs back.
 * A drag only starts on the button (see [Lib__TouchUtils]) and only while the control is enabled.
 */
class Lib__SwipeButton(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    private val label = TextView(context)
    private val button = TextView(context)
    private val inset = dp(4f)

    private var listener: Lib__OnStateChangeListener? = null
    private var dragging = false
    private var confirmed = false
    private var downX = 0f
    private var startTranslation = 0f

    init {
        val text = context.obtainStyledAttributes(attrs, intArrayOf(android.R.attr.text)).let {
            try { it.getText(0) } finally { it.recycle() }
        }

        background = GradientDrawable().apply { setColor(TRACK_COLOR) }

        label.text = text
        label.setTextColor(LABEL_COLOR)
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
        label.gravity = Gravity.CENTER
        label.maxLines = 1
        addView(label, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))

        button.text = "\u203A"
        button.setTextColor(Color.WHITE)
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28f)
        button.typeface = Typeface.DEFAULT_BOLD
        button.gravity = Gravity.CENTER
        button.includeFontPadding = false
        button.background = GradientDrawable().apply {
            shape = GradientDrawable.OVAL
            setColor(BUTTON_COLOR)
        }
        addView(button, FrameLayout.LayoutParams(0, 0, Gravity.START or Gravity.CENTER_VERTICAL).apply {
            setMargins(inset, inset, inset, inset)
        })
    }

    fun setOnStateChangeListener(listener: Lib__OnStateChangeListener?) {
        this.listener = listener
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val height = View.resolveSize(dp(DEFAULT_HEIGHT_DP) + paddingTop + paddingBottom, heightMeasureSpec)
        val size = maxOf(0, height - paddingTop - paddingBottom - 2 * inset)
        val params = button.layoutParams
        if (params.width != size || params.height != size) {
            params.width = size
            params.height = size
        }
        label.setPadding(size + 2 * inset, 0, size + 2 * inset, 0)
        super.onMeasure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY))
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        (background as? GradientDrawable)?.cornerRadius = h / 2f
        if (confirmed) {
            button.translationX = maxTranslation()
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                if (!isEnabled || confirmed || Lib__TouchUtils.isTouchOutsideInitialPosition(event, button)) {
                    return false
                }
                button.animate().cancel()
                dragging = true
                downX = event.x
                startTranslation = button.translationX
                parent?.requestDisallowInterceptTouchEvent(true)
                return true
            }
            MotionEvent.ACTION_MOVE -> {
                if (!dragging) return false
                moveTo(startTranslation + event.x - downX)
                return true
            }
            MotionEvent.ACTION_UP -> {
                if (!dragging) return false
                dragging = false
                moveTo(startTranslation + event.x - downX)
                release()
                performClick()
                return true
            }
            MotionEvent.ACTION_CANCEL -> {
                if (!dragging) return false
                dragging = false
                springBack()
                return true
            }
        }
        return dragging
    }

    override fun performClick(): Boolean = super.performClick()

    private fun moveTo(translation: Float) {
        val max = maxTranslation()
        button.translationX = translation.coerceIn(0f, max)
        label.alpha = if (max > 0f) 1f - button.translationX / max else 1f
    }

    private fun release() {
        val max = maxTranslation()
        if (max > 0f && button.translationX >= max * END_FRACTION) {
            confirmed = true
            button.animate().translationX(max).setDuration(100).start()
            label.alpha = 0f
            listener?.onStateChange(true)
        } else {
            springBack()
        }
    }

    private fun springBack() {
        button.animate().translationX(0f).setDuration(300).setInterpolator(OvershootInterpolator()).start()
        label.animate().alpha(1f).setDuration(300).start()
    }

    /** How far the button moves from its start to the end of the track. */
    private fun maxTranslation(): Float =
        maxOf(0f, (width - paddingLeft - paddingRight - 2 * inset - button.width).toFloat())

    private fun dp(value: Float): Int =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, resources.displayMetrics).toInt()

    private companion object {
        const val DEFAULT_HEIGHT_DP = 56f
        /** Let go at 90 % of the way or further counts as the end. */
        const val END_FRACTION = 0.9f
        const val TRACK_COLOR = 0xFFE3E7EE.toInt()
        const val LABEL_COLOR = 0xFF3A4250.toInt()
        const val BUTTON_COLOR = 0xFF0A5CC2.toInt()
    }
}
