package at.privatra.sdk.ui;

import java.util.HashMap;

/**
 * Manages barcode timeouts. Barcodes are kept alive for 240 seconds, after they are considered to be expired.
 * You can set the timeout for a barcode, and check whether it has timed out.
 */
public class BCUtilBarcodeTimeoutManager {
    /**
     * Shared static state across all callers; the key is the barcode string and the value the
     * start time in ms.
     */
    private static HashMap<String, Long> timeouts = new HashMap<>();

    /**
     * Set the timeout of the given barcode to the given value.
     *
     * @param barcode   The barcode to set the new timeout for
     * @param timestamp Time from which the barcode's lifetime is measured, in milliseconds
     */
    protected static void setBarcodeTimeout(String barcode, long timestamp) {
        timeouts.put(barcode, timestamp);
    }

    /**
     * Checks if the given barcode is expired.
     *
     * @param barcode the barcode to check for timeout expiration
     * @return true if the barcode is expired, i.e. if 240 seconds or more have elapsed
     * since the stored timestamp.
     */
    protected static boolean isBarcodeExpired(String barcode) {
        // A barcode never registered counts as not expired.
        if (!timeouts.containsKey(barcode) ||
                (System.currentTimeMillis() - timeouts.get(barcode)) < BarcodeLoader.BARCODE_LIFETIME) {

            return false;

        } else {

            return true;

        }
    }

    /**
     * Clears the barcode timeout map.
     */
    protected static void clearBarcodeTimeoutMap() {
        // Replaces the map rather than clearing it; callers holding no reference see no
        // difference.
        timeouts = new HashMap<>();
    }
}
