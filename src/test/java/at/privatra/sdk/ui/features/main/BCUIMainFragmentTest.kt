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
        assertTrue(texts.toString(), texts.containsAll(listOf("Everyday Account", "98230001234567890123", "Savings Card")))
    }
}
