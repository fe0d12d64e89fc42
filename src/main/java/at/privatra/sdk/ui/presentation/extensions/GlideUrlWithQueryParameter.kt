/*
 * A Glide URL that requests the full address with its query but caches under the base address
 * alone. Loads that differ only in query parameters therefore share one cache entry. Each
 * constructor builds the full URL with a companion helper before calling GlideUrl, then stores the
 * base. getCacheKey returns that base, and toString returns the full URL that GlideUrl holds.
 */
package at.privatra.sdk.ui.presentation.extensions

import com.bumptech.glide.load.model.GlideUrl

internal class GlideUrlWithQueryParameter : GlideUrl {
    /**
     * Holds the address without the appended query; every constructor assigns it.
     */
    private var baseUrl: String

    constructor(baseUrl: String, key: String, value: String) : super(
            appendQueryParameter(
                    baseUrl,
                    key,
                    value
            )
    ) {
        this.baseUrl = baseUrl
    }

    override fun getCacheKey(): String {
        return this.baseUrl;
    }

    override fun toString(): String {
        return super.getCacheKey();
    }

    constructor(baseUrl: String, params: String?) : super(appendQueryString(baseUrl, params)) {
        this.baseUrl = baseUrl
    }

    constructor(baseUrl: String, queryParams: Map<String, *>) : super(
            appendQueryParameters(
                    baseUrl,
                    queryParams
            )
    ) {
        this.baseUrl = baseUrl
    }

    companion object {
        /**
         * Uses "&" when the base already has a "?". For example, "h/a" with k=v gives "h/a?k=v",
         * and "h/a?x=1" gives "h/a?x=1&k=v". Nothing is URL-encoded.
         */
        private fun appendQueryParameter(baseUrl: String, key: String, value: String): String {
            val stringBuilder = StringBuilder(baseUrl)
            if (stringBuilder.toString().contains("?")) {
                stringBuilder.append("&");
            } else {
                stringBuilder.append("?");
            }
            return stringBuilder.append(key).append("=").append(value).toString()
        }

        private fun appendQueryParameters(
                baseUrl: String,
                queryParams: Map<String, *>
        ): String {
            val stringBuilder = StringBuilder(baseUrl)
            // The "?" check runs for each entry, so {a=1, b=2} on "h/a" gives "h/a?a=1&b=2". A
            // null value is written as "null".
            for ((key, value) in queryParams) {
                if (stringBuilder.toString().contains("?")) {
                    stringBuilder.append("&");
                } else {
                    stringBuilder.append("?");
                }
                stringBuilder
                        .append(key)
                        .append("=")
                        .append(value)
            }
            return stringBuilder.toString()
        }

        private fun appendQueryString(baseUrl: String, params: String?): String {
            // A null query returns the base unchanged; any other string, even an empty one, is
            // appended after "?" or "&".
            return params?.let { param ->
                val stringBuilder = StringBuilder(baseUrl)
                if (stringBuilder.toString().contains("?")) {
                    stringBuilder.append("&");
                } else {
                    stringBuilder.append("?");
                }
                stringBuilder.append(param).toString()
            } ?: baseUrl
        }
    }
}
