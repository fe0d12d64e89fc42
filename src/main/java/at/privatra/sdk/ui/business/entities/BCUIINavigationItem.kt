/*
 * Pairs a drawable with the menu click listener that goes with it.
 */
package at.privatra.sdk.ui.business.entities

import android.graphics.drawable.Drawable
import android.view.MenuItem

data class BCUIINavigationItem(val drawable: Drawable, val clickListener: MenuItem.OnMenuItemClickListener)
