/*
 * Stand-in, not the repackaged library itself: the failure reason of the served open-source
 * universal-image-loader 1.9.5, under the name and package the project code imports. It is the
 * library's FailReason (type and cause), handed to Lib__ImageLoadingListener.onLoadingFailed.
 */
package at.privatra.sdk.ui.libraries.com.nostra13.universalimageloader.core.assist;

import com.nostra13.universalimageloader.core.assist.FailReason;

/** Why an image could not be loaded. */
public class Lib__FailReason extends FailReason {

    public Lib__FailReason(FailType type, Throwable cause) {
        super(type, cause);
    }
}
