/*
 * Sends activity results and permission-request results to a permission service before this
 * fragment's own handling. Only results that the service does not claim (it returns false) reach
 * the base fragment.
 */
package at.privatra.sdk.ui;

import android.content.Intent;

import at.privatra.sdk.ui.presentation.viewservices.BCUIPermissionService;

/**
 * @hide
 * @exclude
 *
 * Fragment that passes activity and permission results to the permission service first.
 */
public class BCPermissionFragment extends BCFragmentBase {

    public BCUIPermissionService mPermissionManager = BCUIPermissionService.Companion.getInstance();

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // The service gets the host activity here. A true return means the result was consumed, so
        // the superclass call is skipped.
        if(!mPermissionManager.onActivityResult(getActivity(), requestCode, resultCode, intent))
            super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int grantResults[]) {
        // Unlike the activity-result path, this passes the fragment itself to the service.
        if(!mPermissionManager.onRequestPermissionsResult(this, requestCode, permissions, grantResults))
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

}
