/*
 * Dialog button listener that starts the system Bluetooth settings screen from the BlueBuy
 * fragment, whichever button was pressed.
 */
package at.privatra.sdk.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

/**
 * Opens the Bluetooth settings from the BlueBuy alert.
 */
class OpenBluetoothSettingsListener implements DialogInterface.OnClickListener {

    final BCFragmentBlueBuy fragment;

    OpenBluetoothSettingsListener(BCFragmentBlueBuy fragment) { this.fragment = fragment; }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Started through the fragment, so the fragment must still be attached.
        fragment.startActivity(new Intent(Settings.ACTION_BLUETOOTH_SETTINGS));
    }
}
