/*
 * Stand-in, not the repackaged library itself: a point of a decoded barcode, a subclass of the
 * served open-source zxing core 3.5.3 ResultPoint, under the name and package the project code
 * imports.
 */
package at.privatra.sdk.ui.libraries.com.google.zxing;

import com.google.zxing.ResultPoint;

/** A point of interest of a barcode in the camera image. */
public class Lib__ResultPoint extends ResultPoint {

    public Lib__ResultPoint(float x, float y) {
        super(x, y);
    }
}
