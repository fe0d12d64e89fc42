package at.privatra.sdk.ui.presentation.viewservices.permission

import android.content.Context
import android.content.Intent

import androidx.fragment.app.Fragment

/**
 * Receives the activity and permission results a fragment gets for a permission request; each
 * method returns true when the result was handled.
 */
interface BCUIPermissionRequestHandler {

    /**
     * data may be null; a settings screen can return without an intent.
     */
    fun onActivityResult(context: Context, requestCode: Int, resultCode: Int, data: Intent?): Boolean

    /**
     * permissions and grantResults run in parallel, one result for each requested permission.
     */
    fun onRequestPermissionsResult(fragment: Fragment, requestCode: Int, permissions: Array<String>, grantResults: IntArray): Boolean
}
