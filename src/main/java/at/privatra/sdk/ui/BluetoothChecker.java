package at.privatra.sdk.ui;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;

import androidx.core.location.LocationManagerCompat;

import at.privatra.sdk.bluetooth.BCBluetoothManager;

/**
 * Checks what BlueBuy needs from the device (Bluetooth LE, location) and runs the vending machine
 * scan of the Bluetooth manager. One instance for the app; initialize it before use.
 */
class BluetoothChecker {

    private static BluetoothChecker instance;

    private Context context;
    private BCBluetoothManager bluetoothManager;

    static BluetoothChecker getInstance() {
        if (instance == null) {
            instance = new BluetoothChecker();
        }
        return instance;
    }

    /**
     * Keeps the application context only, so the shared instance does not hold the activity.
     */
    void initialize(Activity activity) {
        context = activity.getApplicationContext();
        // The manager gets the application context too.
        bluetoothManager = BCBluetoothManager.getInstance(context);
    }

    void setCallback(BCBluetoothManager.BCBluetoothManagerCallback callback) {
        // initialize must have run first. Before that, bluetoothManager and context are null, and
        // this method and the ones below throw NullPointerException.
        bluetoothManager.setCallback(callback);
    }

    void startScan() {
        bluetoothManager.startScan();
    }

    void stopScan() {
        bluetoothManager.stopScan();
    }

    boolean isBluetoothSupported() {
        // Checks for Bluetooth LE. A device with classic Bluetooth only counts as unsupported.
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

    boolean isLocationSupported() {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_LOCATION);
    }

    boolean isLocationEnabled() {
        // Whether location is switched on in the settings, unlike the hardware check above and
        // unrelated to the permission.
        return LocationManagerCompat.isLocationEnabled((LocationManager) context.getSystemService(Context.LOCATION_SERVICE));
    }
}
