/*
 * Turns a BCOverlay pushed into the overlay relay into display state for a card overlay view, on
 * the main thread: text, button labels, colors chosen by overlay type and a visibility value per
 * button, each in its own relay. Button visibility waits on both overlay and isButtonResizeDone,
 * so the view must push true there once its buttons are sized. Clicks read the current overlay and
 * go either to the actionHide callback or, through openTarget, to the action callback for URLs and
 * deep links. isVisible is driven by toggleVisibility and hide.
 */
package at.privatra.sdk.ui.features.cards

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.view.View
import androidx.core.content.ContextCompat
import at.privatra.sdk.token.BCOverlay
import at.privatra.sdk.token.BCOverlayAction
import at.privatra.sdk.token.BCOverlayButton
import at.privatra.sdk.token.BCOverlayTarget
import at.privatra.sdk.token.BCOverlayType
import at.privatra.sdk.ui.presentation.viewmodles.BCUIBaseViewModel
import com.jakewharton.rxrelay2.BehaviorRelay
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.BiFunction

class BCUICardOverlayViewModel(private val context: Context): BCUIBaseViewModel() {
    /**
     * These three relays are set from outside: the overlay to show, the callback for URL and
     * deep-link requests, and the hide callback. As BehaviorRelays they replay their latest value
     * to a subscriber that joins late.
     */
    var overlay: BehaviorRelay<BCOverlay> = BehaviorRelay.create()
    var action: BehaviorRelay<BCUICardOverlay.BCUICardOverlayCallback> = BehaviorRelay.create()
    var actionHide: BehaviorRelay<() -> Unit> = BehaviorRelay.create()

    val overlayBackground: BehaviorRelay<Drawable?> = BehaviorRelay.create<Drawable?>()
    val tintColor: BehaviorRelay<ColorStateList> = BehaviorRelay.create()
    val primaryButtonTextColor: BehaviorRelay<ColorStateList> = BehaviorRelay.create()
    val secondaryButtonTextColor: BehaviorRelay<ColorStateList> = BehaviorRelay.create()
    val title: BehaviorRelay<String> = BehaviorRelay.createDefault("")
    val message: BehaviorRelay<String> = BehaviorRelay.createDefault("")
    val numOfButtons: BehaviorRelay<Int> = BehaviorRelay.createDefault(1)
    val primaryButtonTitle: BehaviorRelay<String> = BehaviorRelay.createDefault("")
    val secondaryButtonTitle: BehaviorRelay<String> = BehaviorRelay.createDefault("")

    /**
     * Stays false until the view reports its buttons are sized; until then an actionable button
     * reports INVISIBLE rather than VISIBLE.
     */
    var isButtonResizeDone: BehaviorRelay<Boolean> = BehaviorRelay.createDefault(false)
    val primaryButtonVisibility: BehaviorRelay<Int> = BehaviorRelay.createDefault(View.INVISIBLE)
    val secondaryButtonVisibility: BehaviorRelay<Int> = BehaviorRelay.createDefault(View.INVISIBLE)

    val isVisible: BehaviorRelay<Boolean> = BehaviorRelay.createDefault(false)

