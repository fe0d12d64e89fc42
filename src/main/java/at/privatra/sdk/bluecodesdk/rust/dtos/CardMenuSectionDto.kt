/*
 * One menu section describes either the wallet or a card, with its id, an optional header and a
 * list of items.
 */
package at.privatra.sdk.bluecodesdk.rust.dtos

import com.google.gson.annotations.SerializedName

data class CardMenuSectionDto(
    @SerializedName("id") val id: String,
    @SerializedName("title") val title: String?,
    @SerializedName("iconUrl") val iconUrl: String?,
    @SerializedName("items") val items: List<CardMenuSectionItemDto>
)
