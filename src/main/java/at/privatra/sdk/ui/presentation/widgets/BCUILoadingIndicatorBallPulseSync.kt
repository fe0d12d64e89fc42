/*
 * Draws a three-dot loading animation. The base Indicator obtains one vertical bounce animator per
 * dot from onCreateAnimators and paints the dots through draw. The two methods share
 * translateYFloats: each animator writes one entry and draw reads all three.
 */
package at.privatra.sdk.ui.presentation.widgets

import android.animation.ValueAnimator
import android.graphics.Canvas
import android.graphics.Paint

import com.wang.avi.Indicator

import java.util.ArrayList

class BCUILoadingIndicatorBallPulseSync : Indicator() {

    internal var translateYFloats = floatArrayOf(
        (height / 2).toFloat(),
        (height / 2).toFloat(),
        (height / 2).toFloat()
    )

    override fun draw(canvas: Canvas, paint: Paint) {
        val circleSpacing = 15f

        // With a width of 120, radius = (120 - 30) / 6 = 15 and x = 60 - 45 = 15. The centers then
        // sit at 15, 60 and 105, so the dots span the full width.
        val radius = (width - circleSpacing * 2) / 6
        val x = width / 2 - (radius * 2 + circleSpacing)
        // draw 3 circles

        for (i in 0..2) {
            // save and restore undo each translation, so every dot is placed from the original
            // origin.
            canvas.save()
            val translateX = x + i * radius * 2f + i * circleSpacing
            canvas.translate(translateX, translateYFloats[i])
            canvas.drawCircle(0f, 0f, radius, paint)
            canvas.restore()
        }
    }

    override fun onCreateAnimators(): ArrayList<ValueAnimator> {

        val animators = ArrayList<ValueAnimator>()

        val circleSpacing = 15f
        val radius = (width - circleSpacing * 2) / 6
        val delays = intArrayOf(0, 333, 666)

        for (i in 0..2) {
            // This puts each dot at the vertical center, where it rests during its start delay.
            translateYFloats[i] = (height / 2).toFloat()
            // With a height of 100 and a radius of 15, a dot moves from 50 up to 20 and back
            // within 1000 ms. Delays of 0, 333 and 666 ms make the dots peak one after another.
            val translateYAnim = ValueAnimator.ofFloat(
                (height / 2).toFloat(),
                height / 2 - radius * 2,
                (height / 2).toFloat()
            )
            translateYAnim.duration = 1000
            // The bounce repeats until the animators are stopped.
            translateYAnim.repeatCount = ValueAnimator.INFINITE

            translateYAnim.startDelay = delays[i].toLong()

            addUpdateListener(translateYAnim, ValueAnimator.AnimatorUpdateListener { valueAnimator ->
                translateYFloats[i] = valueAnimator.animatedValue as Float
                postInvalidate()
            })
            animators.add(translateYAnim)
        }
        return animators
    }
}
