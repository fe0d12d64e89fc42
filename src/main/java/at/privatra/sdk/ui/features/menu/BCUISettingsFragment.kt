/*
 * Shows a settings screen built from a card menu passed in the fragment arguments, with a wallet
 * section and a card section, each rendered as a list. onCreate builds the view model and copies
 * the menu, card id and external-use flag into it. onViewCreated creates one adapter per section
 * and fills the screen. Each onResume updates the toolbar and reloads the view model, whose
 * callback refreshes headers and lists. Tapping a row dispatches on its item type: a URL opens a
 * web view through the view model, a toggle flips its switch, and custom actions run the item's
 * block.
 */
package at.privatra.sdk.ui.features.menu

import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton

import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.widget.ImageViewCompat
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import at.privatra.sdk.token.BCCardMenu
import at.privatra.sdk.token.BCCardMenuItemType
import at.privatra.sdk.token.BCCardMenuSection
import at.privatra.sdk.token.BCCardMenuSectionItem
import at.privatra.sdk.ui.R
import at.privatra.sdk.ui.injection.BCUIComponent
import at.privatra.sdk.ui.injection.BCUIViewModelFactory
import at.privatra.sdk.ui.presentation.extensions.loadInto
import at.privatra.sdk.ui.presentation.extensions.setDivider
import at.privatra.sdk.ui.presentation.views.BCUIPageFragment
import at.privatra.sdk.ui.presentation.viewservices.navigation.BCUIINavigationHandler

import com.bumptech.glide.Glide

import kotlinx.android.synthetic.main.privatra_sdk_ui_cell_settings.view.*
import kotlinx.android.synthetic.main.privatra_sdk_ui_fragment_settings.*

class BCUISettingsFragment : BCUIPageFragment() {
    // Assigned in onCreate; every later lifecycle method and refreshViews read it, so it must be
    // set before the view exists.
    internal lateinit var viewModel: BCUISettingsViewModel
    // Forwarded unchanged, even when null, to both the toolbar update and web view navigation.
    var navigationHandler: BCUIINavigationHandler? = null

    /**
     * Updates the views on the screen
     */
    private fun refreshViews() {
        // The reload callback can arrive after the fragment is detached; without this guard,
        // requireContext would throw.
        if (!isAdded) {
            return
        }

        // Wallet section
        walletDisplayName.text = viewModel.cardMenu?.walletSection?.displayName ?: ""

        // A missing uniqueId is formatted into the placeholder as an empty string rather than
        // skipping the text.
        walletUniqueId.text = String.format(getString(R.string.privatra_sdk_ui_card_menu_wallet_placeholder), viewModel.cardMenu?.walletSection?.uniqueId ?: "")
        // The wallet icon is loaded only when an icon URL exists; otherwise walletIcon keeps
        // whatever it already shows.
        viewModel.cardMenu?.walletSection?.iconUrl?.let {
            Glide.get(requireContext()).loadInto(it, walletIcon)
        }

        // The safe cast finds no adapter if the wallet section was null in onViewCreated, so a
        // section that appears on reload is not shown.
        viewModel.cardMenu?.walletSection?.let { walletSection ->
            (walletItems.adapter as? BCUISettingsAdapter)?.update(walletSection)
        }

        // Card section
        cardDisplayName.text = viewModel.cardMenu?.cardSection?.displayName ?: ""

        cardUniqueId.text = String.format(getString(R.string.privatra_sdk_ui_card_menu_card_placeholder), viewModel.cardMenu?.cardSection?.uniqueId ?: "")
        // Unlike the wallet icon, the card icon URL is passed to loadInto even when null.
        Glide.get(requireContext()).loadInto(viewModel.cardMenu?.cardSection?.iconUrl, cardIcon)

        viewModel.cardMenu?.cardSection?.let { cardSection ->
            (cardItems.adapter as? BCUISettingsAdapter)?.update(cardSection)
        }
    }

