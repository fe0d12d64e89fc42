package at.privatra.sdk.ui.presentation.viewservices.permission

/**
 * Is told the outcome of a permission request.
 */
interface BCUIPermissionResultHandler {

    /** All requested permissions are granted. */
    fun granted()

    /** At least one requested permission was not granted. */
    fun notGranted()

    /** The permission was denied. */
    fun denied()
}
