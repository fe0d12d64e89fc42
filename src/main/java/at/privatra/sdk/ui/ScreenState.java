package at.privatra.sdk.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import at.privatra.sdk.token.BCLog;
import at.privatra.sdk.token.BCTokenException;

/**
 * The M-Commerce session of the process: the data of the link that started it and its request
 * type, until it is finished by opening the calling app's x-success, x-error or x-cancel link.
 */
class ScreenState implements BCMCommerceManager {

    /**
     * One session per process; getInstance is synchronized so concurrent first calls share a
     * single instance.
     */
    private static ScreenState instance;

    private BCMCommerceIntentData data;
    private RequestType requestType;

    static synchronized ScreenState getInstance() {
        if (instance == null) {
            instance = new ScreenState();
        }
        return instance;
    }

    @Override
    public void initWithIntentData(BCMCommerceIntentData intentData) {
        data = intentData;
        // A payment request brings the code to pay, a barcode request the price and merchant.
        requestType = intentData.getCode() != null ? RequestType.PAYMENT_REQUEST : RequestType.BARCODE_REQUEST;
    }

    @Override
    public void initWithIntentData(Uri uri) {
        initWithIntentData(new BCMCommerceIntentData(uri));
    }

    @Override
    public boolean isMCommerceSession() {
        // The session runs from initWithIntentData until finishMCommerceSession clears the data.
        return data != null;
    }

    @Override
    public BCMCommerceIntentData getData() {
        return data;
    }

    @Override
    public RequestType getRequestType() {
        return requestType;
    }

    @Override
    public void finishWithSuccess(Activity activity, String receipt, String tippSum) {
        // Outside a session there is no link to return to, so finishing does nothing.
        if (isMCommerceSession()) {
            finishWithLink(activity, data.getXSuccess(), "receipt", receipt, "tippSum", tippSum);
        }
    }

    @Override
    public void finishWithError(Activity activity, BCTokenException exception) {
        if (isMCommerceSession()) {
            finishWithLink(activity, data.getXError(), "errorMessage", exception.getMessage());
        }
    }

    @Override
    public void finishWithCancel(Activity activity) {
        if (isMCommerceSession()) {
            finishWithLink(activity, data.getXCancel());
        }
    }

    @Override
    public void finishMCommerceSession() {
        data = null;
        requestType = null;
    }

    /**
     * Opens the calling app's link, if it gave one, with the result as query parameters (name and
     * value in turn), and ends the session.
     */
    private void finishWithLink(Activity activity, String link, String... result) {
        if (link != null) {
            Uri.Builder uri = Uri.parse(link).buildUpon();
            // result holds name and value pairs: ("receipt", r, "tippSum", t) appends receipt=r
            // and tippSum=t.
            for (int i = 0; i < result.length; i += 2) {
                uri.appendQueryParameter(result[i], result[i + 1]);
            }
            // If no app handles the link, the failure is only logged so the session still ends.
            try {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, uri.build()));
            } catch (Exception e) {
                BCLog.e(ScreenState.class.getName(), "Failed to open the calling app's link.", e);
            }
        }
        // The session ends even when the calling app gave no link or opening it failed.
        finishMCommerceSession();
    }
}
