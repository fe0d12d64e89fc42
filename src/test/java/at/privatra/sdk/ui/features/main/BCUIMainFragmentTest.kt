/*
 * Starts the host on standin-backend.json and checks that the main fragment's current page is the
 * cards page holding a single payment screen, with both card names on screen.
 */
package at.privatra.sdk.ui.features.main

import at.privatra.sdk.ui.BCPaymentScreen
import at.privatra.sdk.ui.example.ExampleHost
import at.privatra.sdk.ui.features.cards.BCUICardsFragment
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BCUIMainFragmentTest {
    @Test
    fun theHostsMainFragmentShowsTheCardsPageWithTheWalletsCards() {
        val activity = ExampleHost.start("standin-backend.json").get()
        val cardsPage = activity.mainFragment.childFragmentManager.primaryNavigationFragment
        assertTrue(cardsPage is BCUICardsFragment)
        assertTrue(cardsPage!!.childFragmentManager.fragments.single() is BCPaymentScreen)
        val texts = ExampleHost.texts(activity.window.decorView)
        assertTrue(texts.toString(), texts.containsAll(listOf("Everyday Account", "Savings Card")))
        // below the first card's barcode: its offline code, or the fresh code's short code once the backend answered
        assertTrue(texts.toString(), texts[texts.indexOf("Savings Card") - 1].matches(Regex("98230001234567890123|\\d{6}")))
    }
}
