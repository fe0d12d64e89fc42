/*
 * Stand-in, not the repackaged library itself: the decoding callback of the served open-source
 * zxing-android-embedded 4.3.0 (com.journeyapps.barcodescanner.BarcodeCallback), under the name and
 * package the project code imports. Lib__DecoratedBarcodeView.decodeSingle hands the library's
 * callbacks on to it.
 */
package at.privatra.sdk.ui.libraries.com.journeyapps.barcodescanner;

import java.util.List;

import at.privatra.sdk.ui.libraries.com.google.zxing.Lib__ResultPoint;

/** Hears what the barcode view decodes; called on the main thread. */
public interface Lib__BarcodeCallback {

    /** A barcode was decoded. */
    void barcodeResult(Lib__BarcodeResult result);

    /** Points that may belong to a barcode were seen; by default nothing happens. */
    default void possibleResultPoints(List<Lib__ResultPoint> resultPoints) {
    }
}
