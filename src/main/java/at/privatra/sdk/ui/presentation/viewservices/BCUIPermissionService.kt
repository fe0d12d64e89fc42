/*
 * Runs runtime permission requests for fragments and reports the outcome to one
 * BCUIPermissionResultHandler. A request first drops permissions already granted and may show an
 * explanation dialog. It then looks for foreground services that could draw overlays before asking
 * the system with request code 1. The host must forward onRequestPermissionsResult and
 * onActivityResult, which read the state left by the last request and can send the user to the app
 * settings screen. getInstance returns one shared instance, so each new request replaces the
 * previous request's state.
 */
package at.privatra.sdk.ui.presentation.viewservices

import android.app.ActivityManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.text.TextUtils
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import at.privatra.sdk.ui.BCFragmentBase
import at.privatra.sdk.ui.R
import at.privatra.sdk.ui.presentation.viewservices.permission.BCUIPermissionRequestHandler
import at.privatra.sdk.ui.presentation.viewservices.permission.BCUIPermissionResultHandler

class BCUIPermissionService : BCUIPermissionRequestHandler {
    /**
     * Handler of the current request; the cancel button of every rationale dialog also reports
     * notGranted to it.
     */
    internal var permissionResultHandler: BCUIPermissionResultHandler? = null
    private var deniedPermanentlyExplanationTitle: String? = null
    private var deniedPermanentlyExplanationMessage: String? = null
    /**
     * True when the last checkOverlaysAndRequest found foreground services in a BCFragmentBase and
     * showed the overlay dialog instead of asking the system; while true, a denial does not lead
     * to the settings dialog.
     */
    private var overlaysDetected: Boolean = false
    /**
     * Set only when the user is sent to the settings screen, so that onActivityResult rechecks
     * these permissions on return; cleared after each code-1 result there.
     */
    private var requestedPermissions: Array<String>? = null
    /**
     * True when, before the request, the system would show no rationale for at least one
     * permission; below API 23 it is always false.
     */
    private var permanentlyDenied: Boolean = false