    // A null URL, such as from a URL item without menuItemUrl, is silently ignored.
    private fun openWebViewUrl(url: String?) {
        url?.let {
            viewModel.navigateToWebView(it, true, navigationHandler, viewModel.isExternalUse)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Must be set before the factory below, which receives it.
        component = BCUIComponent.get(this)

        viewModel = ViewModelProviders
            .of(this, BCUIViewModelFactory(component))
            .get(BCUISettingsViewModel::class.java)

        initializeViewModel(viewModel)

        // With no arguments, cardMenu, cardId and isExternalUse keep the view model's own values.
        arguments?.let {
            // A bundle without a menu fails here; createInstance always stores one.
            viewModel.cardMenu = it.getParcelable(EXTRA_CARD_MENU_ARG) ?: throw Exception("No card menu!")
            viewModel.cardId = it.getString(EXTRA_CARD_ID_ARG)
            viewModel.isExternalUse = it.getBoolean(EXTRA_EXTERNAL_USE_ARG, false)
        }
    }

    // Only inflates the layout; lists and texts are set up in onViewCreated.
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.privatra_sdk_ui_fragment_settings, container, false)

    override fun onResume() {
        super.onResume()

        viewModel.updateToolbar(navigationHandler)

        // The screen is redrawn only after the reload completes, through the callback.
        viewModel.reload {
            refreshViews()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // An adapter is attached only if the section exists at this point; update calls later
        // depend on it.
        walletItems.layoutManager = LinearLayoutManager(requireContext())
        viewModel.cardMenu?.walletSection?.let { walletSection ->
            walletItems.adapter = BCUISettingsAdapter(walletSection) { url -> openWebViewUrl(url) }
        }
        walletItems.setDivider()
        // Disabling nested scrolling lets the list scroll with its surrounding container instead
        // of on its own.
        ViewCompat.setNestedScrollingEnabled(walletItems, false)

        cardItems.layoutManager = LinearLayoutManager(requireContext())
        viewModel.cardMenu?.cardSection?.let { cardSection ->
            cardItems.adapter = BCUISettingsAdapter(cardSection) { url -> openWebViewUrl(url) }
        }
        cardItems.setDivider()
        ViewCompat.setNestedScrollingEnabled(cardItems, false)

        // A null cardId hides the whole card block, even when the menu has a card section.
        if (viewModel.cardId == null) {
            cardMenu.visibility = View.GONE
        } else {
            cardMenu.visibility = View.VISIBLE
        }

        // First fill uses the menu from the arguments, before onResume's reload replaces it.
        refreshViews()
    }

    /* Helpers */

    internal class BCUISettingsAdapter(private var section: BCCardMenuSection, private val action: (String?) -> Unit) : RecyclerView.Adapter<BCUISettingsCellViewHolder>() {
        /**
         * A section with null items shows zero rows.
         */
        override fun getItemCount(): Int = section.items?.size ?: 0

        /**
         * Replaces the whole section and redraws every row; no per-item diffing.
         */
        fun update(section: BCCardMenuSection) {
            this.section = section
            notifyDataSetChanged()
        }

        override fun onBindViewHolder(holder: BCUISettingsCellViewHolder, position: Int) {
            // A null item leaves the recycled cell showing its previous content.
            section.items?.get(position)?.let {
                holder.bind(it, action)
            }
        }

        /**
         * viewType is ignored; every row uses the same cell layout.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = BCUISettingsCellViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.privatra_sdk_ui_cell_settings, parent, false
            )
        )
    }

    internal class BCUISettingsCellViewHolder(private val cellView: View) : RecyclerView.ViewHolder(cellView) {
        fun bind(
            item: BCCardMenuSectionItem,
            action: (String?) -> Unit
        ) {
            // Reassigned on every bind so a recycled cell acts on its current item. For TOGGLE,
            // toggling the switch fires ToggleCheckedListener, so the block still runs. INFO rows
            // do nothing.
            itemView.setOnClickListener {
                when (item.itemType) {
                    BCCardMenuItemType.URL -> action.invoke(item.menuItemUrl)
                    BCCardMenuItemType.TOGGLE -> itemView.cellSwitch.toggle()
                    BCCardMenuItemType.CUSTOM_ACTION -> item.customActionBlock?.invoke()
                    BCCardMenuItemType.CUSTOM_ACTION_WARNING -> item.customActionBlock?.invoke()
                    else -> {
                    }
                }
            }
            itemView.title.text = item.displayTitle
            itemView.detail.text = item.displayMessage
            Glide.get(cellView.context).loadInto(item.iconUrl, itemView.icon)

            // INVISIBLE, not GONE, keeps the image and switch space, so the rows line up.
            when (item.itemType) {
                BCCardMenuItemType.INFO -> {
                    itemView.image.visibility = View.INVISIBLE
                    itemView.cellSwitch.visibility = View.INVISIBLE
                }
                BCCardMenuItemType.TOGGLE -> {
                    itemView.image.visibility = View.INVISIBLE
                    itemView.cellSwitch.visibility = View.VISIBLE
                    // The previous item's listener is dropped before isChecked, so binding a
                    // recycled cell does not fire its action; the new one is set after isChecked.
                    itemView.cellSwitch.setOnCheckedChangeListener(null)
                    itemView.cellSwitch.isChecked = item.toggleEnabled
                    itemView.cellSwitch.setOnCheckedChangeListener(ToggleCheckedListener(item))
                }
                BCCardMenuItemType.URL,
                BCCardMenuItemType.CUSTOM_ACTION,
                BCCardMenuItemType.CUSTOM_ACTION_WARNING -> {
                    itemView.image.visibility = View.VISIBLE
                    itemView.cellSwitch.visibility = View.INVISIBLE
                }
            }

            // Colors are reset on every bind so a recycled cell that showed a red warning returns
            // to blue and black.
            var color = ContextCompat.getColor(itemView.context, R.color.blue_code_blue)
            var textColor = Color.BLACK

            // Reset first, because a recycled INFO cell left isClickable false.
            itemView.isClickable = true
            when (item.itemType) {
                BCCardMenuItemType.INFO -> {
                    itemView.isClickable = false
                }
                BCCardMenuItemType.CUSTOM_ACTION_WARNING -> {
                    // red text and icon for warnings
                    color = ContextCompat.getColor(itemView.context, R.color.blue_code_red)
                    textColor = color
                }

                else -> {
                    // do nothing
                }
            }
            itemView.title.setTextColor(textColor)

            // The tint applies to the image even when it is invisible.
            ImageViewCompat.setImageTintList(
                itemView.image, ColorStateList.valueOf(
                    color
                )
            )
        }

        /**
         * Runs the block whether the switch turns on or off; isChecked is ignored, and
         * item.toggleEnabled is not updated here.
         */
        private class ToggleCheckedListener(private val item: BCCardMenuSectionItem) : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                item.customActionBlock?.invoke()
            }
        }
    }

    companion object {
        /**
         * Bundle keys shared by createInstance and onCreate; renaming one side breaks argument
         * reading.
         */
        private const val EXTRA_CARD_MENU_ARG = "EXTRA_CARD_MENU"
        private const val EXTRA_CARD_ID_ARG = "EXTRA_CARD_ID"
        private const val EXTRA_EXTERNAL_USE_ARG = "EXTRA_EXTERNAL_USE"

        /**
         * isExternalUse defaults to false; a null cardId produces the hidden card section
         * described above.
         */
        fun createInstance(cardMenu: BCCardMenu, cardId: String?, isExternalUse: Boolean = false) =
            BCUISettingsFragment().apply {
                // The size passed to Bundle is only an initial capacity hint; the bundle grows to
                // hold the three entries.
                arguments = Bundle(1).apply {
                    putParcelable(EXTRA_CARD_MENU_ARG, cardMenu)
                    putString(EXTRA_CARD_ID_ARG, cardId)
                    putBoolean(EXTRA_EXTERNAL_USE_ARG, isExternalUse)
                }
            }
    }
}
