/*
 * Stand-in, not the repackaged library itself: the checked exception of the served open-source zxing
 * core 3.5.3 for a barcode that cannot be encoded (com.google.zxing.WriterException, which is final
 * and so cannot be subclassed), under the name and package the project code imports. Code that
 * encodes with the library throws it in place of the library's WriterException.
 */
package at.privatra.sdk.ui.libraries.com.google.zxing;

/** A barcode could not be encoded. */
public final class Lib__WriterException extends Exception {

    public Lib__WriterException() {
        super();
    }

    public Lib__WriterException(String message) {
        super(message);
    }

    public Lib__WriterException(Throwable cause) {
        super(cause);
    }
}
