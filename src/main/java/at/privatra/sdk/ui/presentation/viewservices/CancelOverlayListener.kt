package at.privatra.sdk.ui.presentation.viewservices

import android.content.DialogInterface

/**
 * The user keeps the overlays on: the pending request is reported as not granted.
 */
internal class CancelOverlayListener(private val permissionService: BCUIPermissionService) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        // With no result handler set, the click reports nothing.
        permissionService.permissionResultHandler?.notGranted()
    }
}
