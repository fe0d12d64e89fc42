/*
 * Declares the M-Commerce session contract: starting a session from a URI or from parsed intent
 * data, reading its data and request type, and ending it with success, error or cancel. It also
 * holds the host and path names for M-Commerce URIs and the action and extra keys of the pay
 * intent.
 */
package at.privatra.sdk.ui;

import android.app.Activity;
import android.net.Uri;

import at.privatra.sdk.token.BCTokenException;

public interface BCMCommerceManager {

    String MCOMMERCE_DATA_EXTRA = "MCommerceDataExtra";
    String MCOMMERCE_HOST = "privatra";
    String MCOMMERCE_HOST_2 = "request-barcode";
    String MCOMMERCE_PATH = "/request-barcode";
    String MCOMMERCE_HOST_PAYMENT_REQUEST = "payment-request";

    String ACTION_PAY = "com.spt.privatra.PAY";
    String EXTRA_RETAILER_ID = "com.spt.privatra.RETAILER_ID";
    String EXTRA_CUSTOMER_LOYALTY_ID = "com.spt.privatra.CUSTOMER_LOYALTY_ID";

    enum RequestType {
        BARCODE_REQUEST,
        PAYMENT_REQUEST
    }

    /**
     * create returns the object from ScreenState.getInstance() rather than building a new one.
     */
    class Builder {

        /**
         * Returns an instance of {@link BCMCommerceManager}.
         * @return Commerce Manager Instance {@link BCMCommerceManager}
         */
        public static BCMCommerceManager create() {
            return ScreenState.getInstance();
        }
    }

    /**
     * Two entry points start a session: one takes already parsed data, the other a URI.
     */
    void initWithIntentData(BCMCommerceIntentData intentData);

    void initWithIntentData(Uri uri);

    boolean isMCommerceSession();

    BCMCommerceIntentData getData();

    RequestType getRequestType();

    void finishWithSuccess(Activity activity, String receipt, String tippSum);

    void finishWithError(Activity activity, BCTokenException exception);

    void finishWithCancel(Activity activity);

    void finishMCommerceSession();
}
