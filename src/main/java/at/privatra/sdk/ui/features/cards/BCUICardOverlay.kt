package at.privatra.sdk.ui.features.cards

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewTreeObserver
import androidx.constraintlayout.widget.ConstraintLayout
import at.privatra.sdk.core.BCDisplayUtil
import at.privatra.sdk.token.BCOverlay
import at.privatra.sdk.token.BCOverlayDisplayStrategy
import at.privatra.sdk.ui.R
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import kotlinx.android.synthetic.main.privatra_sdk_ui_view_card_overlay.view.*
import kotlin.math.floor
import kotlin.math.max
import kotlin.math.min

/**
 * Custom UI component for a BCOverlay.
 *
 * To use it add this layout to the target view controller,
 * bind with the [bindOverlay] function.
 */
class BCUICardOverlay @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {



    private val disposables = CompositeDisposable()

    internal var viewModel: BCUICardOverlayViewModel

    init {
        // The view model is created before inflating so it exists before any bind call or attach.
        viewModel = BCUICardOverlayViewModel(context)
        LayoutInflater.from(context).inflate(R.layout.privatra_sdk_ui_view_card_overlay, this, true)
    }

    private fun updateVisibility() {
        visibility = when {
            // Throws if the view model's visibility relay holds no value yet.
            viewModel.isVisible.value!! -> {
                View.VISIBLE
            }
            else -> {
                View.GONE
            }
        }
    }

