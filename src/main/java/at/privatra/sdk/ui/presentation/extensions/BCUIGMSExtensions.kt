package at.privatra.sdk.ui.presentation.extensions

import android.content.Context

import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability

internal fun Context.isGooglePlayServicesAvailable(): Boolean {
    try {
        // Any status other than SUCCESS, including an update being required, counts as
        // unavailable.
        val gmsStatus = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this)

        if (gmsStatus == ConnectionResult.SUCCESS) {
            return true
        } else {
            // google play services is not available or dead/disabled.
            return false
        }
    } catch (e: Exception) {
        // any unexpected exception should be treated as unavailable
        return false
    }
}