    init {
        // Each overlay refreshes every text and style relay together; a missing title, body or
        // label becomes an empty string.
        disposables.add(overlay.observeOn(AndroidSchedulers.mainThread()).subscribe { newOverlay ->
            title.accept(newOverlay.title ?: "")
            message.accept(newOverlay.body ?: "")

            // Gives a value from 0 to 2; an overlay with only a secondary button gives 1.
            val overlayButtonCount = listOf(newOverlay.primaryButton, newOverlay.secondaryButton).count { it != null }

            numOfButtons.accept(overlayButtonCount)

            primaryButtonTitle.accept(newOverlay.primaryButton?.label ?: "")
            secondaryButtonTitle.accept(newOverlay.secondaryButton?.label ?: "")

            // Here and in the three color choices below, a null type uses the WARNING resources;
            // only BLOCKER selects the error drawable and the error color resources.
            overlayBackground.accept(when (newOverlay.type) {
                BCOverlayType.WARNING -> ContextCompat.getDrawable(context, at.privatra.sdk.ui.R.drawable.privatra_sdk_ui_overlay_warning)
                BCOverlayType.BLOCKER -> ContextCompat.getDrawable(context, at.privatra.sdk.ui.R.drawable.privatra_sdk_ui_overlay_error)
                null -> ContextCompat.getDrawable(context, at.privatra.sdk.ui.R.drawable.privatra_sdk_ui_overlay_warning)
            }!!)

            tintColor.accept(
                when (newOverlay.type) {
                    BCOverlayType.WARNING -> ContextCompat.getColorStateList(context, at.privatra.sdk.ui.R.color.blue_code_blue)
                    BCOverlayType.BLOCKER -> ContextCompat.getColorStateList(context, at.privatra.sdk.ui.R.color.blue_code_red)
                    null -> ContextCompat.getColorStateList(context, at.privatra.sdk.ui.R.color.blue_code_blue)
                }!!)

            primaryButtonTextColor.accept(
                when (newOverlay.type) {
                    BCOverlayType.WARNING -> ContextCompat.getColorStateList(context, at.privatra.sdk.ui.R.color.privatra_sdk_ui_color_selector_button_inverse)
                    BCOverlayType.BLOCKER -> ContextCompat.getColorStateList(context, at.privatra.sdk.ui.R.color.privatra_sdk_ui_color_selector_button_error_inverse)
                    null -> ContextCompat.getColorStateList(context, at.privatra.sdk.ui.R.color.privatra_sdk_ui_color_selector_button_inverse)
                }!!)

            secondaryButtonTextColor.accept(
                when (newOverlay.type) {
                    BCOverlayType.WARNING -> ContextCompat.getColorStateList(context, at.privatra.sdk.ui.R.color.privatra_sdk_ui_color_selector_button)
                    BCOverlayType.BLOCKER -> ContextCompat.getColorStateList(context, at.privatra.sdk.ui.R.color.privatra_sdk_ui_color_selector_button_error)
                    null -> ContextCompat.getColorStateList(context, at.privatra.sdk.ui.R.color.privatra_sdk_ui_color_selector_button)
                }!!)
        })

        // combineLatest emits only once both sources have a value, then again on any change to
        // either. isButtonResizeDone has a default, so the first overlay produces the first
        // result.
        disposables.add(
            Observable.combineLatest(
                overlay,
                isButtonResizeDone,
                PrimaryButtonVisibilityFunction)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { visible: Int -> primaryButtonVisibility.accept(visible) }
        )

        disposables.add(
            Observable.combineLatest(overlay, isButtonResizeDone, SecondaryButtonVisibilityFunction)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { visible: Int -> secondaryButtonVisibility.accept(visible) }
        )
    }

    private object PrimaryButtonVisibilityFunction : BiFunction<BCOverlay, Boolean, Int> {
        override fun apply(overlay: BCOverlay, isButtonResizeDone: Boolean): Int {
            return computeVisibility(overlay, isButtonResizeDone)
        }

        // A button is shown only if it can do something; it stays invisible until its size is settled.
        fun computeVisibility(overlay: BCOverlay, isButtonResizeDone: Boolean): Int {
            // Since && binds tighter than ||, this reads as (ONBOARD or OPEN_URL, with a non-blank
            // url and a target) or HIDE. An OPEN_URL button with url "" gives GONE, a HIDE button
            // needs neither url nor target, and a null button fails every check.
            val isVisible = (overlay.primaryButton?.action == BCOverlayAction.ONBOARD ||
                    overlay.primaryButton?.action == BCOverlayAction.OPEN_URL)
                    && !overlay.primaryButton?.url.isNullOrBlank()
                    && overlay.primaryButton?.target != null ||
                    overlay.primaryButton?.action == BCOverlayAction.HIDE

            // A HIDE button gives INVISIBLE while isButtonResizeDone is false and VISIBLE once it
            // is true; a button that fails the check gives GONE either way.
            return when {
                !isVisible -> View.GONE
                isVisible && isButtonResizeDone -> View.VISIBLE
                else -> View.INVISIBLE
            }
        }
    }

