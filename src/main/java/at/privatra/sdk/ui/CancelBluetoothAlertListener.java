package at.privatra.sdk.ui;

import android.content.DialogInterface;

/**
 * Cancelling the alert that asks to turn on Bluetooth closes BlueBuy.
 */
class CancelBluetoothAlertListener implements DialogInterface.OnClickListener {

    final BCFragmentBlueBuy fragment;

    CancelBluetoothAlertListener(BCFragmentBlueBuy fragment) { this.fragment = fragment; }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Closing goes through the host's callback, whichever button carries this listener.
        fragment.callback.hideBlueBuyFragment();
    }
}
