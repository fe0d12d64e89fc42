package at.privatra.sdk.ui.presentation.views

import android.content.DialogInterface
import android.content.Intent
import android.provider.Settings

/**
 * Opens the system's location settings so the user can turn location services on.
 */
internal class OpenSettingsResultHandler(private val fragment: BCUILocationFragment) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        // No result comes back, so this code does not learn whether location services were turned
        // on.
        fragment.startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
    }
}
