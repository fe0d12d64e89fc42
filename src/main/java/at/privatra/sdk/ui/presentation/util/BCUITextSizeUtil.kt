/*
 * Makes two text views share one text size: when both have a nonzero width, the smaller of their
 * current sizes is applied to both and auto-sizing is switched off. updateTextSize starts a run,
 * each view reports through the width helper, and a shared counter detects the second report.
 */
package at.privatra.sdk.ui.presentation.util

import android.util.TypedValue
import android.view.View
import android.view.ViewTreeObserver
import android.widget.TextView

import androidx.core.widget.TextViewCompat

/**
 * Text view size utility gets two text views and synchronizes text size between them
 */
class BCUITextSizeUtil(
    private val textView1: TextView,
    private val textView2: TextView
) {
    /**
     * Counts width reports since the last updateTextSize, which resets it so each run needs two
     * fresh reports.
     */
    private var readyCount: Int = 0

    fun updateTextSize() {
        readyCount = 0

        textView1.width {
            readyCount++
            if (readyCount > 1) {
                // Fires only on the second report (count 2), so both sizes are settled before they
                // are compared.
                setButtonTextSize()
            }
        }

        textView2.width {
            readyCount++
            if (readyCount > 1) {
                setButtonTextSize()
            }
        }
    }

    // Applies the smaller of both text sizes to both views and turns off auto-sizing
    private fun setButtonTextSize() {
        val currentTextSize = Math.min(textView1.textSize, textView2.textSize)
        TextViewCompat.setAutoSizeTextTypeWithDefaults(textView1, TextViewCompat.AUTO_SIZE_TEXT_TYPE_NONE)
        TextViewCompat.setAutoSizeTextTypeWithDefaults(textView2, TextViewCompat.AUTO_SIZE_TEXT_TYPE_NONE)
        textView1.setTextSize(TypedValue.COMPLEX_UNIT_PX, currentTextSize)
        textView2.setTextSize(TypedValue.COMPLEX_UNIT_PX, currentTextSize)
    }

    fun <T : View> T.width(function: (Int) -> Unit) {
        if (width == 0) {
            viewTreeObserver.addOnGlobalLayoutListener(object: ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    // Removed first, so the callback runs once per request although global layout
                    // fires repeatedly.
                    viewTreeObserver.removeOnGlobalLayoutListener(this)
                    function(width)
                }
            })
        } else {
            function(width)
        }
    }
}
