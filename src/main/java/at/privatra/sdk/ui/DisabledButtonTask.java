/*
 * Greys out and disables an ImageButton. BCFragmentCard.disableButton posts it, so it runs after
 * earlier work on the fragment's handler.
 */
package at.privatra.sdk.ui;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.widget.ImageButton;

import androidx.core.content.ContextCompat;

class DisabledButtonTask implements Runnable {

    final BCFragmentCard fragment;
    final ImageButton button;

    DisabledButtonTask(BCFragmentCard fragment, ImageButton button) { this.fragment = fragment; this.button = button; }

    @Override
    public void run() {
        // Skipped once the fragment is detached, since requireContext would throw. The grey tint
        // is applied only when the button has an image.
        if (fragment.isAdded()) {
            button.setActivated(false);
            button.setClickable(false);

            Drawable imgDrawable = button.getDrawable();
            if (imgDrawable != null) {
                button.setColorFilter(ContextCompat.getColor(fragment.requireContext(),
                        R.color.blue_code_grey_mid), PorterDuff.Mode.SRC_ATOP);
            }
        }
    }
}
