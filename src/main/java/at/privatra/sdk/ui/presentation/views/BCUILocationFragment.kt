/*
 * Gives subclasses one location through the abstract setLocation, and falls back to the
 * repository's stored location whenever a real fix cannot be obtained. requestLocationPermission
 * asks for coarse location through the permission service and, once it is granted and the location
 * service is on, calls requestLocation. requestLocation first tries the fused client's last known
 * location; if that is null, it starts high-accuracy updates whose callback delivers one result
 * and then unregisters itself. The fused client exists only when Google Play services are
 * available; it is created in onCreate, and pending updates are removed in onPause. The component
 * must be assigned before the repository, dialog or permission getters are used.
 */
package at.privatra.sdk.ui.presentation.views

import android.Manifest
import android.content.pm.PackageManager
import android.location.Location
import android.os.Bundle
import android.os.Looper
import androidx.core.content.ContextCompat
import at.privatra.sdk.ui.R
import at.privatra.sdk.ui.business.BCUIIRepository
import at.privatra.sdk.ui.injection.BCUIComponent
import at.privatra.sdk.ui.presentation.extensions.isGooglePlayServicesAvailable
import at.privatra.sdk.ui.presentation.viewservices.BCUIIDialogService
import at.privatra.sdk.ui.presentation.viewservices.BCUILocationService
import at.privatra.sdk.ui.presentation.viewservices.BCUIPermissionService
import at.privatra.sdk.ui.presentation.viewservices.permission.BCUIPermissionResultHandler
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationAvailability
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.tasks.OnSuccessListener

abstract class BCUILocationFragment : BCUIPermissionFragment() {
    /**
     * This stays null when Play services are missing or before onCreate has run; every use goes
     * through a safe call, so without it nothing is requested.
     */
    private var locationClient: FusedLocationProviderClient? = null

    /**
     * This must be assigned before requestLocation, requestLocationPermission or any getter below
     * runs; otherwise the lateinit access throws.
     */
    lateinit var component: BCUIComponent

    /**
     * This and the getters below fetch the service from the component on every access rather than
     * caching it.
     */
    val dialogService: BCUIIDialogService
        get() = component.dialogService()

    override val permissionService: BCUIPermissionService
        get() = component.permissionService()

    val repository: BCUIIRepository
        get() = component.uiRepository()

    /**
     * One shared instance is registered by requestLocation and removed both here and in onPause,
     * so onPause unregisters exactly what was registered.
     */
    private val locationCallback = object : LocationCallback() {
        override fun onLocationResult(locationResult: LocationResult?) {
            // Only the first result is used: lastLocation is passed on, or null if the result
            // itself is null, and then the callback removes itself.
            setLocation(locationResult?.lastLocation)
            locationClient?.removeLocationUpdates(this)
        }

        override fun onLocationAvailability(locationAvailability: LocationAvailability) {
            // When the provider reports no location, updates stop and the stored location is
            // supplied, so setLocation is still called.
            if (!locationAvailability.isLocationAvailable) {
                locationClient?.removeLocationUpdates(this)
                setDefaultLocation()
            } else {
                super.onLocationAvailability(locationAvailability)
            }
        }
    }

    internal fun setDefaultLocation() {
        setLocation(repository.locationData)
    }

