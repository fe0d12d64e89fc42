package at.privatra.sdk.ui.libraries.com.ebanx

import android.view.MotionEvent
import android.view.View

internal object Lib__TouchUtils {

    /**
     * Determines whether a [MotionEvent] occurred beyond the right edge of the
     *  view plus a margin of 16 pixels.
     *
     *  @param event A motion event received by this view.
     *  @param view The view whose position is checked.
     *
     *  @return `true` if the motion event is outside of that boundary, or `false` otherwise.
     *
     */
    //noinspection all
    fun isTouchOutsideInitialPosition(event: MotionEvent, view: View): Boolean {
        // Only the right edge is tested, so a touch far to the left of the view still counts as
        // inside; with view.x 100 and width 200, event.x must exceed 316.
        return event.x > view.x + view.width + 16
    }
}
