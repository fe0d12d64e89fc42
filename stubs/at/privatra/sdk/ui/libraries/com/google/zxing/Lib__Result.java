/*
 * Stand-in, not the repackaged library itself: a decoded barcode, holding a result of the served
 * open-source zxing core 3.5.3 (com.google.zxing.Result, which is final and so cannot be
 * subclassed), under the name and package the project code imports.
 */
package at.privatra.sdk.ui.libraries.com.google.zxing;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

/** The text and raw data of a decoded barcode. Every argument may be null. */
public final class Lib__Result {

    private final Result result;

    public Lib__Result(String text, byte[] rawBytes, Lib__ResultPoint[] resultPoints, Lib__BarcodeFormat format) {
        this.result = new Result(text, rawBytes, resultPoints, format == null ? null : BarcodeFormat.valueOf(format.name()));
    }

    public String getText() {
        return result.getText();
    }
}
