/*
 * Stand-in, not the repackaged library itself: a thin facade over the served open-source
 * universal-image-loader 1.9.5 (com.nostra13.universalimageloader), under the name and package the
 * project code imports. It only has the members the project calls and hands every call on to the
 * library's ImageLoader.
 */
package at.privatra.sdk.ui.libraries.com.nostra13.universalimageloader.core;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;

/**
 * Loads images into ImageViews through the library's ImageLoader. The project never initialises
 * the loader, so the first displayImage call does it with the library's default configuration for
 * the application context of the view (unless the host app has initialised it already).
 */
public final class Lib__ImageLoader {

    private static final Lib__ImageLoader INSTANCE = new Lib__ImageLoader();

    private Lib__ImageLoader() {
    }

    public static Lib__ImageLoader getInstance() {
        return INSTANCE;
    }

    public void displayImage(String uri, ImageView imageView) {
        loader(imageView).displayImage(uri, imageView);
    }

    public void displayImage(String uri, ImageView imageView, DisplayImageOptions options, ImageLoadingListener listener) {
        loader(imageView).displayImage(uri, imageView, options, listener);
    }

    public void displayImage(String uri, ImageView imageView, DisplayImageOptions options, ImageLoadingListener listener,
                             ImageLoadingProgressListener progressListener) {
        loader(imageView).displayImage(uri, imageView, options, listener, progressListener);
    }

    private static synchronized ImageLoader loader(ImageView imageView) {
        ImageLoader loader = ImageLoader.getInstance();
        // The library's ImageLoader throws IllegalStateException when used before init; this
        // facade instead initialises it here with the default configuration.
        if (!loader.isInited()) {
            if (imageView == null) {
                throw new IllegalArgumentException("imageView must not be null");
            }
            loader.init(ImageLoaderConfiguration.createDefault(imageView.getContext().getApplicationContext()));
        }
        return loader;
    }
}
