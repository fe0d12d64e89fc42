package at.privatra.sdk.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Number pad button for PIN entry, built on a RelativeLayout with an optional text and image.
 * Touch events intercepted from its children are passed on to its own onTouchEvent.
 */
public class BCNumberPadButton extends RelativeLayout {

    private Context context;


    public BCNumberPadButton(Context context) {
        this(context, null);
    }

    public BCNumberPadButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BCNumberPadButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        applyAttributes(attrs, defStyleAttr);
    }

    private void applyAttributes(AttributeSet attrs, int defStyle) {
        // Without attributes nothing is inflated, so a button built only in code has no text or
        // image children.
        if (attrs != null) {
            // get all attributes
            TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.privatra_sdk_ui_NumberPadButton, defStyle, 0);

            // get custom attrs
            String numberpadButtonText = typedArray.getString(R.styleable.privatra_sdk_ui_NumberPadButton_privatra_sdk_ui_numberpad_button_text);
            // Both attributes are optional; a missing one leaves the inflated default for that
            // child.
            Drawable numberpadButtonImage = typedArray.getDrawable(R.styleable.privatra_sdk_ui_NumberPadButton_privatra_sdk_ui_numberpad_button_image);
            typedArray.recycle();

            // inflate view (members within custom layout must reference to "this/merge" as view parent!)
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The layout root is a merge whose children attach to this view, so the returned root
            // is this button and the cast holds.
            RelativeLayout view = (BCNumberPadButton) inflater.inflate(R.layout.privatra_sdk_ui_view_numberpad_button, this);

            // set custom attrs
            if (numberpadButtonText != null) {
                TextView text = view.findViewById(R.id.view_numberpad_button_text);
                if (text != null) {
                    text.setText(numberpadButtonText);
                }
            }
            if (numberpadButtonImage != null) {
                ImageView image = view.findViewById(R.id.view_numberpad_button_image);
                if (image != null) {
                    image.setImageDrawable(numberpadButtonImage);
                    // The image starts hidden in the layout and is shown only when a drawable is
                    // supplied.
                    image.setVisibility(VISIBLE);
                }
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // submit the events to its `onTouchEvent` method without intercepting them. This is important
        // because NumberPadButton extends RelativeLayout, instead of Button.
        onTouchEvent(event);
        // Returning false lets children still receive the event, while this view also sees every
        // gesture through its own onTouchEvent.
        return false;
    }

}
