/*
 * Stand-in, not the real Bluetooth module: no Bluetooth and no device are involved. A scan "finds"
 * the vending machines listed under "vendingMachines" in the stand-in data
 * (at.privatra.sdk.standin.StandInData, stubs/standin-backend.json):
 *   "vendingMachines": [{"name": "...", "ssid": "...", "merchant": "...", "currency": "EUR",
 *                        "products": [{"name": "...", "price": 150}]}]   (price in cents)
 */
package at.privatra.sdk.bluetooth;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import at.privatra.sdk.standin.StandInData;

/**
 * Scans for vending machines. startScan reports each machine of the stand-in data through
 * didFindVendingMachine and then the whole list through didFinishScanForVendingMachines(list, null);
 * stopScan ends a running scan early and reports what was found so far the same way. Callbacks
 * come on the main thread.
 */
public final class BCBluetoothManager {

    /** Hears a scan. */
    public interface BCBluetoothManagerCallback {
        void didFindVendingMachine(BCVendingMachine vendingMachine);

        /** The scan is over: the machines found (never null; empty, with the exception, when the scan failed). */
        void didFinishScanForVendingMachines(List<BCVendingMachine> vendingMachines, Exception exception);

        /** Scanning needs these runtime permissions first (the stand-in needs none and never asks). */
        void onBluetoothPermissionMissing(String[] neededPermissions);
    }

    private static BCBluetoothManager instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BCVendingMachine> found = new ArrayList<>();
    private BCBluetoothManagerCallback callback;
    /** Tags the callbacks posted for the running scan (null when none runs), so stopScan can take them back. */
    private Object scan;

    private BCBluetoothManager() {
    }

    /** The manager (the stand-in does not use the context). */
    public static synchronized BCBluetoothManager getInstance(Context context) {
        if (instance == null) {
            instance = new BCBluetoothManager();
        }
        return instance;
    }

    public synchronized void setCallback(BCBluetoothManagerCallback callback) {
        this.callback = callback;
    }

    /** Starts a scan (nothing happens while one is running). */
    public synchronized void startScan() {
        if (scan != null && handler.hasMessages(0, scan)) {
            return;
        }
        // (A scan whose callbacks are gone without being delivered, e.g. after a test reset the
        // main looper, no longer counts as running.)
        final Object token = new Object();
        scan = token;
        found.clear();
        List<BCVendingMachine> machines;
        try {
            machines = readMachines();
        } catch (RuntimeException e) {
            post(token, () -> finished(token, e));
            return;
        }
        for (final BCVendingMachine machine : machines) {
            post(token, () -> found(token, machine));
        }
        post(token, () -> finished(token, null));
    }

    /** Ends a running scan: what it has not reported yet is dropped, and it reports what it found so far. */
    public synchronized void stopScan() {
        if (scan == null) {
            return;
        }
        handler.removeCallbacksAndMessages(scan);
        final List<BCVendingMachine> machines = new ArrayList<>(found);
        found.clear();
        scan = null;
        handler.post(() -> {
            BCBluetoothManagerCallback cb = currentCallback();
            if (cb != null) {
                cb.didFinishScanForVendingMachines(machines, null);
            }
        });
    }

    private void found(Object token, BCVendingMachine machine) {
        BCBluetoothManagerCallback cb;
        synchronized (this) {
            if (scan != token) {
                return;
            }
            found.add(machine);
            cb = callback;
        }
        if (cb != null) {
            cb.didFindVendingMachine(machine);
        }
    }

    private void finished(Object token, Exception exception) {
        BCBluetoothManagerCallback cb;
        List<BCVendingMachine> machines;
        synchronized (this) {
            if (scan != token) {
                return;
            }
            scan = null;
            machines = new ArrayList<>(found);
            found.clear();
            cb = callback;
        }
        if (cb != null) {
            cb.didFinishScanForVendingMachines(machines, exception);
        }
    }

    private synchronized BCBluetoothManagerCallback currentCallback() {
        return callback;
    }

    private void post(Object token, Runnable runnable) {
        handler.postAtTime(runnable, token, SystemClock.uptimeMillis());
    }

    /** The machines of the stand-in data (an empty list when it has none). */
    static List<BCVendingMachine> readMachines() {
        JSONArray array = StandInData.get().optJSONArray("vendingMachines");
        if (array == null) {
            return Collections.emptyList();
        }
        List<BCVendingMachine> machines = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject entry = array.optJSONObject(i);
            if (entry == null) {
                continue;
            }
            List<BCVendingMachineProduct> products = new ArrayList<>();
            JSONArray productArray = entry.optJSONArray("products");
            if (productArray != null) {
                for (int j = 0; j < productArray.length(); j++) {
                    JSONObject product = productArray.optJSONObject(j);
                    if (product != null) {
                        products.add(new BCVendingMachineProduct(product.optString("name", ""), product.optInt("price", 0)));
                    }
                }
            }
            machines.add(new BCVendingMachine(entry.optString("name", ""), entry.optString("ssid", ""),
                    entry.optString("merchant", ""), entry.optString("currency", ""), products));
        }
        return machines;
    }
}
