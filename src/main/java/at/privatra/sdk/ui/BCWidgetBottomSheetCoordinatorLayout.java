package at.privatra.sdk.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

/**
 * Root of the payment screen: a CoordinatorLayout for the bottom sheet that also hands every
 * touch on the screen to a gesture filter, whichever child handles it.
 */
public class BCWidgetBottomSheetCoordinatorLayout extends CoordinatorLayout {

    private BCUtilSimpleGestureFilter gestureDetector;

    public BCWidgetBottomSheetCoordinatorLayout(Context context) {
        super(context);
    }

    public BCWidgetBottomSheetCoordinatorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BCWidgetBottomSheetCoordinatorLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setGestureDetector(BCUtilSimpleGestureFilter gestureDetector) {
        this.gestureDetector = gestureDetector;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Until setGestureDetector is called, touches pass straight on.
        if (gestureDetector != null) {
            // The filter sees every event before any child does, and its result is ignored. A
            // swipe is therefore detected without taking the touch away from the child that
            // handles it.
            gestureDetector.onTouchEvent(event);
        }
        return super.dispatchTouchEvent(event);
    }
}
