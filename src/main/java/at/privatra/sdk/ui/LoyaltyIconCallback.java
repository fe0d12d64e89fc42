/*
 * Image-loader listener that drives the icon's visibility: it shows the icon when loading
 * completes and hides it when loading fails or is cancelled, leaving it unchanged when loading
 * starts.
 */
package at.privatra.sdk.ui;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;


import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * Shows the loyalty notification's icon once it has loaded, and hides it if it can't be loaded.
 */
class LoyaltyIconCallback implements ImageLoadingListener {

    private final ImageView icon;

    /**
     * The screen argument is not kept; only the icon is.
     */
    LoyaltyIconCallback(BCPaymentScreen screen, ImageView icon) {
        this.icon = icon;
    }

    @Override
    public void onLoadingStarted(String imageUri, View view) {
    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        icon.setVisibility(View.GONE);
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        // The loaded bitmap is not set here; only the visibility changes.
        icon.setVisibility(View.VISIBLE);
    }

    @Override
    public void onLoadingCancelled(String imageUri, View view) {
        icon.setVisibility(View.GONE);
    }
}
