package at.privatra.sdk.ui.presentation.extensions

import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView

/**
 * Draws a divider between the rows of a vertical list.
 */
internal fun RecyclerView.setDivider() {
    // Each call adds another decoration, so calling this twice draws doubled dividers.
    addItemDecoration(DividerItemDecoration(context, DividerItemDecoration.VERTICAL))
}
