/*
 * One menu entry whose text, icon (as a URL or inline Base64) and link may each be absent.
 */
package at.privatra.sdk.bluecodesdk.rust.dtos

import com.google.gson.annotations.SerializedName

/**
 * When the JSON omits the key, hasToggle reads false, because Gson fills fields reflectively and a
 * primitive defaults to false.
 */
data class CardMenuSectionItemDto(
    @SerializedName("itemId") val itemId: String?,
    @SerializedName("title") val title: String?,
    @SerializedName("body") val body: String?,
    @SerializedName("iconUrl") val iconUrl: String?,
    @SerializedName("iconBase64") val iconBase64: String?,
    @SerializedName("menuItemUrl") val menuItemUrl: String?,
    @SerializedName("hasToggle") val hasToggle: Boolean
)
