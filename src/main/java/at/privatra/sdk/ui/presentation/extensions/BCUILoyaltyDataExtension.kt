package at.privatra.sdk.ui.presentation.extensions

import at.privatra.sdk.ui.business.entities.BCUILoyaltyData

internal fun BCUILoyaltyData.toJSONString(): String {
    // Plain JSON: the web views quote it into the script call themselves. Keys and values are
    // inserted unescaped. An empty map yields {"memberships": []}.
    return StringBuilder("{\"memberships\": [")
            .append(this.loyaltyData.map {
                "{\"identifier\" : \"${it.key}\", \"value\" : \"${it.value}\"}"
            }.joinToString(","))
            .append("]}").toString()
}
