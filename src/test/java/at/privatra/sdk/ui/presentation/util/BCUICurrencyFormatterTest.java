/*
 * Checks under Robolectric that BCUICurrencyFormatter turns an amount into de-AT currency text
 * with the symbol it was given, and refuses a symbol given where the currency code belongs. Each
 * test sets the default locale itself, and restoreLocale puts the earlier one back.
 */
package at.privatra.sdk.ui.presentation.util;

import static org.junit.Assert.assertEquals;

import java.util.Locale;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BCUICurrencyFormatterTest {
    /**
     * Read when the test instance is built, before the test changes the default, so restoreLocale
     * can restore it.
     */
    private final Locale before = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(before);
    }

    @Test
    public void centsBecomeCurrencyTextWithTheGivenSymbol() {
        Locale.setDefault(new Locale("de", "AT"));
        BCUICurrencyFormatter formatter = new BCUICurrencyFormatter("EUR", "€");
        // With de-AT the decimal separator is a comma, and a no-break space comes before the
        // symbol: 1999 cents gives 19,99.
        assertEquals("19,99\u00a0€", formatter.formatAmount(1999));
        assertEquals("0\u00a0€", formatter.formatAmount(0));
        // The float overload takes whole currency units, not cents: 0.53f gives 0,53.
        assertEquals("0,53\u00a0€", formatter.formatAmount(0.53f));
        // The symbol is printed as given, whatever the code; 123450 cents gives 1.234,50 with a
        // dot between thousands.
        assertEquals("1.234,50\u00a0$", new BCUICurrencyFormatter("EUR", "$").formatAmount(123450L));
    }

    @Test(expected = IllegalArgumentException.class)
    public void aSymbolInPlaceOfTheCodeIsRefused() {
        // Code and symbol are swapped here, so building or formatting must throw
        // IllegalArgumentException.
        new BCUICurrencyFormatter("€", "EUR").formatAmount(100);
    }
}