    /**
     * Below API 23 permissions are granted at install, so every permission counts as granted. From
     * API 23 on the context must not be null, or the !! throws.
     */
    private fun isPermissionGranted(context: Context?, permission: String): Boolean =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(context!!, permission)
        } else {
            true
        }

    override fun onActivityResult(
        context: Context,
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ): Boolean {
        // 1 is the request code used for permission requests and the settings screen
        if (requestCode == 1) {
            // Without a handler or a pending settings trip nothing is reported, but the result is
            // still consumed by returning true.
            permissionResultHandler?.let { permissionResultHandler ->
                requestedPermissions?.let { requestedPermissions ->
                    var granted = true
                    // Every permission must be granted on return. For example, with camera granted
                    // but location still denied, the loop stops at location and notGranted is
                    // reported.
                    loop@ for (requestedPermission in requestedPermissions) {
                        if (!isPermissionGranted(context, requestedPermission)) {
                            granted = false
                            break@loop
                        }
                    }

                    if (granted) {
                        permissionResultHandler.granted()
                    } else {
                        permissionResultHandler.notGranted()
                    }
                }
            }
            // Cleared so that a later code-1 result without a new settings trip reports nothing.
            requestedPermissions = null
            return true
        }
        return false
    }

    override fun onRequestPermissionsResult(
        fragment: Fragment,
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ): Boolean {

        // Any single denial ends the loop and returns false; granted is reported only when no
        // result was denied. An interrupted request gives no results and grants nothing.
        if (requestCode == 1) {
            if (grantResults.isEmpty()) {
                permissionResultHandler?.notGranted()
                return false
            }
            for (i in grantResults.indices) {
                // permissions and grantResults share indices, so entry i of each belongs to the
                // same permission.
                val permission = permissions[i]
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {

                    // The settings dialog appears only when the system will no longer prompt, no
                    // overlay was detected, the request began already permanently denied, the
                    // fragment is a BCFragmentBase, and a denied-permanently title was supplied.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                        !fragment.shouldShowRequestPermissionRationale(permission) &&
                        !overlaysDetected && permanentlyDenied && fragment is BCFragmentBase &&
                        !TextUtils.isEmpty(deniedPermanentlyExplanationTitle)) {

                        val title = deniedPermanentlyExplanationTitle
                        val message = deniedPermanentlyExplanationMessage
                        val next = fragment.getString(R.string.privatra_sdk_ui_permission_dialog_open_settings)
                        // The button opens the app details settings page, and the answer returns
                        // through onActivityResult with code 1, where requestedPermissions drives
                        // the recheck. The dialog's cancel button reports notGranted.
                        showRationaleDialog(title, message, next, DialogInterface.OnClickListener { _, _ ->
                            requestedPermissions = permissions
                            val settingsIntent = Intent().apply {
                                action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                                data = Uri.fromParts("package", fragment.activity!!.packageName, null)
                            }
                            fragment.startActivityForResult(settingsIntent, 1)
                        }, fragment)
                    } else {
                        permissionResultHandler?.notGranted()
                    }
                    // Either way, the first denial ends processing and the remaining results are
                    // not inspected.
                    return false
                }
            }
            // When no result was denied, this reports granted and returns true; with no handler it
            // falls through and returns false.
            permissionResultHandler?.let {
                it.granted()
                return true
            }
        }
        return false
    }

    fun requestPermission(fragment: Fragment, permission: String, permissionResultHandler: BCUIPermissionResultHandler) {
        // The short overloads pass no texts, so neither the explanation dialog nor the settings
        // dialog can appear; the overlay dialog still can.
        requestWithRationale(fragment, arrayOf(permission), permissionResultHandler, null, null, null, null)
    }

    fun requestPermissions(fragment: Fragment, permissions: Array<String>, permissionResultHandler: BCUIPermissionResultHandler) {
        requestWithRationale(fragment, permissions, permissionResultHandler, null, null, null, null)
    }

    fun requestPermissions(
        fragment: Fragment,
        permissions: Array<String>,
        permissionResultHandler: BCUIPermissionResultHandler,
        permissionExplanationTitle: String,
        permissionExplanationMessage: String,
        deniedPermanentlyExplanationTitle: String,
        deniedPermanentlyExplanationMessage: String
    ) {
        requestWithRationale(fragment, permissions, permissionResultHandler,
            permissionExplanationTitle, permissionExplanationMessage,
            deniedPermanentlyExplanationTitle, deniedPermanentlyExplanationMessage)
    }

    private fun requestWithRationale(
        fragment: Fragment,
        permissions: Array<String>,
        permissionResultHandler: BCUIPermissionResultHandler?,
        permissionExplanationTitle: String?,
        permissionExplanationMessage: String?,
        deniedPermanentlyExplanationTitle: String?,
        deniedPermanentlyExplanationMessage: String?
    ) {
        // Overwritten on every request, with null when no texts are given, even when the request
        // ends at once as granted.
        this.deniedPermanentlyExplanationTitle = deniedPermanentlyExplanationTitle
        this.deniedPermanentlyExplanationMessage = deniedPermanentlyExplanationMessage

        val activity = fragment.activity

        // For example, asking for camera and location with camera already granted requests only
        // location; if both are granted, the handler hears granted and no dialog appears.
        val permissionsToRequest = permissions.filter { !isPermissionGranted(activity, it) }.toTypedArray()

        if (permissionsToRequest.isEmpty()) {
            permissionResultHandler?.granted()
            return
        }

        // Computed over all the passed permissions, not only over those still to request.
        permanentlyDenied = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            permissions.any { !fragment.shouldShowRequestPermissionRationale(it) }
        } else {
            false
        }

        // Stored only after the early return, so an already granted request leaves the previous
        // handler in place.
        this.permissionResultHandler = permissionResultHandler

        var showDefaultRationale = false
        // The explanation dialog needs a non-empty title, a BCFragmentBase host and, on API 23+,
        // at least one permission for which the system suggests a rationale.
        if (!TextUtils.isEmpty(permissionExplanationTitle) && fragment is BCFragmentBase) {
            showDefaultRationale = permissions.any {
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && fragment.shouldShowRequestPermissionRationale(it)
            }
        }

        if (showDefaultRationale) {
            val title = permissionExplanationTitle
            val message = permissionExplanationMessage
            val next = fragment.getString(R.string.privatra_sdk_ui_permission_dialog_next)
            // After the explanation, null texts are passed so that checkOverlaysAndRequest does
            // not show it a second time.
            showRationaleDialog(title, message, next, DialogInterface.OnClickListener { _, _ ->
                checkOverlaysAndRequest(fragment, permissionsToRequest, null, null)
            }, fragment as BCFragmentBase)
        } else {
            // The texts are passed on here, so if overlays are found the explanation comes before
            // the overlay dialog.
            checkOverlaysAndRequest(fragment, permissionsToRequest, permissionExplanationTitle, permissionExplanationMessage)
        }
    }

    fun requestPermission(fragment: Fragment, permission: String, permissionResultHandler: BCUIPermissionResultHandler,
                          permissionExplanationTitle: String, permissionExplanationMessage: String, deniedPermanentlyExplanationTitle: String,
                          deniedPermanentlyExplanationMessage: String) {
        requestWithRationale(fragment, arrayOf(permission), permissionResultHandler, permissionExplanationTitle,
            permissionExplanationMessage, deniedPermanentlyExplanationTitle, deniedPermanentlyExplanationMessage)
    }

    private fun checkOverlaysAndRequest(fragment: Fragment, permissions: Array<String>, permissionExplanationTitle: String?, permissionExplanationMessage: String?) {
        // The fragment must be attached to an activity, or the !! throws.
        val activity = fragment.activity!!
        val activityManager = activity.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val pckManager = activity.packageManager

        // Apps running foreground services may draw overlays over the permission dialog
        val procList = activityManager.getRunningServices(Int.MAX_VALUE)
        val processes = mutableListOf<String>()

        // Collects the label of each app that runs a foreground service, using the package name
        // when the lookup fails. Duplicates collapse, so an app with two such services appears
        // once.
        procList.forEach { processInfo ->
            if (processInfo.foreground) {
                val applicationInfo: ApplicationInfo? = try {
                    pckManager.getApplicationInfo(processInfo.service.packageName, 0)
                } catch (e: PackageManager.NameNotFoundException) {
                    null
                }

                val appName = (if (applicationInfo != null) {
                    pckManager.getApplicationLabel(applicationInfo)
                } else {
                    processInfo.service.packageName
                }).toString()

                if (!processes.contains(appName)) {
                    processes.add(appName)
                }
            }
        }


        // With foreground services running, the system request is not made; a BCFragmentBase shows
        // the user the overlay dialog instead.
        if (processes.isNotEmpty() && fragment is BCFragmentBase) {
            overlaysDetected = true

            if (!TextUtils.isEmpty(permissionExplanationTitle)) {
                val next = fragment.getString(R.string.privatra_sdk_ui_permission_dialog_next)
                showRationaleDialog(permissionExplanationTitle, permissionExplanationMessage, next,
                    DialogInterface.OnClickListener { _, _ -> showDisplayOverlayDialog(fragment, processes) },
                    fragment)
            } else {
                showDisplayOverlayDialog(fragment, processes)
            }
        } else {
            // Reset before each system request so that a flag from an earlier request does not
            // block the settings dialog.
            overlaysDetected = false
            // The answer arrives in onRequestPermissionsResult with code 1.
            fragment.requestPermissions(permissions, 1)
        }
    }

    private fun showRationaleDialog(title: String?, message: String?, next: String, onClickListener: DialogInterface.OnClickListener, fragment: BCFragmentBase) {
        // The cancel listener reports notGranted to whichever handler is current when the button
        // is pressed.
        fragment.showAlert(-1, title, message, next, onClickListener, fragment.getString(R.string.privatra_sdk_ui_permission_dialog_cancel),
            DialogInterface.OnClickListener { _, _ ->
                permissionResultHandler?.notGranted()
            })
    }

    private fun showDisplayOverlayDialog(fragment: BCFragmentBase, processes: List<String>) {
        // The app name fills the first two format slots and the comma-joined list of service apps
        // fills the third, for example "A, B".
        val appName = fragment.getApplicationName(fragment.context)

        val title = fragment.getString(R.string.privatra_sdk_ui_permission_request_display_overlays_detected_title)
        val message = String.format(fragment.getString(R.string.privatra_sdk_ui_permission_request_display_overlays_detected_message),
            appName, appName, TextUtils.join(", ", processes))

        // No system permission request is made on this path; what happens next depends on the two
        // listeners.
        fragment.showAlert(-1, title, message,
            fragment.getString(R.string.privatra_sdk_ui_permission_dialog_open_settings),
            OpenOverlaySettingsListener(fragment),
            fragment.getString(R.string.privatra_sdk_ui_permission_dialog_cancel),
            CancelOverlayListener(this))
    }

    companion object {
        private var instance: BCUIPermissionService? = null

        /**
         * Creates the shared instance on the first call, and all requests after that go through
         * the same instance and its state.
         */
        fun getInstance(): BCUIPermissionService {
            if (instance == null) {
                instance = BCUIPermissionService()
            }

            return instance!!
        }
    }
}
