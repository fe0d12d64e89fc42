/*
 * Carries the UI config across a Parcel. writeToParcel and the Parcel constructor must keep the
 * same field order, because the parcel stores no field names. Each nullable Int is written as a
 * presence flag followed by its value. CREATOR is what Android uses to rebuild instances.
 */
package at.privatra.sdk.ui.presentation.extensions

import android.location.Location
import android.os.Parcel
import android.os.Parcelable

import at.privatra.sdk.ui.business.entities.BCUIEnvironment

/**
 * Data class to pass the config through a [Parcel]
 */
internal data class BCUIConfigParcelable(
        val appScheme: String,
        val sdkHost: String,
        val environment: BCUIEnvironment = BCUIEnvironment.PRODUCTION,
        val urlScheme: String? = null,
        val topBackgroundColor: Int?,
        val cardsTopPadding: Int?,
        val userNotificationGranted: Boolean,
        val overrideLocationData: Boolean,
        val locationData: Location?,
) : Parcelable {
    /**
     * Reads in exactly the order that writeToParcel writes, and looks the environment up by its
     * enum name.
     */
    constructor(parcel: Parcel) : this(
            parcel.readString()!!,
            parcel.readString()!!,
            BCUIEnvironment.valueOf(parcel.readString()!!),
            parcel.readString(),
            if (parcel.readInt() != 0) parcel.readInt() else null,
            if (parcel.readInt() != 0) parcel.readInt() else null,
            parcel.readInt() != 0,
            parcel.readInt() != 0,
            parcel.readParcelable(BCUIConfigParcelable::class.java.classLoader),
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(appScheme)
        parcel.writeString(sdkHost)
        parcel.writeString(environment.name)
        parcel.writeString(urlScheme)
        // Example: a color of 0xFF000000 writes 1 and then the value. Null writes only 0, so the
        // reader skips the second readInt.
        topBackgroundColor?.let {
            parcel.writeInt(1)
            parcel.writeInt(it)
        } ?: kotlin.run { parcel.writeInt(0) }
        cardsTopPadding?.let {
            parcel.writeInt(1)
            parcel.writeInt(it)
        } ?: kotlin.run { parcel.writeInt(0) }
        // Booleans are written as 1 or 0 and read back as "not zero".
        parcel.writeInt(if (userNotificationGranted) 1 else 0)
        parcel.writeInt(if (overrideLocationData) 1 else 0)
        parcel.writeParcelable(locationData, flags)
    }

    /**
     * 0 declares that the parcel holds no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * The companion is named CREATOR so that Java sees a static CREATOR field, which the platform
     * looks up to unparcel this class.
     */
    companion object CREATOR : Parcelable.Creator<BCUIConfigParcelable> {
        override fun createFromParcel(parcel: Parcel): BCUIConfigParcelable {
            return BCUIConfigParcelable(parcel)
        }

        override fun newArray(size: Int): Array<BCUIConfigParcelable?> {
            return arrayOfNulls(size)
        }
    }
}