    private object SecondaryButtonVisibilityFunction : BiFunction<BCOverlay, Boolean, Int> {
        override fun apply(overlay: BCOverlay, isButtonResizeDone: Boolean): Int {
            return computeVisibility(overlay, isButtonResizeDone)
        }

        fun computeVisibility(overlay: BCOverlay, isButtonResizeDone: Boolean): Int {
            // Same rule as the primary button, applied to secondaryButton.
            val isVisible = (overlay.secondaryButton?.action == BCOverlayAction.ONBOARD ||
                    overlay.secondaryButton?.action == BCOverlayAction.OPEN_URL)
                    && !overlay.secondaryButton?.url.isNullOrBlank()
                    && overlay.secondaryButton?.target != null ||
                    overlay.secondaryButton?.action == BCOverlayAction.HIDE

            return when {
                !isVisible -> View.GONE
                isVisible && isButtonResizeDone -> View.VISIBLE
                else -> View.INVISIBLE
            }
        }
    }

    private fun onButtonAction(button: BCOverlayButton?) {
        // A null button or a null action returns without doing anything.
        when (button?.action ?: return) {
            BCOverlayAction.HIDE -> {
                // Hiding is refused only for BLOCKER; a null-type overlay passes, and nothing
                // happens if no hide callback was registered.
                if (overlay.hasValue() && overlay.value?.type != BCOverlayType.BLOCKER) {
                    if (this.actionHide.hasValue()) {
                        this.actionHide.value!!.invoke()
                    }
                }
            }

            BCOverlayAction.OPEN_URL, BCOverlayAction.ONBOARD -> openTarget(button.url, button.target)
            else -> Unit
        }
    }

    fun hide() {
        // Only a WARNING overlay is hidden; BLOCKER and null-type overlays leave isVisible
        // unchanged.
        if (overlay.hasValue() && (overlay.value?.type == BCOverlayType.WARNING)) {
            isVisible.accept(false)
        }
    }

    fun onPrimaryButtonClicked() {
        // Without an overlay there is no button to act on, so the click is ignored.
        val button = if (overlay.hasValue()) overlay.value?.primaryButton else return
        onButtonAction(button)
    }

    fun onSecondaryButtonClicked() {
        val button = if (overlay.hasValue()) overlay.value?.secondaryButton else return
        onButtonAction(button)
    }

    fun toggleVisibility() {
        // Evaluates to "overlay present and (currently hidden or BLOCKER)". Without an overlay
        // this sets false, a WARNING overlay flips between shown and hidden, and a BLOCKER overlay
        // is set to true every time. The !! relies on isVisible's default of false.
        isVisible.accept(
            ((overlay.hasValue() &&
                    !isVisible.value!!) ||
                    (overlay.hasValue() &&
                            (overlay.value?.type == BCOverlayType.BLOCKER)))
        )
    }

    // Browser targets always get an https scheme in front of the stripped address.
    private fun openTarget(url: String?, target: BCOverlayTarget?) {
        // Nothing opens until the action callback is registered, and nothing opens for a null
        // target.
        if (action.hasValue() && target != null) {
            when (target) {
                BCOverlayTarget.EXTERNAL_BROWSER -> action.value?.onOpenUrlExternal("https://${url?.removePrefix("https://")?.removePrefix("http://")}")
                BCOverlayTarget.INTERNAL_BROWSER -> action.value?.onOpenUrlInternal("https://${url?.removePrefix("https://")?.removePrefix("http://")}")
                // Deep links pass the url through unchanged.
                BCOverlayTarget.DEEP_LINK -> action.value?.onOpenDeepLink(url)
                else -> Unit
            }
        }
    }
}