    /**
     * Receives every outcome, and may be given null, either from a null result in the callback or
     * from repository.locationData.
     */
    abstract fun setLocation(location: Location?)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (requireContext().isGooglePlayServicesAvailable()) {
            // The activity is expected to be attached in onCreate; if it is null, a
            // NullPointerException is thrown instead of a client being created.
            locationClient =
                LocationServices.getFusedLocationProviderClient(
                    activity ?: throw NullPointerException()
                )
        }
    }

    override fun onPause() {
        super.onPause()
        if (requireContext().isGooglePlayServicesAvailable()) {
            // This stops pending updates while the fragment is paused; after resuming, they only
            // start again through a new requestLocation call.
            locationClient?.removeLocationUpdates(locationCallback)
        }
    }


    fun requestLocation() {
        // When the repository override flag is set, the permission and provider checks are skipped
        // entirely.
        if (repository.overrideLocationData) {
            setDefaultLocation()
            return
        }

        val hasPermission =
            ContextCompat.checkSelfPermission(
                requireContext(),
                Manifest.permission.ACCESS_COARSE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED

        val locationService = BCUILocationService()
        val locationServiceEnabled = locationService.isLocationServiceEnabled(requireContext())

        if (hasPermission && locationServiceEnabled) {
            if (requireContext().isGooglePlayServicesAvailable()) {
                // Because the listener is scoped to requireActivity, it is dropped when that
                // activity stops.
                locationClient?.lastLocation?.addOnSuccessListener(
                    requireActivity(),
                    object : OnSuccessListener<Location> {
                        override fun onSuccess(location: Location?) {
                            if (location != null) {
                                setLocation(location)
                            } else {
                                // Last location is unavailable. Try to request location.
                                val locationRequest = LocationRequest()
                                // The interval of 5000 ms is the preferred rate and 2000 ms is the
                                // fastest accepted, but the callback keeps only the first fix
                                // anyway.
                                locationRequest.priority = LocationRequest.PRIORITY_HIGH_ACCURACY
                                locationRequest.interval = 5000 // = 5 seconds
                                locationRequest.fastestInterval = 2000 // = 2 seconds;

                                // Callbacks run on the looper of the thread executing onSuccess.
                                locationClient?.requestLocationUpdates(
                                    locationRequest,
                                    locationCallback,
                                    Looper.myLooper()
                                )
                            }
                        }
                    })
            } else {
                // With permission and the service on but no Play services, there is no client, so
                // the stored location is used.
                setDefaultLocation()
            }
        } else if (!shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_COARSE_LOCATION) || !locationServiceEnabled) {
            // Without permission, the fallback is used when no rationale would be shown or the
            // location service is off. If a rationale would be shown and the service is on, this
            // method delivers nothing.
            setDefaultLocation()
        }
    }



    fun requestLocationPermission() {
        BCUILocationService().isLocationPermissionDeclared(requireContext())

        if (repository.overrideLocationData) {
            setDefaultLocation()

            return
        }

        val applicationName =
            getApplicationName(context ?: throw NullPointerException())

        val title =
            String.format(
                getString(R.string.privatra_sdk_ui_permission_request_coarse_location_title),
                applicationName
            )
        // The message format receives the app name twice, filling two placeholders.
        val message =
            String.format(
                getString(R.string.privatra_sdk_ui_permission_request_coarse_location_message_webview),
                applicationName,
                applicationName
            )

        // The same title and message are passed in both pairs of text arguments that
        // requestPermission takes.
        permissionService.requestPermission(this@BCUILocationFragment,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            object : BCUIPermissionResultHandler {
                override fun granted() {
                    val locationService = BCUILocationService()
                    val locationServiceEnabled =
                        locationService.isLocationServiceEnabled(requireContext())

                    // Permission alone is not enough: if the location service is off, the user is
                    // shown an alert pointing to settings instead of a location request being
                    // made.
                    if (locationServiceEnabled) {
                        requestLocation()
                    } else {
                        val title = getString(
                            R.string.privatra_sdk_ui_permission_activate_location_title
                        )
                        val message =
                            String.format(
                                getString(
                                    R.string.privatra_sdk_ui_permission_activate_location_message
                                ),
                                getApplicationName(requireContext())
                            )

                        // Neither button calls setLocation directly; what happens next is left to
                        // the two handlers, which both receive this fragment.
                        dialogService.showSystemAlert(
                            -1,
                            title,
                            message,
                            getString(R.string.privatra_sdk_ui_permission_dialog_open_settings),
                            OpenSettingsResultHandler(this@BCUILocationFragment),
                            getString(R.string.privatra_sdk_ui_permission_dialog_cancel),
                            CancelDialogHandler(this@BCUILocationFragment)
                        )
                    }
                }

                override fun notGranted() {
                    // Both notGranted and denied fall back to the stored location, so setLocation
                    // is still called.
                    setDefaultLocation()
                }

                override fun denied() {
                    setDefaultLocation()
                }
            }, title, message, title, message
        )
    }
}
