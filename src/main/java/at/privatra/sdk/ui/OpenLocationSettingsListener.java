/*
 * Dialog button listener that starts the system location settings screen from the BlueBuy
 * fragment, whichever button was pressed.
 */
package at.privatra.sdk.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

/**
 * Opens the location settings from the BlueBuy alert.
 */
class OpenLocationSettingsListener implements DialogInterface.OnClickListener {

    final BCFragmentBlueBuy fragment;

    OpenLocationSettingsListener(BCFragmentBlueBuy fragment) { this.fragment = fragment; }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Started through the fragment, so the fragment must still be attached.
        fragment.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
    }
}
