/*
 * Stand-in, not the repackaged library itself: the barcode formats of the served open-source zxing
 * core 3.5.3 (com.google.zxing.BarcodeFormat), under the name and package the project code
 * imports. The constants have the library's names, so each maps to the library's format with
 * BarcodeFormat.valueOf(name()) and back with Lib__BarcodeFormat.valueOf(format.name()).
 */
package at.privatra.sdk.ui.libraries.com.google.zxing;

/** The barcode formats, one for each of the library's formats. */
public enum Lib__BarcodeFormat {
    AZTEC,
    CODABAR,
    CODE_39,
    CODE_93,
    CODE_128,
    DATA_MATRIX,
    EAN_8,
    EAN_13,
    ITF,
    MAXICODE,
    PDF_417,
    QR_CODE,
    RSS_14,
    RSS_EXPANDED,
    UPC_A,
    UPC_E,
    UPC_EAN_EXTENSION
}
