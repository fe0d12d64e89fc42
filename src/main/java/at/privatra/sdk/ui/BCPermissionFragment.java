package at.privatra.sdk.ui;

import android.content.Intent;

/**
 * @hide
 * @exclude
 *
 * Fragment that passes activity and permission results to the permission manager first.
 */
public class BCPermissionFragment extends BCFragmentBase {

    public PermissionManager mPermissionManager = PermissionManager.getInstance();

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // The permission manager gets the first look; only codes it does not claim reach the base
        // class.
        if(!mPermissionManager.handleActivityResult(getActivity(), requestCode))
            super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int grantResults[]) {
        // Same rule for permission results: unclaimed request codes fall through to the
        // superclass.
        if(!mPermissionManager.handleRequestPermissionsResult(this, requestCode, permissions, grantResults))
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

}
