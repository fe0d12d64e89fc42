/*
 * Routes activity results and permission results to the subclass's permission service first. The
 * default Fragment handling runs only when the service returns false for a result.
 */
package at.privatra.sdk.ui.presentation.views

import android.content.Intent
import at.privatra.sdk.ui.presentation.viewservices.BCUIPermissionService

/**
 * This Fragment handles the activity and permission results necessary for the [BCUIPermissionService].
 */
abstract class BCUIPermissionFragment : BCUIBaseFragment() {
    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        // requireActivity throws if the fragment is detached when the result arrives.
        if (!permissionService
                .onActivityResult(requireActivity(), requestCode, resultCode, data)
        ) {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * The permission service for this fragment.
     */
    abstract val permissionService: BCUIPermissionService

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        // Unlike onActivityResult above, this passes the fragment itself rather than its activity.
        if (!permissionService
                .onRequestPermissionsResult(this, requestCode, permissions, grantResults)
        ) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }
}
