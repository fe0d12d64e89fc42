package at.privatra.sdk.ui.business.entities

class BCUILoyaltyData {

    /**
     * Keyed by identifier, so adding the same identifier twice keeps only the last value.
     */
    internal val loyaltyData: HashMap<String, String> = HashMap()

    /**
     * Use this method to set loyalty information
     * @param loyaltyIdentifier: the loyalty identifier as key in the loyalty data
     * @param value: the value stored for that identifier
     */
    fun addLoyaltyData(loyaltyIdentifier: String, value: String) {
        // Replaces any earlier value stored for this identifier.
        loyaltyData.put(loyaltyIdentifier, value)
    }

    /**
     * Use this method to clean loyalty data information
     */
    fun clearData() = loyaltyData.clear()
}
