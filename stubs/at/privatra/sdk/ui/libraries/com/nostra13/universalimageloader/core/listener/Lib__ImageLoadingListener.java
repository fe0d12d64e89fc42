/*
 * Stand-in, not the repackaged library itself: the loading listener of the served open-source
 * universal-image-loader 1.9.5, under the name and package the project code imports.
 * Lib__ImageLoader hands the library's callbacks on to it.
 */
package at.privatra.sdk.ui.libraries.com.nostra13.universalimageloader.core.listener;

import android.graphics.Bitmap;
import android.view.View;

import at.privatra.sdk.ui.libraries.com.nostra13.universalimageloader.core.assist.Lib__FailReason;

/** Hears how loading an image into a view goes; called on the main thread. */
public interface Lib__ImageLoadingListener {

    void onLoadingStarted(String imageUri, View view);

    void onLoadingFailed(String imageUri, View view, Lib__FailReason failReason);

    void onLoadingComplete(String imageUri, View view, Bitmap loadedImage);

    void onLoadingCancelled(String imageUri, View view);
}