    /**
     * Method to pass the [BCOverlay] object, which has all data to configure the
     * view.
     *
     * @param overlay The overlay object which is the base for the visuals.
     * @param action A callback which can react on link interactions - optional.
     * @param actionHide A callback to tell that this view was hidden - optional.
     */
    fun bindOverlay(
        overlay: BCOverlay?,
        action: BCUICardOverlayCallback? = null,
        actionHide: (() -> Unit)? = null
    ) {
        // A null overlay is not pushed, so the view model keeps whatever overlay it held before.
        overlay?.let {
            viewModel.overlay.accept(overlay)
        }

        action?.let {
            viewModel.action.accept(action)
        }

        actionHide?.let {
            viewModel.actionHide.accept(actionHide)
        }

        // Only the IMMEDIATE strategy shows the overlay while binding, unless it is shown already;
        // any other strategy leaves visibility to a later toggleVisibility call.
        if (overlay?.displayStrategy == BCOverlayDisplayStrategy.IMMEDIATE && !viewModel.isVisible.value!!) {
            toggleVisibility()
        }

        // As the message TextView gets resized, the maxLines also needs to be adjusted.
        overlayMessage.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
            override fun onLayoutChange(
                v: View?,
                left: Int,
                top: Int,
                right: Int,
                bottom: Int,
                oldLeft: Int,
                oldTop: Int,
                oldRight: Int,
                oldBottom: Int
            ) {
                // Skips the first layout, where the old bounds are still zero, and only reacts
                // when the height really changed.
                if (bottom - top != oldBottom - oldTop && oldBottom > 0 && oldTop > 0) {
                    // height changed, recalculate the maxLines for the message
                    overlayMessage.maxLines = minOf(
                        floor(overlayMessage.height / overlayMessage.getTextSize()).toInt(),
                        5
                    )
                }
            }
        })
    }

    /**
     * Hide this overlay.
     */
    fun hide() {
        // The view's own visibility is updated right away as well, without waiting for the
        // isVisible subscription.
        viewModel.hide()
        updateVisibility()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        // Subscriptions are made on attach and cleared on detach, so the view only reacts to view
        // model changes while it is in a window; every consumer runs on the main thread because it
        // touches views.
        disposables.add(viewModel.isVisible.
            observeOn(AndroidSchedulers.mainThread()).
            subscribe(VisibilityConsumer(this))
        )
        disposables.add(viewModel.title.
            observeOn(AndroidSchedulers.mainThread()).
            subscribe(TitleConsumer(this))
        )
        disposables.add(viewModel.message.
            observeOn(AndroidSchedulers.mainThread()).
            subscribe(MessageConsumer(this))
        )
        disposables.add(viewModel.tintColor.
            observeOn(AndroidSchedulers.mainThread()).
            subscribe(TintColorConsumer(this))
        )
        disposables.add(viewModel.overlayBackground.
            observeOn(AndroidSchedulers.mainThread()).
            subscribe(OverlayBackgroundConsumer(this))
        )

        // Click listeners are set here together with the subscriptions, so the buttons only
        // respond once the view is attached.
        overlayButtonPrimary.setOnClickListener(PrimaryButtonClickListener(this))

        disposables.add(viewModel.primaryButtonTextColor.
            observeOn(AndroidSchedulers.mainThread()).
            subscribe(PrimaryButtonTextColorConsumer(this))
        )
        disposables.add(viewModel.primaryButtonTitle.
            observeOn(AndroidSchedulers.mainThread()).
            subscribe(PrimaryButtonTitleConsumer(this))
        )
        disposables.add(viewModel.primaryButtonVisibility.
            observeOn(AndroidSchedulers.mainThread()).
            subscribe(PrimaryButtonVisibilityConsumer(this))
        )

        overlayButtonSecondary.setOnClickListener(SecondaryButtonClickListener(this))

        disposables.add(viewModel.secondaryButtonTextColor.
            observeOn(AndroidSchedulers.mainThread()).
            subscribe(SecondaryButtonTextColorConsumer(this))
        )
        disposables.add(viewModel.secondaryButtonTitle.
            observeOn(AndroidSchedulers.mainThread()).
            subscribe(SecondaryButtonTitleConsumer(this))
        )
        disposables.add(viewModel.secondaryButtonVisibility.
            observeOn(AndroidSchedulers.mainThread()).
            subscribe(SecondaryButtonVisibilityConsumer(this))
        )

    }

    override fun onDetachedFromWindow() {
        // clear() disposes the subscriptions but keeps the container usable, so a later attach can
        // add new ones.
        disposables.clear()

        super.onDetachedFromWindow()
    }

    fun toggleVisibility() {
        viewModel.toggleVisibility()
        updateVisibility()

        // Reads the toggled state, so the resize is only scheduled when the overlay has just
        // become visible.
        if (viewModel.isVisible.value!! && !viewModel.isButtonResizeDone.value!!) {
            // the view will not have a measured width before being shown thus postpone
            // we need the width to compute the max width of a button
            viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    // Runs on every layout pass until the view has a width or is gone; removing
                    // the listener first keeps the sizing below from running more than once for
                    // this show.
                    if (measuredWidth > 0 || visibility == View.GONE) {
                        viewTreeObserver.removeOnGlobalLayoutListener(this)
                        // Hidden before its first layout: no width to size by, so the next show
                        // sizes the buttons.
                        if (width == 0) return

                        // Buttons size are constraint by text length or number of buttons
                        // based on density - add 16dp to the text length
                        val btns1WidthConstraint =
                            BCDisplayUtil.DPI2PX(context, 16) + overlayButtonPrimary.paint.measureText(viewModel.overlay.value?.primaryButton?.label ?: "")
                        val btns2WidthConstraint =
                            BCDisplayUtil.DPI2PX(context, 16) + overlayButtonSecondary.paint.measureText(viewModel.overlay.value?.secondaryButton?.label ?: "")
                        val btnWidthConstraint = max(
                            btns1WidthConstraint.toInt(),
                            btns2WidthConstraint.toInt()
                        )
                        val numOfBtnsWidthConstraint =
                            if (viewModel.numOfButtons.value!! > 0)
                                width / viewModel.numOfButtons.value!! - BCDisplayUtil.DPI2PX(context, 16).toInt()
                        else 0

                        // Example: labels measuring 120px and 80px plus 16dp (about 48px at 3x)
                        // give 168; with a 900px width and two buttons the limit is 900 / 2 - 48 =
                        // 402, so both buttons get 168. With zero buttons the limit is 0, so both
                        // widths become 0.
                        val widthConstraint = min(
                                btnWidthConstraint,
                                numOfBtnsWidthConstraint)

                        // update the maximum width of the buttons if they need to be limited
                        overlayButtonPrimary.width = widthConstraint
                        // Both buttons get the same width so they line up, sized for the longer
                        // label.
                        overlayButtonSecondary.width = widthConstraint

                        // Marking the resize as done stops later toggles from registering another
                        // global layout listener.
                        viewModel.isButtonResizeDone.accept(true)
                        // something had to change (because the button were not measured before) so update again
                        requestLayout()
                    }
                }
            })
        }
    }


    interface BCUICardOverlayCallback {
        fun onOpenUrlInternal(url: String)
        fun onOpenUrlExternal(url: String)
        fun onOpenDeepLink(url: String?)
    }


}
