package at.privatra.sdk.ui.presentation.extensions

import at.privatra.sdk.ui.business.entities.BCUILoyaltyData

internal fun BCUILoyaltyData.toJSONString(): String {
    // Quotes are emitted as backslash-escaped, so the result is JSON embedded inside another
    // string literal; keys and values are inserted unescaped. An empty map yields
    // {\"memberships\": []}.
    return StringBuilder("{\\\"memberships\\\": [")
            .append(this.loyaltyData.map {
                "{\\\"identifier\\\" : \\\"${it.key}\\\", \\\"value\\\" : \\\"${it.value}\\\"}"
            }.joinToString(","))
            .append("]}").toString()
}
