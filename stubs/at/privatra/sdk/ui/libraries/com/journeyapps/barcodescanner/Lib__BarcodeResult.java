/*
 * Stand-in, not the repackaged library itself: a decoding result of the served open-source
 * zxing-android-embedded 4.3.0 (com.journeyapps.barcodescanner.BarcodeResult), under the name and
 * package the project code imports: a decoded barcode with the camera frame it was found in.
 */
package at.privatra.sdk.ui.libraries.com.journeyapps.barcodescanner;

import com.journeyapps.barcodescanner.SourceData;

import at.privatra.sdk.ui.libraries.com.google.zxing.Lib__Result;

/** A decoded barcode and the camera frame (may be null) it came from. */
public class Lib__BarcodeResult {

    private final Lib__Result result;
    private final SourceData sourceData;

    public Lib__BarcodeResult(Lib__Result result, SourceData sourceData) {
        this.result = result;
        this.sourceData = sourceData;
    }

    /** The decoded text. */
    public String getText() {
        return result.getText();
    }
}
