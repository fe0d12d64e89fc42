/*
 * Tests the card menu that the cards page opens: the texts on its settings page, what a tap does
 * for each row type, rows and a menu callback supplied by the host, and the error dialog when no
 * menu comes back. openMenu starts the example host and taps the visible menu button. row finds a
 * list row by its title. backendMenu asks the token manager directly, so the backend's state can
 * be compared with the screen. The host's configure hook is shared state and is reset after each
 * test.
 */
package at.privatra.sdk.ui.features.menu

import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import at.privatra.sdk.token.BCCardMenu
import at.privatra.sdk.token.BCCardMenuItemType
import at.privatra.sdk.token.BCCardMenuSectionItem
import at.privatra.sdk.token.BCTokenException
import at.privatra.sdk.token.BCTokenManager
import at.privatra.sdk.ui.Page
import at.privatra.sdk.ui.R
import at.privatra.sdk.ui.business.entities.BCUIMainFragmentCardMenuCustomItems
import at.privatra.sdk.ui.example.ExampleHost
import at.privatra.sdk.ui.example.ExampleHostActivity
import at.privatra.sdk.ui.features.cards.BCUICardsFragment
import at.privatra.sdk.ui.features.webview.BCUIWebViewFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BCUICardMenuFragmentTest {
    @After
    fun resetHost() {
        // Tests here replace the hook with one that adds host rows or a menu callback; the
        // identity function undoes that.
        ExampleHostActivity.configure = { it }
    }

    @Test
    fun theCardsMenuButtonOpensTheSettingsPageWithTheWalletAndCardSections() {
        val activity = openMenu()
        val menu = Page.page(activity) as BCUICardMenuFragment
        assertTrue(menu.childFragmentManager.primaryNavigationFragment is BCUISettingsFragment)
        val texts = ExampleHost.texts(activity.window.decorView)
        assertTrue(texts.toString(), texts.containsAll(listOf("Anna Muster", "Wallet ID: W-2048-7731", "Help",
            "Everyday Account", "Card ID: REF-1001", "Transactions", "Remove card")))
        // Opening the menu reports this navigation call to the host.
        assertEquals("overrideNavigation(null, true, false)", ExampleHostActivity.events.last())
        // The sounds, switched off, stay off when the user comes back from a row's page.
        row(activity, "Payment sounds").performClick()
        row(activity, "Help").performClick()
        Page.idle()
        activity.onBackPressed()
        Page.idle()
        // Both the backend's item and the rebuilt switch still show the sounds off after the
        // return from the Help page.
        assertFalse((backendMenu(null) as BCCardMenu).walletSection.items[1].toggleEnabled)
        assertFalse(row(activity, "Payment sounds").findViewById<SwitchCompat>(R.id.cellSwitch).isChecked)
        // The first navigation item the host was given leaves the menu for the cards page.
        ExampleHostActivity.navigation[0]!!.clickListener.onMenuItemClick(null)
        Page.idle()
        assertTrue(Page.page(activity) is BCUICardsFragment)
    }

    @Test
    fun eachRowActsByItsType() {
        val activity = openMenu()
        val menu = Page.page(activity) as BCUICardMenuFragment
        // INFO: not clickable; CUSTOM_ACTION_WARNING: red.
        assertFalse(row(activity, "Version").isClickable)
        assertEquals(ContextCompat.getColor(activity, R.color.blue_code_red), (row(activity, "Remove card").findViewById<TextView>(R.id.title)).currentTextColor)
        // TOGGLE: the switch flips and its action runs; CUSTOM_ACTION: the action runs.
        row(activity, "Payment sounds").performClick()
        assertFalse(row(activity, "Payment sounds").findViewById<SwitchCompat>(R.id.cellSwitch).isChecked)
        assertFalse((backendMenu(null) as BCCardMenu).walletSection.items[1].toggleEnabled)
        row(activity, "Lock wallet").performClick()
        assertFalse(BCTokenManager.Instance.get().isUnlocked)
        row(activity, "Remove card").performClick()
        // After Remove card, the backend answers a menu request for that card with an error
        // instead of a menu.
        assertTrue(backendMenu("card-1") is BCTokenException)
        // URL: the row's page opens inside the menu.
        row(activity, "Help").performClick()
        Page.idle()
        val page = menu.childFragmentManager.primaryNavigationFragment as BCUIWebViewFragment
        assertEquals("https://wallet.example.test/help?lang=en", shadowOf(page.requireView().findViewById<android.webkit.WebView>(R.id.webviewPWA)).lastLoadedUrl)
        // back leaves the row's page for the settings
        activity.onBackPressed()
        Page.idle()
        assertTrue(menu.childFragmentManager.primaryNavigationFragment is BCUISettingsFragment)
    }

    @Test
    fun theHostsRowsAreAppendedAndItsCallbackShowsTheMenuInstead() {
        // Builds a one-item list holding a URL row with the given title.
        val row = { title: String -> listOf(BCCardMenuSectionItem(BCCardMenuItemType.URL, title, null, null, "https://host.example.test/")) }
        ExampleHostActivity.configure = { it.copy(customCardMenuItems = object : BCUIMainFragmentCardMenuCustomItems {
            override fun customWalletItems() = row("Host wallet row")
            override fun customCardItemsForCard() = row("Host card row")
        }) }
        val texts = ExampleHost.texts(openMenu().window.decorView)
        // Each host row comes right after the last built-in row of its section: the wallet row
        // after Lock wallet, and the card row after the text The card leaves this wallet.
        assertEquals(texts.indexOf("Lock wallet") + 1, texts.indexOf("Host wallet row"))
        assertEquals(texts.indexOf("The card leaves this wallet") + 1, texts.indexOf("Host card row"))

        // With the callback set, the menu button leaves the cards page in place and the host is
        // told which card was asked for.
        ExampleHostActivity.configure = { it.copy(cardMenuCallback = ExampleHostActivity.Callbacks) }
        val activity = openMenu()
        assertTrue(Page.page(activity) is BCUICardsFragment)
        assertEquals("showCardMenu(card-1)", ExampleHostActivity.events.last())
    }

    @Test
    fun aMissingMenuGivesTheNetworkErrorDialog() {
        val activity = ExampleHost.start().get()
        (Page.page(activity) as BCUICardsFragment).showCardMenu(null, "card-1")
        Page.idle()
        assertTrue(Page.dialogTexts().contains("No connection"))
    }

    /** The menu the backend has now for the card, or its error. */
    private fun backendMenu(cardId: String?): Any? {
        var answer: Any? = null
        BCTokenManager.Instance.get().requestCardMenuItemsForCard(cardId, object : BCTokenManager.BCTokenResultCallback<BCCardMenu> {
            override fun onResult(result: BCCardMenu) { answer = result }
            override fun onError(error: BCTokenException) { answer = error }
        })
        Page.idle()
        return answer
    }

    private fun openMenu(): ExampleHostActivity {
        val activity = ExampleHost.start().get()
        Page.idle()
        // Several cards can have a menu button, so the first one shown on screen is clicked.
        views(activity.window.decorView).first { it.id == R.id.cardview_button_open_menu && it.isShown }.performClick()
        Page.idle()
        return activity
    }

    /**
     * Walks up from the first TextView with exactly this title to the view whose parent is the
     * RecyclerView, which is the row's own item view. It throws when no such text or row exists.
     */
    private fun row(activity: ExampleHostActivity, title: String): View =
        generateSequence(views(activity.window.decorView).first { it is TextView && it.text == title }) { it.parent as? View }
            .first { it.parent is RecyclerView }

    /**
     * Lists the view and all its descendants depth first, each parent before its children.
     */
    private fun views(view: View): List<View> =
        listOf(view) + ((view as? android.view.ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: emptyList())
}
