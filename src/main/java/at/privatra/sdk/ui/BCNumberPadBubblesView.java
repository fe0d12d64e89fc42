package at.privatra.sdk.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * Displays how many PIN entry digits are entered in the form of dots.
 */
public class BCNumberPadBubblesView extends LinearLayout {

    private Context context;

    private ViewGroup bubbleContainer;

    /**
     * Number of filled dots, kept in 0..child count; it indexes the next child to fill.
     */
    private int bubbleCount;


    public BCNumberPadBubblesView(Context context) {
        this(context, null);
    }

    public BCNumberPadBubblesView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BCNumberPadBubblesView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initViews();
    }

    private void initViews() {

        bubbleCount = 0;

        // inflate view
        inflate(context, R.layout.privatra_sdk_ui_view_numberpad_bubbles, this);
        // The layout must contain this container id; every other method casts its children to
        // ImageView and assumes it is non-null.
        bubbleContainer = findViewById(R.id.view_numberpad_bubbles_container);
    }

    /**
     * Modifies the length of PIN entry.
     * @param count Number of entry dots.
     */
    public void setNumberOfCodePoints(int count) {

        // clear
        bubbleContainer.removeAllViews();

        // the new dots start empty
        this.bubbleCount = 0;

        // set fixed number of bubbles
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ImageView bubble;
        for (int i = 0; i < count; i++) {
            // Inflated with attachToRoot false so the layout params of the container apply, then
            // added explicitly; the root must be an ImageView.
            bubble = (ImageView) inflater.inflate(R.layout.privatra_sdk_ui_view_numberpad_bubble, bubbleContainer, false);
            bubbleContainer.addView(bubble);
        }
    }

    /**
     * Selects the next bubble if not all bubbles are selected yet.
     *
     * @return true if bubble could be selected
     */
    public boolean addBubble() {

        // Refuses once every dot is filled, so a caller can read false as "PIN complete" rather
        // than an error.
        if (bubbleCount < bubbleContainer.getChildCount()) {
            ImageView imageView = (ImageView) bubbleContainer.getChildAt(bubbleCount);
            imageView.setImageResource(R.drawable.privatra_sdk_ui_shape_round_pressed);
            bubbleCount++;
            return true;
        } else {
            return false;
        }
    }

    /**
     * Resets all bubbles.
     */
    public void clearBubbles() {
        while (removeBubble()) ;
    }

    /**
     * @return the current number of bubbles
     */
    public int getBubblesCount() {
        return bubbleCount;
    }

    /**
     * Removes a bubble.
     * @return true if bubble could be removed
     */
    public boolean removeBubble() {

        if (bubbleCount > 0) {
            // Unfills the highest filled dot, so removal mirrors entry order.
            ImageView imageView = (ImageView) bubbleContainer.getChildAt(bubbleCount - 1);
            imageView.setImageResource(R.drawable.privatra_sdk_ui_shape_round);
            bubbleCount--;
            return true;
        } else {
            return false;
        }
    }
}
