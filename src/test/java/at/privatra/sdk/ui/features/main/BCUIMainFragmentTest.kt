package at.privatra.sdk.ui.features.main

import at.privatra.sdk.standin.StandInTill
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
        // The card shows its offline code, or the short code once the online code has come first:
        // the online code races a 2 s timer, so the outcome depends on how fast the test runs.
        val online = StandInTill.getShownBarcode("card-1")!!.takeLast(6)
        assertTrue(texts.toString(), texts.contains("98230001234567890123") || texts.contains(online))
    }
}
