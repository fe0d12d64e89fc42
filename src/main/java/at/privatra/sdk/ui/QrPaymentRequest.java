package at.privatra.sdk.ui;

import android.net.Uri;

/**
 * A payment the web page asks for: a payment-request link with the code to pay ("code") and the
 * pages to go to afterwards ("x-success", "x-error"), read as an M-Commerce link is.
 */
class QrPaymentRequest {

    private final BCMCommerceIntentData data;
    private final boolean useCustomTabs;

    /**
     * @param intentUrl     the link sent by the page
     * @param useCustomTabs true to open the result page in the overlay web view
     */
    QrPaymentRequest(String intentUrl, boolean useCustomTabs) {
        // The link is parsed once, here; each getter reads the parsed data, and a parameter the
        // link lacks may come back null.
        this.data = new BCMCommerceIntentData(Uri.parse(intentUrl));
        this.useCustomTabs = useCustomTabs;
    }

    boolean useCustomTabs() {
        return useCustomTabs;
    }

    String getQrCode() {
        return data.getCode();
    }

    String getSuccessUrl() {
        return data.getXSuccess();
    }

    String getErrorUrl() {
        return data.getXError();
    }
}
