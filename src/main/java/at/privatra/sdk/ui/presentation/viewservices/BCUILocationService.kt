package at.privatra.sdk.ui.presentation.viewservices

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.LocationManager

import androidx.core.location.LocationManagerCompat

/**
 * Tells whether the device's location services are on and whether the app declares a location
 * permission.
 */
class BCUILocationService {

    fun isLocationServiceEnabled(context: Context): Boolean {
        val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // The compat call also covers API levels that lack LocationManager.isLocationEnabled.
        return LocationManagerCompat.isLocationEnabled(locationManager)
    }

    /**
     * True when the app's manifest requests the coarse or the fine location permission.
     */
    fun isLocationPermissionDeclared(context: Context): Boolean {
        // Checks only what the manifest declares, not whether the user granted it.
        val requestedPermissions = context.packageManager
            .getPackageInfo(context.packageName, PackageManager.GET_PERMISSIONS)
            .requestedPermissions ?: return false
        return requestedPermissions.any {
            // Either permission is enough on its own.
            it == Manifest.permission.ACCESS_COARSE_LOCATION || it == Manifest.permission.ACCESS_FINE_LOCATION
        }
    }
}
