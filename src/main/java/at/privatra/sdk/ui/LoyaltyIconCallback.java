package at.privatra.sdk.ui;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import at.privatra.sdk.ui.libraries.com.nostra13.universalimageloader.core.assist.Lib__FailReason;
import at.privatra.sdk.ui.libraries.com.nostra13.universalimageloader.core.listener.Lib__ImageLoadingListener;

/**
 * Shows the loyalty notification's icon once it has loaded, and hides it if it can't be loaded.
 */
class LoyaltyIconCallback implements Lib__ImageLoadingListener {

    private final ImageView icon;

    LoyaltyIconCallback(BCPaymentScreen screen, ImageView icon) {
        this.icon = icon;
    }

    @Override
    public void onLoadingStarted(String imageUri, View view) {
    }

    @Override
    public void onLoadingFailed(String imageUri, View view, Lib__FailReason failReason) {
        icon.setVisibility(View.GONE);
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        icon.setVisibility(View.VISIBLE);
    }

    @Override
    public void onLoadingCancelled(String imageUri, View view) {
        icon.setVisibility(View.GONE);
    }
}
