/*
 * Reads a fixed set of M-Commerce query parameters from a URI once, in the constructor, and
 * exposes them through getters. Every value stays a string except the price, which getPrice parses
 * on each call. Because the class is Serializable, an instance can be put into an Intent or Bundle
 * as a whole.
 */
package at.privatra.sdk.ui;

import android.net.Uri;

import java.io.Serializable;

/**
 * Holds the M-Commerce intent data extracted from a uri.
 */
public class BCMCommerceIntentData implements Serializable {

    /**
     * Each field is null when its query parameter is absent.
     */
    private String code;
    private String mcomToken;
    private String merchant;
    private String displayName;
    private String price;
    private String currency;
    private String xSuccess;
    private String xError;
    private String xCancel;

    /**
     * Reads the M-Commerce values from the query parameters of the given uri.
     *
     * @param uri uri carrying the M-Commerce query parameters
     */
    public BCMCommerceIntentData(Uri uri) {
        code = uri.getQueryParameter("code");
        mcomToken = uri.getQueryParameter("mcomToken");
        merchant = uri.getQueryParameter("merchant");
        displayName = uri.getQueryParameter("displayName");
        price = uri.getQueryParameter("price");
        currency = uri.getQueryParameter("currency");
        xSuccess = uri.getQueryParameter("x-success");
        xError = uri.getQueryParameter("x-error");
        xCancel = uri.getQueryParameter("x-cancel");
    }

    public String getCode() {
        return code;
    }

    /**
     * Returns the raw "currency" parameter.
     */
    public String getCurrencyCode() {
        return currency;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getMcomToken() {
        return mcomToken;
    }

    public String getMerchant() {
        return merchant;
    }

    /**
     * "1250" gives 1250. "12.50", a missing price or a value beyond the int range give 0, since
     * parseInt throws NumberFormatException for each.
     */
    public int getPrice() {
        try {
            return Integer.parseInt(price);
        } catch (NumberFormatException e) {
            // ignore
        }
        return 0;
    }

    public String getXCancel() {
        return xCancel;
    }

    public String getXError() {
        return xError;
    }

    public String getXSuccess() {
        return xSuccess;
    }

    @Override
    public String toString() {
        // Absent values appear as "null" between the separators.
        return code + " :: " + mcomToken + " :: " + merchant + " :: " + displayName + " :: " + price + " :: " + currency + " :: " + xSuccess + " :: " + xError + " :: " + xCancel;
    }
}
