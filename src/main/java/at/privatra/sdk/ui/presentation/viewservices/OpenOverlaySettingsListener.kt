package at.privatra.sdk.ui.presentation.viewservices

import android.content.DialogInterface
import android.content.Intent
import android.provider.Settings

import at.privatra.sdk.ui.BCFragmentBase

/**
 * Opens the system's list of apps allowed to draw over other apps, where the detected overlays can
 * be turned off.
 */
internal class OpenOverlaySettingsListener(private val fragment: BCFragmentBase) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        // Unlike the cancel button, this reports no result to the permission result handler.
        fragment.startActivity(Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION))
    }
}
