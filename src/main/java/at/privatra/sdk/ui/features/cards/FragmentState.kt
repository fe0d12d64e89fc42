/*
 * Names which fragment is shown: card, scanner, or the bluebuy fragment.
 */
package at.privatra.sdk.ui.features.cards

internal enum class FragmentState{
    FRAG_CARD,
    FRAG_SCANNER,
    FRAG_BLUEBUY
}
