/*
 * Detects upward flings: events passed to onTouchEvent go to a GestureDetector that calls back
 * into this listener, and onFling reports a swipe up when the vertical velocity is negative and
 * larger than the horizontal one.
 */
package at.privatra.sdk.ui;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Tells its listener about swipes up in the touch events it is given.
 */
public class BCUtilSimpleGestureFilter extends GestureDetector.SimpleOnGestureListener {

    private final GestureDetector detector;
    private final SimpleGestureListener listener;

    public BCUtilSimpleGestureFilter(Context context, SimpleGestureListener listener) {
        // Handing this to the detector before the listener is set is harmless, because callbacks
        // come only with later events.
        this.detector = new GestureDetector(context, this);
        this.listener = listener;
    }

    public void onTouchEvent(MotionEvent event) {
        detector.onTouchEvent(event);
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // a fling more upwards than sideways
        if (velocityY < 0 && Math.abs(velocityY) > Math.abs(velocityX)) {
            listener.onSwipeUp();
            return true;
        }
        return false;
    }

    public interface SimpleGestureListener {

        void onSwipeUp();
    }
}
