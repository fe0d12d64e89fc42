/*
 * Stand-in, not the real Bluetooth module: a vending machine of the stand-in data (see
 * BCBluetoothManager). No device is involved: connecting, choosing a product, paying and dropping
 * it are played out here, with the callbacks a machine would send.
 */
package at.privatra.sdk.bluetooth;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A vending machine found by a scan. connect(code) with the card's offline code (non-empty, digits
 * only) connects it if it is (still) in the stand-in data; once connected it offers its products.
 * didSelectProduct(product) chooses one and asks for payment of its price (requestPayment; the
 * price is then getAmount() and getToken() the token of this choice); finalizePayment(machineToken,
 * blueBuyToken) with machineToken equal to getToken() drops the product (didDropProduct);
 * disconnect() ends the connection (didDisconnect). Callbacks come on the main thread.
 */
public final class BCVendingMachine {

    /** Hears the connection. */
    public interface BCVendingMachineConnectionCallback {
        /** Connected (exception null), or connecting failed. */
        void didConnect(BCVendingMachine vendingMachine, Exception exception);

        void didDisconnect(BCVendingMachine vendingMachine, Exception exception);
    }

    /** Hears a purchase. */
    public interface BCVendingMachineProductCallback {
        /** The chosen product is to be paid (its price is getAmount()), or choosing it failed. */
        void requestPayment(BCVendingMachine vendingMachine, Exception exception);

        /** The paid product was dropped, or finalizing the payment failed. */
        void didDropProduct(BCVendingMachine vendingMachine, Exception exception);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String name;
    private final String ssid;
    private final String merchant;
    private final String currency;
    private final List<BCVendingMachineProduct> products;

    private BCVendingMachineConnectionCallback connectionCallback;
    private BCVendingMachineProductCallback productCallback;
    private boolean connected;
    private BCVendingMachineProduct selected;
    private int selections;
    private String token;
    private boolean dropped;

    BCVendingMachine(String name, String ssid, String merchant, String currency, List<BCVendingMachineProduct> products) {
        this.name = name;
        this.ssid = ssid;
        this.merchant = merchant;
        this.currency = currency;
        this.products = Collections.unmodifiableList(new ArrayList<>(products));
    }

    public String getName() {
        return name;
    }

    public String getSSID() {
        return ssid;
    }

    public String getMerchant() {
        return merchant;
    }

    /** The products on offer while connected (an empty list otherwise). */
    public synchronized List<BCVendingMachineProduct> getProducts() {
        return connected ? products : Collections.<BCVendingMachineProduct>emptyList();
    }

    /** The price in cents of the chosen product (0 before a product is chosen). */
    public synchronized int getAmount() {
        return selected != null ? selected.getPrice() : 0;
    }

    /** The token of the current choice of product (null before a product is chosen). */
    public synchronized String getToken() {
        return token;
    }

    public synchronized void setConnectionCallback(BCVendingMachineConnectionCallback connectionCallback) {
        this.connectionCallback = connectionCallback;
    }

    public synchronized void setProductCallback(BCVendingMachineProductCallback productCallback) {
        this.productCallback = productCallback;
    }

    /** Connects with the card's offline code; didConnect tells how it went. */
    public synchronized void connect(String code) {
        Exception failure = null;
        if (!isNumeric(code)) {
            failure = new IllegalArgumentException("Invalid connect code");
        } else {
            try {
                if (!isInStandInData()) {
                    failure = new IOException("Vending machine " + name + " is out of reach");
                }
            } catch (RuntimeException e) {
                failure = e;
            }
        }
        if (failure == null) {
            connected = true;
            selected = null;
            token = null;
            dropped = false;
        }
        final Exception exception = failure;
        handler.post(() -> {
            BCVendingMachineConnectionCallback cb = connectionCallback();
            if (cb != null) {
                cb.didConnect(this, exception);
            }
        });
    }

    /** Chooses a product; requestPayment asks for its price. */
    public synchronized void didSelectProduct(BCVendingMachineProduct product) {
        Exception failure = null;
        if (!connected) {
            failure = new IllegalStateException("Not connected to vending machine " + name);
        } else if (product == null || !containsProduct(product)) {
            failure = new IllegalArgumentException("Vending machine " + name + " does not offer this product");
        } else {
            selected = product;
            selections++;
            token = computeToken();
            dropped = false;
        }
        final Exception exception = failure;
        postProductCallback(cb -> cb.requestPayment(this, exception));
    }

    /**
     * Completes the payment of the chosen product: machineToken must be the token of the current
     * choice (getToken()) and blueBuyToken the payment's token (not empty). The product is then
     * dropped, once; didDropProduct tells how it went.
     */
    public synchronized void finalizePayment(String machineToken, String blueBuyToken) {
        Exception failure = null;
        if (!connected) {
            failure = new IllegalStateException("Not connected to vending machine " + name);
        } else if (selected == null) {
            failure = new IllegalStateException("No product chosen");
        } else if (dropped) {
            failure = new IllegalStateException("The product has been dropped already");
        } else if (machineToken == null || !machineToken.equals(token)) {
            failure = new IllegalArgumentException("Wrong machine token");
        } else if (blueBuyToken == null || blueBuyToken.isEmpty()) {
            failure = new IllegalArgumentException("Missing payment token");
        } else {
            dropped = true;
        }
        final Exception exception = failure;
        postProductCallback(cb -> cb.didDropProduct(this, exception));
    }

    /** Ends the connection (nothing happens when not connected); didDisconnect follows. */
    public synchronized void disconnect() {
        if (!connected) {
            return;
        }
        connected = false;
        handler.post(() -> {
            BCVendingMachineConnectionCallback cb = connectionCallback();
            if (cb != null) {
                cb.didDisconnect(this, null);
            }
        });
    }

    @Override
    public String toString() {
        return name + " (" + ssid + ")";
    }

    private interface ProductCall {
        void call(BCVendingMachineProductCallback callback);
    }

    private void postProductCallback(ProductCall call) {
        handler.post(() -> {
            BCVendingMachineProductCallback cb = productCallback();
            if (cb != null) {
                call.call(cb);
            }
        });
    }

    private synchronized BCVendingMachineConnectionCallback connectionCallback() {
        return connectionCallback;
    }

    private synchronized BCVendingMachineProductCallback productCallback() {
        return productCallback;
    }

    private boolean containsProduct(BCVendingMachineProduct product) {
        for (BCVendingMachineProduct offered : products) {
            if (offered == product) {
                return true;
            }
        }
        return false;
    }

    private static boolean isNumeric(String code) {
        if (code == null || code.isEmpty()) {
            return false;
        }
        for (int i = 0; i < code.length(); i++) {
            char c = code.charAt(i);
            if (c < '0' || c > '9') {
                return false;
            }
        }
        return true;
    }

    private boolean isInStandInData() {
        for (BCVendingMachine machine : BCBluetoothManager.readMachines()) {
            if (machine.name.equals(name) && machine.ssid.equals(ssid)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The token of the current choice: the SHA-256, in lower-case hex, of
     * "ssid|product name|price|currency|number of this choice on this machine".
     */
    private String computeToken() {
        String text = ssid + "|" + selected.getName() + "|" + selected.getPrice() + "|" + currency + "|" + selections;
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                hex.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
