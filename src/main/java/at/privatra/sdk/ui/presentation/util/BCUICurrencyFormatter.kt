package at.privatra.sdk.ui.presentation.util

import java.text.DecimalFormat
import java.text.NumberFormat
import java.util.Currency
import java.util.Locale
import kotlin.math.roundToLong

/**
 * Formats amount in cents to currency format X,XX Currency
 *
 * @param currencyCode - Currency with ISO-4217 standard e.g. EUR
 */
class BCUICurrencyFormatter(
    private val currencyCode: String = "EUR",
    private val currencySymbol: String? = null
) {

    /**
     * Formats amount in full currency units to currency format X,XX Currency and replaces the currency code with the symbol if set.
     */
    fun formatAmount(amount: Float): String {
        // Converts full units to cents, rounded to the nearest cent, e.g. 12.34f becomes 1234.
        return formatAmount((amount * 100).roundToLong())
    }

    /**
     * Formats amount in cents to currency format X,XX Currency and replaces the currency code with the symbol if set.
     */
    fun formatAmount(amount: Int): String {
        return formatAmount(amount.toLong())
    }

    /**
     * Formats amount in cents to currency format X,XX Currency and replaces the currency code with the symbol if set.
     *
     * e.g. 500 -> 5,00 €
     */
    fun formatAmount(amount: Long): String {
        var current: Locale = Locale.getDefault()

        // An Austrian German locale is formatted with the German country, keeping the language and
        // variant of the device locale.
        val locale = if(current.language.equals("de") && current.country.equals("AT")) {
            Locale(current.language, "DE", current.variant)
        } else {
            current
        }
        val formatter = NumberFormat.getCurrencyInstance(locale)
        // A zero amount is shown without decimals, e.g. "0 €"; every other amount always shows two
        // decimals, e.g. 500 -> "5,00 €".
        formatter.minimumFractionDigits = if (amount == 0L) 0 else 2
        formatter.maximumFractionDigits = 2
        // Throws IllegalArgumentException if currencyCode is not a known ISO-4217 code.
        formatter.currency = Currency.getInstance(currencyCode)

        // The symbol is replaced only when the formatter is a DecimalFormat; otherwise the
        // currency's own symbol is kept.
        if (currencySymbol != null) {
            (formatter as? DecimalFormat)?.let {
                val symbols = it.decimalFormatSymbols
                symbols.currencySymbol = currencySymbol
                it.decimalFormatSymbols = symbols
            }
        }

        // Cents are divided back into full units here, e.g. 1999 -> 19.99.
        return formatter.format(amount / 100.0)
    }
}
