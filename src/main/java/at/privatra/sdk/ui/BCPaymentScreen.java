/*
 * Shows the user's payment cards in a swipeable pager with barcodes, a loyalty banner, a tinted
 * top background and, when the UI config allows, a bottom-sheet web view. It routes events from
 * card fragments, the pager adapter, the token handler and the web view to listeners the host
 * registers. The fields screenState, loyaltyVisible, paymentRequestPending, barcodeExpired and
 * swipeEnabled together decide what is visible and whether paging works. Most UI changes are
 * posted to a main-thread Handler so that background callbacks can call in. onCreate builds the
 * adapter and loads stored cards, onViewCreated wires views and runs one-time setup, onResume
 * animates the background, and onPause cancels an m-commerce session and drops pending web state.
 */
package at.privatra.sdk.ui;

import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import at.privatra.sdk.core.BCDisplayUtil;
import at.privatra.sdk.token.BCAcknowledgeType;
import at.privatra.sdk.token.BCCard;
import at.privatra.sdk.token.BCCardMenu;
import at.privatra.sdk.token.BCLog;
import at.privatra.sdk.token.BCLoyaltyNotification;
import at.privatra.sdk.token.BCMerchantTokenState;
import at.privatra.sdk.token.BCNotificationType;
import at.privatra.sdk.token.BCTokenException;
import at.privatra.sdk.token.BCTokenManager;
import at.privatra.sdk.token.BCTokenQRCodeResponse;
import at.privatra.sdk.token.BCTransactionType;
import at.privatra.sdk.token.BCUiSdkConfig;
import at.privatra.sdk.ui.business.BCUIIRepository;
import at.privatra.sdk.ui.business.BCUIITokenRepository;
import at.privatra.sdk.ui.business.entities.BCUIErrorType;
import at.privatra.sdk.ui.features.cards.BCUICardOverlay;
import at.privatra.sdk.ui.features.vas.BCUIOverlayWebViewFragment;
import at.privatra.sdk.ui.injection.BCUIComponent;
import at.privatra.sdk.ui.libraries.com.nostra13.universalimageloader.core.Lib__ImageLoader;
import at.privatra.sdk.ui.presentation.views.BCUILocationFragment;
import at.privatra.sdk.ui.presentation.viewservices.BCUIIDialogService;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * This fragment represents payment screen of card details with barcode.
 * This fragment should only be used by get instance @{@link BCPaymentScreen#newInstance()}
 *
 * @see BCUILocationFragment
 * @see BCFragmentCard.BCCardMenuClickListener
 * @see BCFragmentCard.BCCardInternalListener
 * @see BCFragmentCard.BCPaymentResultListener
 * @see BCFragmentCard.BCBarcodeExpiredListener
 * @see BCFragmentCard.BCCrashReportListener
 * @see BCFragmentCard.BCPaymentResultListener
 * @see BCCardFragmentPagerAdapter.BCPaymentRequestListener
 * @see BCCardFragmentPagerAdapter.BCNotificationListener
 * @see BCFragmentCardSelect.BCFragmentCardSelectCallback
 * @see PaymentEvents.PaymentEventListener
 */
public class BCPaymentScreen extends BCUILocationFragment implements BCFragmentCard.BCCardMenuClickListener,
	   BCFragmentCard.BCPaymentResultListener,
	   BCCardFragmentPagerAdapter.BCPaymentRequestListener,
	   BCTokenManager.BCTokenLoyalityCallback,
	   BCFragmentCardSelect.BCFragmentCardSelectCallback,
		BCCardFragmentPagerAdapter.BCNotificationListener,
	   PaymentEvents.PaymentEventListener,
	   BCFragmentCard.BCCrashReportListener,
	   BCFragmentCard.BCBarcodeExpiredListener,
	   BCFragmentCard.BCCardInternalListener,
	   BCUICardOverlay.BCUICardOverlayCallback {

    /**
     * Static, so the value is shared by every instance in the process even though enableVibration
     * is an instance method; read by setDefaultLocation and the web view's onVibrate.
     */
    private static boolean vibrationEnabled = false;
    /**
     * Static like vibrationEnabled; onPlaySound plays nothing while it is false.
     */
    private static boolean soundEnabled = false;

    //ViewPager which displays CardFragments
    private BCWidgetViewPager cardsViewPager;

    //TabLayout showing the pager position
    TabLayout cardsTabLayout;

    //Root layout of the screen
    BCWidgetBottomSheetCoordinatorLayout rootLayout;

    //View used for TopBackgroundAnimation
    private View topBackgroundView;
    /**
     * Spacer above the cards; onViewCreated sizes it from cardsTopPadding or hides it.
     */
    private View cardsTopPaddingView;

    //Adapter used to display Cards in CardViewPager
    BCCardFragmentPagerAdapter cardPagerAdapter;

    /**
     * Only touched in onResume, where it is hidden while the token handler is locked.
     */
    private CardView retailerCard;

    /**
     * Besides showing the banner, its visibility gates the bottom sheet: INVISIBLE is a temporary
     * hide that updatePagingState undoes, GONE means there is no notification.
     */
    CardView loyaltyNotificationCard;

    /**
     * Stays null until the first onViewCreated sets BARCODE; only BARCODE lets the bottom sheet
     * appear.
     */
    private ScreenState screenState;

    /**
     * Starts true so the bottom sheet stays hidden until the web view reports onPageFinished.
     */
    private boolean pageLoading = true;

    /**
     * Both views stay null when the UI config turns the VAS view off, and most bottom-sheet code
     * checks bottomSheetWebView before acting.
     */
    BCWidgetWebViewPWA bottomSheetWebView;
    FrameLayout bottomSheetContainer;

    /**
     * Null in the same case as bottomSheetWebView; set from the container in onViewCreated.
     */
    BottomSheetBehavior bottomSheetBehavior;

    /**
     * Singleton fetched when the fragment is constructed; supplies the UI SDK config and card
     * menus.
     */
    private BCUIITokenRepository tokenRepository = BCUIITokenRepository.Companion.getInstance();

    /**
     * Guards the one-time setup in onViewCreated, so a recreated view on the same fragment
     * instance only restores banner, paging, colors and padding.
     */
    boolean initialized = false;
    /**
     * Set by the payment request callbacks and cleared by onPaymentFinished; while true,
     * re-enabling paging has no effect.
     */
    private boolean paymentRequestPending;
    /**
     * Set in onBarcodeExpired; while true, updatePagingState keeps paging off and
     * updateTabLayoutVisibility keeps the tabs invisible.
     */
    private boolean barcodeExpired;
    /**
     * Appended to the bottom sheet URL by loadBottomSheetUrl; stays empty unless setRetailer gets
     * a non-empty title.
     */
    private String retailerName = "";
    /**
     * Chooses VISIBLE or INVISIBLE for the banner in setDefaultLocation.
     */
    private boolean loyaltyVisible = true;
    /**
     * True while the m-commerce card selection fragment is shown; it keeps the tab layout
     * invisible.
     */
    private boolean cardSelectVisible = false;
    /**
     * Last value passed to updatePagingState, reapplied in onViewCreated after view recreation.
     */
    private boolean swipeEnabled = true;
    /**
     * Integer.MIN_VALUE marks "not set": the background color is then never applied and the top
     * background animation is skipped.
     */
    private int topBackgroundColor = Integer.MIN_VALUE;
    /**
     * In pixels; Integer.MIN_VALUE marks "not set". Zero or a negative value hides the spacer,
     * while a negative value makes the animation and overlay fall back to 16dp.
     */
    private int cardsTopPadding = Integer.MIN_VALUE;
    /**
     * The first onResume waits 1000 ms before animating the top background; the runnable then sets
     * it to 0 so later resumes animate at once.
     */
    private int animationDelay = 1000;
    /**
     * When true, the next non-expanded state seen by updateWebViewScroll scrolls the web view to
     * the top, resets the toolbar and clears the flag.
     */
    boolean scrollToTopPending;

    //Mcommerce
    private BCMCommerceManager mCommerceManager;

    /**
     * Host listener; without it updateWebViewScroll does nothing.
     */
    BCWebViewNavigation webViewNavigation;

	/**
	 * When null, payment results from the card fragments are dropped after the pending web payment
	 * is handled.
	 */
	private BCFragmentCard.BCPaymentResultListener paymentResultListener;
	/**
	 * When null, crash reports from card fragments are dropped.
	 */
	private BCFragmentCard.BCCrashReportListener crashReportListener;
	/**
	 * When null, notifications from the pager adapter are dropped.
	 */
	BCCardFragmentPagerAdapter.BCNotificationListener notificationListener;

    /**
     * Supplies the loyalty data sent to the web view on request; when unset the literal text
     * "null" is sent.
     */
    private BCLoyaltyListener loyaltyListener;
    /**
     * QR payment started from the web view; the next success, fail or error callback loads its
     * result URL and clears it, and onPause also clears it.
     */
    private QrPaymentRequest pendingPayment;

    /**
     * Created in onCreate with the no-argument constructor, so it is bound to the main looper and
     * runs posted UI work there.
     */
    Handler handler;
    /**
     * Last home URL loaded into the bottom sheet; while non-null, a late result from
     * loadBottomSheetUrl does not reload the page. onPause clears it.
     */
    private String homeUrl;

    /**
     * Interface which is used to notify if UI State changes
     *
     * @see BCUICardViewState
     */
	public interface BCUICardsViewListener {

		/**
		 * Called when the add-card, card menu or card removal requests fail.
		 */
		void showError(BCTokenException error);

		/**
		 * Show an url
		 *
		 * @param event represents the type of the url which should be displayed
		 */
		void showUrl(String url, BCUIUrlType event);

		/**
		 * Show a specific card menu
		 *
		 * @param menu menu which should be shown
		 * @param cardKey id of card to which the menu belongs
		 */
		void showCardMenu(BCCardMenu menu, String cardKey);

		/**
		 * Show the progress state
		 *
		 * @param status enable or disable the progress spinner
		 */
		void showProgress(boolean status);

		/**
		 * Share a previously generated url / qr code / barcode
		 *
		 * @param url string representing the url / qr code / barcode
		 */
		void shareString(String url);

		/**
		 * Type of the url which should be displayed
		 */
		enum BCUIUrlType {
			/**
			 * Used for internal URLs, including those from the web view's onLoadInternal.
			 */
			PORTAL,
			/**
			 * Used for continued onboarding and for the suspended-card page.
			 */
			ONBOARDING,
			/**
			 * Used for the URL returned by requestNewCardUrl.
			 */
			NEW_CARD,
			/**
			 * Used for notification URLs opened from a card.
			 */
			MESSAGE,
		}

		/**
		 * Give feedback if the Card-ViewStatus has changed
		 */
		enum BCUICardViewState {
			/**
			 * onCardStateChanged maps FRAG_CARD to BARCODE, FRAG_SCANNER to SCAN and FRAG_BLUEBUY
			 * to BLUEBUY.
			 */
			BARCODE,
			SCAN,
			BLUEBUY
		}

		/**
		 * Feedback if camera flash status changes
		 *
		 * @param enabled flash enabled / disabled
		 */
		void onCameraFlashStateChanged(boolean enabled);

		/**
		 * Feedback if the currently displayed info view changes
		 *
		 * @param type curretly displayed info view
		 */
		void onViewStateChanged(BCUICardViewState type);
	}

	/**
	 * Internal mode of the screen. Only BARCODE allows the bottom sheet; the selection, tipping
	 * and scan states all hide it.
	 */
	private enum ScreenState {
		BARCODE,
		MCOMMERCE_CARD_SELECTION,
		PAYMENT_TIPPING,
		SCAN,
	}

	/**
	 * Linear scan that stops at the first active card; an empty list gives false.
	 */
	private boolean hasActiveCard(List<BCCard> cards) {
		for (BCCard card : cards) {
			if (card.isActive()) return true;
		}

		return false;
	}

	/**
	 * Many user actions, such as add card, the card menu and opening URLs, only take effect when
	 * this is set.
	 */
	BCUICardsViewListener cardsViewListener;

    /**
     * Update the cards in case of a change. New or deleted cards.
     */
	public void updateCards() {
		// The token handler answers asynchronously. On success the pager is rebuilt through a
		// posted runnable, and on error the failure is only logged and the pager keeps its cards.
		BCUtilTokenHandler.getInstance().getCards(new BCTokenManager.BCTokenResultCallback() {
			@Override
			public void onError(BCTokenException error) {
				BCLog.e("PAYMENTSCREEN", "Update failed", error);

			}

			@Override
			public void onResult(Object result) {
				// Unchecked cast; the callback result must be a List of BCCard.
				final List<BCCard> cards = (List<BCCard>) result;
				handler.post(new UpdateCardsRunnable(BCPaymentScreen.this, cards));
				// Called straight from the callback thread; showHintOverlay posts its UI work to
				// rootLayout itself.
				BCPaymentScreen.this.showHintOverlay(cards);
			}
		});
	}

	public void showHintOverlay(List<BCCard> cards) {

		// A null config counts as card header enabled, so the hint can still appear.
		BCUiSdkConfig config = tokenRepository.getUiSdkConfig();
		if (config != null && !config.isCardHeader()) {
			return;
		}

		// The hint is offered only if the fragment is attached, a card is active (the scan button
		// it points at is an active card's), the default card is shown and the hint has not been
		// consumed yet.
		if (this.isAdded() && hasActiveCard(cards) && rootLayout != null
				&& BCUtilTokenHandler.getInstance().isShowDefaultCard() && HintPreferences.getInstance(getContext()).consumeHint()) {
			// Posted to rootLayout so that its position and size are measured after layout.
			rootLayout.post(new Runnable() {
				@Override
				public void run() {
					// Added to the back stack, so a back press pops the overlay.
					FragmentTransaction transaction = BCPaymentScreen.this.getActivity().getSupportFragmentManager().beginTransaction();
					transaction.addToBackStack(null);

					int[] location = new int[2];
					// Takes the root's top-left corner on screen; for example, a 1080x1800 root at
					// (0, 72) gives the rectangle (0, 72, 1080, 1872) for the overlay.
					BCPaymentScreen.this.rootLayout.getLocationOnScreen(location);

					BCFragmentDialogOverlay dialogFragment = BCFragmentDialogOverlay.getInstance(new Rect(location[0], location[1], location[0] + BCPaymentScreen.this.rootLayout.getWidth(), location[1] + rootLayout.getHeight()));
					dialogFragment.show(transaction, "privatra_sdk_ui_dialog_overlay");
				}
			});
		}
	}

	/**
	 * Add a new card. A request to server is send which receives the needed url to add a card.
	 */
	@Override
	public void onAddCardClicked() {
        // The onboarding start is reported even when no cardsViewListener is set and no URL is
        // requested.
        BCUIIRepository.Companion.getInstance().notifyOnboardingStarted();
        if (cardsViewListener != null) {
			// The URL is only requested when a listener exists, because it can only be shown
			// through that listener.
			BCUtilTokenHandler.getInstance().requestNewCardUrl(new BCTokenManager.BCTokenResultCallback() {
				@Override
				public void onError(BCTokenException error) {
					BCPaymentScreen.this.cardsViewListener.showError(error);
				}

				@Override
				public void onResult(Object result) {
					String url = (String) result;
					// Appends a query parameter and so expects the URL to already have one; a URL
					// ending in ?a=1 becomes ?a=1&uses_new_url_scheme=1.
					BCPaymentScreen.this.cardsViewListener.showUrl(url + "&uses_new_url_scheme=1", BCUICardsViewListener.BCUIUrlType.NEW_CARD);
				}
			});
		}
	}

    /**
     * Feedback if the displayed barcode is invalid
     *
     * @param barcode current barcode
     */
	@Override
	public void onBarcodeExpired(String barcode) {

		// Card fragments may report a barcode the timeout manager does not yet consider expired;
		// such calls are ignored.
		if (!BCUtilBarcodeTimeoutManager.isBarcodeExpired(barcode)) {
			return;
		}

		// The flag is set right away so that any updatePagingState run from now on keeps paging
		// disabled.
		barcodeExpired = true;
		handler.post(new Runnable() {
			@Override
			public void run() {
				// While no payment request is pending, updatePagingState(true) runs 400 ms later.
				// Paging stays off because barcodeExpired is true, the tabs stay invisible and an
				// INVISIBLE banner is shown again.
				cardPagerAdapter.onBarcodeExpired(barcode);
				if (!paymentRequestPending) {
					loyaltyVisible = true;
					updatePagingState(true);
				}
			}
		});
	}

    /**
     * Builds the non-view state: component, m-commerce manager, handler and pager adapter, and
     * fills the adapter with cards already stored.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Resolves the injection component for this fragment before anything else uses it.
        component = BCUIComponent.Companion.get(this);

        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

        // Decides later, through isMCommerceSession, whether onViewCreated runs the m-commerce
        // card selection flow.
        mCommerceManager = BCMCommerceManager.Builder.create();

        //clear barcode timeouts of earlier sessions
        BCUtilBarcodeTimeoutManager.clearBarcodeTimeoutMap();

        // The Handler is created before the adapter because the adapter receives it.
        handler = new Handler();
        // The screen itself fills all eight listener roles of the adapter, so card events come
        // back to this class.
        cardPagerAdapter = new BCCardFragmentPagerAdapter(getChildFragmentManager(), handler, this, this, this, this, this, this, this, this);

		//Get the currently stored cards to use them in the pager
		List<BCCard> cards = BCUtilTokenHandler.getInstance().getCards(new CardsLoadCallback(this));
		// getCards returns the stored cards synchronously, possibly null; CardsLoadCallback
		// handles the asynchronous answer. With null the pager stays empty until then.
		if (cards != null) {

			// Cards are wrapped, sorted by CardComparator, then added, and the adapter is told of
			// the change before the pager is attached in onViewCreated.
			List<BCCardImpl> cardImpls = wrapCards(cards);
			Collections.sort(cardImpls, new CardComparator(this));
			cardPagerAdapter.addCards(cardImpls);
			cardPagerAdapter.notifyDataSetChanged();
            this.showHintOverlay(cards);
		}
	}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the view itself.
        return inflater.inflate(R.layout.privatra_sdk_ui_payment_screen, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        rootLayout = view.findViewById(R.id.payment_root_layout);
        cardsViewPager = view.findViewById(R.id.payment_screen_cards_viewpager);
        cardsTabLayout = view.findViewById(R.id.payment_screen_cards_tablayout);
        retailerCard = view.findViewById(R.id.payment_screen_retailer);
        loyaltyNotificationCard = view.findViewById(R.id.payment_screen_loyalty_notification);
        topBackgroundView = view.findViewById(R.id.payment_top_background);
        cardsTopPaddingView = view.findViewById(R.id.payment_cards_top_padding);

		// The adapter is set before setupWithViewPager so the tabs are built from its pages.
		cardsViewPager.setAdapter(cardPagerAdapter);
		// Keeps up to ten pages on each side of the current one attached, so nearby card fragments
		// are not destroyed while paging.
		cardsViewPager.setOffscreenPageLimit(10);
		// 2dp gap between card pages, converted to pixels for this display.
		cardsViewPager.setPageMargin(BCDisplayUtil.DPI2PX(requireContext(), 2));
		cardsTabLayout.setupWithViewPager(cardsViewPager);

		cardsViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				// Stores the index in the token handler, where the next first-time setup reads it
				// back as getLastCardIndex, and sends the new card's metadata to the web view.
				BCUtilTokenHandler.getInstance().setCardIndex(position);
				updateCardId(position);


			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});

		BCUiSdkConfig config = tokenRepository.getUiSdkConfig();
		// A null config is treated as VAS view enabled, so the bottom sheet is built.
		if (config == null || config.isVasView()) {
			bottomSheetContainer = view.findViewById(R.id.payment_screen_bottom_sheet_container);
			// The container starts GONE and disabled; updateBottomSheetVisibility turns it on once
			// the page has loaded.
			bottomSheetContainer.setVisibility(View.GONE);
			bottomSheetContainer.setEnabled(false);
			bottomSheetWebView = view.findViewById(R.id.fragment_payment_screen_bottom_sheet_webview_pwa);

			// BottomSheetBehavior.from needs the container to be a child of a CoordinatorLayout
			// with a bottom sheet behavior, otherwise it throws IllegalArgumentException.
			bottomSheetBehavior = BottomSheetBehavior.from(bottomSheetContainer);
			bottomSheetWebView.setBottomSheetBehavior(bottomSheetBehavior);

			//finish the bottom sheet setup once the tab layout is laid out
			cardsTabLayout.post(new BottomSheetSetupRunnable(this, view));

			// setBottomSheetCallback replaces any earlier callback rather than adding one.
			bottomSheetBehavior.setBottomSheetCallback(new BottomSheetCallback(this));

			// Gestures on the root layout go through BCUtilSimpleGestureFilter to GestureCallback.
			rootLayout.setGestureDetector(new BCUtilSimpleGestureFilter(getActivity(), new GestureCallback(this)));
			// webViewNavigationPwa is a field initializer, so it already exists here; its
			// callbacks drive loading state, payments and sheet state.
			bottomSheetWebView.setupWebView(webViewNavigationPwa);

			// The page load starts only after the web view has its navigation callback.
			loadBottomSheetUrl();
		} else {
			bottomSheetContainer = view.findViewById(R.id.payment_screen_bottom_sheet_container);
			// Without a VAS view the container is removed from the layout; bottomSheetWebView and
			// bottomSheetBehavior stay null.
			rootLayout.removeView(bottomSheetContainer);
		}

		// Registered on every view creation and unregistered in onDestroy.
		BCUtilTokenHandler.getInstance().setBCTokenLoyaltyCallback(this);

		// Setup runs only on the first view creation; later view recreation only restores the
		// loyalty banner, paging, colors and padding.
		if (!initialized) {

			initialized = true;
			// Every first-time setup starts in barcode state; the m-commerce branch may change it
			// right after.
			screenState = ScreenState.BARCODE;

			// In an m-commerce session the pager stays hidden until a card is chosen, and paging
			// is disabled.
			if(mCommerceManager.isMCommerceSession()){

				cardsViewPager.setVisibility(View.INVISIBLE);

				updatePagingState(false);

				final List<BCCardImpl> activeCards = cardPagerAdapter.getActiveCardList();

				// No active card ends the session with an error; exactly one is chosen
				// automatically in a posted runnable; two or more show the selection fragment.
				if(activeCards.size() == 0){
					mCommerceManager.finishWithError(getActivity(), new BCTokenException("NO_ACTIVE_CARD"));
				} else if(activeCards.size() == 1){
					handler.post(new ActiveCardSelectRunnable(this, activeCards));
				} else {
					// Leaving BARCODE state hides the bottom sheet while the user picks a card.
					screenState = ScreenState.MCOMMERCE_CARD_SELECTION;
                    updateBottomSheetVisibility();

					cardSelectVisible = true;
					loyaltyVisible = false;

					cardsTabLayout.setVisibility(View.INVISIBLE);
					FragmentManager fragmentManager = getChildFragmentManager();
					FragmentTransaction transaction = fragmentManager.beginTransaction();
					BCFragmentCardSelect select = BCFragmentCardSelect.newInstance(activeCards, this);
					// The tag lets hideCardSelectFragment find and remove it;
					// commitAllowingStateLoss avoids an exception if state was already saved.
					transaction.add(R.id.payment_container, select, "bcfragmentcardselecttag");
					transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).addToBackStack(null).commitAllowingStateLoss();
				}
			} else {

				// With no cards the tab layout is left as it is.
				if (cardPagerAdapter.hasCards()) {
					updateTabLayoutVisibility();
				}

				setDefaultLocation();
				// setCurrentCard may move the page to a lower index, but updateCardId gets the
				// stored index as it is.
				setCurrentCard(BCUtilTokenHandler.getInstance().getLastCardIndex());
				updateCardId(BCUtilTokenHandler.getInstance().getLastCardIndex());
			}

			// Passes the adapter's cards to the hint check in both branches.
			showHintOverlay(cardPagerAdapter.getCards());
		} else {
			// Later view creations only rebuild the loyalty banner on the new views.
			setDefaultLocation();
		}

		// Reapplies the last paging state, which covers views recreated after paging was turned
		// off.
		updatePagingState(swipeEnabled);

		// Applied only when setTopBackgroundColor was called before this view was created.
		if (topBackgroundColor != Integer.MIN_VALUE) {
			topBackgroundView.setBackgroundColor(topBackgroundColor);
		}

		if (cardsTopPadding != Integer.MIN_VALUE) {
			//a spacer view above the cards provides the top padding
			if (cardsTopPadding > 0) {
				// New ConstraintLayout params carry no constraints from the layout file, only full
				// width and the padding height in pixels.
				cardsTopPaddingView.setLayoutParams(new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, cardsTopPadding));
				cardsTopPaddingView.setVisibility(View.VISIBLE);
			} else {
				// Zero or a negative value other than the unset marker hides the spacer
				// completely.
				cardsTopPaddingView.setVisibility(View.GONE);
			}
		}
    }

	/**
	 * Sets the height of the bottom sheet container and its web view according to the sheet state
	 */
	void updateBottomSheetHeight() {
		// Expanded uses the full root height, any other state uses the peek height, and the
		// container and web view get the same value. It reads bottomSheetBehavior, so it needs the
		// bottom sheet built in onViewCreated.
		int height;
		if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
			height = rootLayout.getHeight();
		} else {
			height = bottomSheetBehavior.getPeekHeight();
		}
		CoordinatorLayout.LayoutParams containerParams = (CoordinatorLayout.LayoutParams) bottomSheetContainer.getLayoutParams();
		containerParams.height = height;
		bottomSheetContainer.setLayoutParams(containerParams);
		FrameLayout.LayoutParams webViewParams = (FrameLayout.LayoutParams) bottomSheetWebView.getLayoutParams();
		webViewParams.height = height;
		bottomSheetWebView.setLayoutParams(webViewParams);
	}

	@Override
	public void didReceiveMerchantTokenUpdate(BCCard bcCard, BCMerchantTokenState merchantTokenState) {
		// Forwarded unchanged; dropped when no payment result listener is set.
		if (paymentResultListener != null) {
			paymentResultListener.didReceiveMerchantTokenUpdate(bcCard, merchantTokenState);
		}
	}

	@Override
	public void requestPaymentConfirmation(int amount, String currencyCode, String currencySymbol, String requestedAmountText, boolean tippingAllowed, PrivaTraBox.BCUIPaymentCallback callback) {
		// Forwarded with all arguments, including the callback, so the host answers the
		// confirmation request.
		if (paymentResultListener != null) {
			paymentResultListener.requestPaymentConfirmation(amount, currencyCode, currencySymbol, requestedAmountText, tippingAllowed, callback);
		}
	}

	@Override
	public void didRequestUserConfirmation(BCCard bcCard, BCTransactionType transactionType) {
		// Forwarded unchanged; dropped when no payment result listener is set.
		if (paymentResultListener != null) {
			paymentResultListener.didRequestUserConfirmation(bcCard, transactionType);
		}
	}

	@Override
	public void paymentDidSucceed(BCCard bcCard, int amount, String currencyCode, String currencySymbol, String message) {

		// A payment started by the web view gets its success URL, either in the overlay at 100%
		// height or in the bottom sheet. It is then cleared so only one result URL loads, and the
		// host is told afterwards.
		if (pendingPayment != null) {
            if (pendingPayment.useCustomTabs()) {
                openOverlayWebView(pendingPayment.getSuccessUrl(), null, 100f, null);
            } else {
                bottomSheetWebView.loadIntentUrl(pendingPayment.getSuccessUrl());
            }

            pendingPayment = null;
        }

		if (paymentResultListener != null) {
			paymentResultListener.paymentDidSucceed(bcCard, amount, currencyCode, currencySymbol, message);
		}
	}

	@Override
	public void paymentDidFail(BCCard bcCard, int amount, String currencyCode, String currencySymbol, String message) {

		// Same handling as a success, but with the error URL of the pending payment.
		if (pendingPayment != null) {
            if (pendingPayment.useCustomTabs()) {
                openOverlayWebView(pendingPayment.getErrorUrl(), null, 100f, null);
            } else {
                bottomSheetWebView.loadIntentUrl(pendingPayment.getErrorUrl());
            }

            pendingPayment = null;
        }

		if (paymentResultListener != null) {
			paymentResultListener.paymentDidFail(bcCard, amount, currencyCode, currencySymbol, message);
		}
	}

	@Override
	public void paymentError(String title, String message, BCUIErrorType errorType) {

		// Errors use the error URL as a failure does, then the title, message and type go to the
		// host.
		if (pendingPayment != null) {
            if (pendingPayment.useCustomTabs()) {
                openOverlayWebView(pendingPayment.getErrorUrl(), null, 100f, null);
            } else {
                bottomSheetWebView.loadIntentUrl(pendingPayment.getErrorUrl());
            }

            pendingPayment = null;
        }

		if (paymentResultListener != null) {
			paymentResultListener.paymentError(title, message, errorType);
		}
	}

	@Override
	public void onReportCrash(Exception exception) {
		// Forwarded unchanged; dropped when no crash listener is set.
		if (crashReportListener != null) {
			crashReportListener.onReportCrash(exception);
		}
	}

	@Override
	public void onPause() {
		// Any pause of the fragment cancels a running m-commerce session, drops the stored home
		// URL and pending web payment, and pauses the web view.
		super.onPause();

		//Cancel a running M-Commerce session.
		if(mCommerceManager != null && mCommerceManager.isMCommerceSession()){
			mCommerceManager.finishWithCancel(getActivity());
		}

		// Clearing homeUrl lets the next loadBottomSheetUrl result load the page again; clearing
		// pendingPayment means a result after the pause loads no result URL.
		this.homeUrl = null;
        this.pendingPayment = null;

		if (this.bottomSheetWebView != null) {
            this.bottomSheetWebView.onPause();
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// While the token handler is locked, the cards, tabs, retailer card and banner are hidden.
		if (!BCUtilTokenHandler.getInstance().isUnlocked()) {
			cardsViewPager.setVisibility(View.GONE);
			cardsTabLayout.setVisibility(View.GONE);
			retailerCard.setVisibility(View.GONE);
			loyaltyNotificationCard.setVisibility(View.GONE);
		}

        if (bottomSheetWebView != null) {
			bottomSheetWebView.onResume();
			// Resumes the web view and lets it fall back to cached content when offline.
			bottomSheetWebView.forceCacheIfOffline();
		}
        updateBottomSheetVisibility();

        // The first resume waits animationDelay (1000 ms), later ones 0, before expanding the top
        // background.
        handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				animationDelay = 0;
				showTopBackgroundAnimation(true, null);
			}
		}, animationDelay);
	}

    /**
     * Waits 200 ms, then asks the token handler for the bottom sheet URL and appends the retailer
     * as a fragment parameter. With retailerName "Shop" the URL gets "#?retailer=Shop", with none
     * it gets "#?retailer=".
     */
    final void loadBottomSheetUrl() {
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				BCUtilTokenHandler.getInstance().requestBottomSheetWebViewUrl(new BCTokenManager.BCTokenResultCallback() {
					@Override
					public void onResult(Object result) {
						String url = (String) result + String.format("#?retailer=%1$s", retailerName);
						// don't reload if we have already received a home url
						if (BCPaymentScreen.this.homeUrl == null) {
							// Checked when the answer arrives, so a home URL set in the meantime
							// wins.
							BCPaymentScreen.this.loadHomeUrl(url);
						}
					}

					@Override
					public void onError(BCTokenException exception) {
						// Only logged; pageLoading stays true, so the sheet stays hidden.
						BCLog.d("BCPaymentScreen", exception.getLocalizedMessage());
					}
				});
			}
		}, 200);
	}

	/**
	 * homeUrl is stored even when there is no web view. After loading, a location request follows
	 * 200 ms later, and any exception from it is swallowed.
	 */
	private void loadHomeUrl(String url) {
        this.homeUrl = url;
		if (bottomSheetWebView != null) {
			bottomSheetWebView.loadHome(url);
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					try {
						requestLocation();
					} catch (Exception ignore) {
						//fail silently
					}
				}
			}, 200);
		}
	}

	/**
	 * Shows the bottom sheet only in barcode state without visible loyalty notification and after the page has loaded
	 */
	private void updateBottomSheetVisibility() {
		// The delay is 400 ms when the sheet should show and 0 when it should hide. The condition
		// is checked again when the runnable runs, so the latest state wins. In BARCODE state with
		// a GONE banner and a loaded page it shows after 400 ms, while a VISIBLE banner hides it
		// at once.
		if (bottomSheetWebView != null) {
			int delay = screenState == ScreenState.BARCODE && loyaltyNotificationCard.getVisibility() != View.VISIBLE && !pageLoading ? 400 : 0;
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					boolean visible = screenState == ScreenState.BARCODE && loyaltyNotificationCard.getVisibility() != View.VISIBLE && !pageLoading;
					// The enabled flag is also read by onBackPressed to decide if back presses go
					// to the sheet.
					bottomSheetContainer.setEnabled(visible);
					bottomSheetContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
				}
			}, delay);
		}
	}

	/**
	 * Scrolls the web view depending on the bottom sheet state
	 */
	void updateWebViewScroll(int bottomSheetState) {
		// Needs both the web view and the host navigation listener.
		if (bottomSheetWebView != null && webViewNavigation != null) {
			if (bottomSheetState == BottomSheetBehavior.STATE_EXPANDED) {
				//delay the scroll handling by 200 milliseconds
				handler.postDelayed(new WebViewScrollRunnable(this), 200);
			} else if (scrollToTopPending) {
				// Cleared before scrolling so that later state changes do not scroll again.
				scrollToTopPending = false;
				bottomSheetWebView.scrollToTop();
				webViewNavigation.updateToolbar(null, null, null);
			}
		}
	}

	public void updateTabLayoutVisibility() {
		// INVISIBLE instead of GONE keeps the layout space. Tabs only show with more than one page
		// and no selection or expired barcode, so one card shows no tabs.
		if (cardSelectVisible || barcodeExpired) {
			cardsTabLayout.setVisibility(View.INVISIBLE);
		} else {
			cardsTabLayout.setVisibility(cardPagerAdapter.getCount() > 1 ? View.VISIBLE : View.INVISIBLE);
		}
	}

	@Override
	public void hideCardSelectFragment() {
		// Returns to barcode state so the sheet can show again, then removes the selection
		// fragment found by the tag set in onViewCreated.
		screenState = ScreenState.BARCODE;
        updateBottomSheetVisibility();

		cardSelectVisible = false;

		getChildFragmentManager().beginTransaction()
				   .remove(getChildFragmentManager().findFragmentByTag("bcfragmentcardselecttag"))
				   .commitAllowingStateLoss();
	}

	/**
	 * Helper method to wrap the core BCCards inside the UI implementation
	 */
	List<BCCardImpl> wrapCards(List<BCCard> cards) {

		// Keeps the input order; each card is wrapped with this fragment's context and the
		// fragment as listener.
		List<BCCardImpl> cardImplList = new ArrayList<>(cards.size());
		for (BCCard card : cards) {
			cardImplList.add(new BCCardImpl(getContext(), card, this));
		}

		return cardImplList;
	}

	/**
	 * Posted so the pager has the adapter's pages when it moves. With isShowDefaultCard the last
	 * page is left out: with 4 pages, index 2 stays 2 and index 3 becomes 2; index 0 always stays
	 * 0, even with no pages.
	 */
	private void setCurrentCard(final int cardIndex) {
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				int pagerSize = cardPagerAdapter.getCount();
				if (cardIndex < pagerSize - (BCUtilTokenHandler.getInstance().isShowDefaultCard() ? 1 : 0)) {
					cardsViewPager.setCurrentItem(cardIndex, false);

				} else if (cardIndex > 0) {
					cardsViewPager.setCurrentItem(cardIndex - 1, false);

				} else {
					cardsViewPager.setCurrentItem(cardIndex, false);
				}
			}
		});
	}

	/**
	 * Builds the loyalty banner from the token handler's validated notification, or hides it with
	 * GONE when there is none. It ends by updating the bottom sheet, because the banner's
	 * visibility decides whether the sheet may show.
	 */
	private void setDefaultLocation() {
		BCLoyaltyNotification loyaltyNotification = BCUtilTokenHandler.getInstance().getValidatedLoyaltyNotification();
		int backgroundColor;
		int fontColor;

		if (loyaltyNotification != null) {

			try {
				// Color.parseColor accepts forms like "#RRGGBB" or color names and throws
				// IllegalArgumentException otherwise. An unparseable value lands in the catch and
				// uses the white resource, and null or empty uses it directly.
				backgroundColor = loyaltyNotification.getBackgroundColor() == null || loyaltyNotification.getBackgroundColor().isEmpty() ?
						ContextCompat.getColor(getContext(), R.color.blue_code_white) : Color.parseColor(loyaltyNotification.getBackgroundColor());
			} catch (Exception ignore) {
				//white is the fallback color
				backgroundColor = ContextCompat.getColor(getContext(), R.color.blue_code_white);
			}

			try {
				// Same rule as the background color, with the blue resource as fallback.
				fontColor = loyaltyNotification.getFontColor() == null || loyaltyNotification.getFontColor().isEmpty() ?
						ContextCompat.getColor(getContext(), R.color.blue_code_blue) : Color.parseColor(loyaltyNotification.getFontColor());
			} catch (Exception ignore) {
				//blue is the fallback color
				fontColor = ContextCompat.getColor(getContext(), R.color.blue_code_blue);
			}

			loyaltyNotificationCard.setCardBackgroundColor(backgroundColor);

			if (loyaltyNotification.getUrl() == null || loyaltyNotification.getUrl().isEmpty()) {
				// Removing the listener stops a click handler from an earlier notification firing
				// on a new one without URL.
				loyaltyNotificationCard.setOnClickListener(null);
			} else {
				loyaltyNotificationCard.setOnClickListener(new LoyaltyClickListener(this, loyaltyNotification));
			}

			ImageView loyaltyImage = loyaltyNotificationCard.findViewById(R.id.loyalty_icon);
			if (loyaltyNotification.getIconData() != null && !loyaltyNotification.getIconData().isEmpty()) {
				//inline icon data is not displayed
			} else if (loyaltyNotification.getIconUrl() != null && !loyaltyNotification.getIconUrl().isEmpty()) {
				// Loaded asynchronously; LoyaltyIconCallback gets the result for the image view.
				Lib__ImageLoader.getInstance().displayImage(loyaltyNotification.getIconUrl(), loyaltyImage, null, new LoyaltyIconCallback(this, loyaltyImage), null);
			} else {
				// Neither icon data nor icon URL: the image is hidden.
				loyaltyImage.setVisibility(View.GONE);
			}

			TextView loyaltyText = loyaltyNotificationCard.findViewById(R.id.loyalty_message);
			loyaltyText.setText(loyaltyNotification.getMessage());
			loyaltyText.setTextColor(fontColor);
			loyaltyText.setVisibility(View.VISIBLE);

			// INVISIBLE rather than GONE so updatePagingState can bring the banner back later.
			if (loyaltyVisible) {
				loyaltyNotificationCard.setVisibility(View.VISIBLE);
			} else {
				loyaltyNotificationCard.setVisibility(View.INVISIBLE);
			}

			FragmentActivity activity = BCPaymentScreen.this.getActivity();
			// Vibrates every time the banner is built, including on view recreation and on each
			// onReceiveLoyaltyNotification.
			if (BCPaymentScreen.isVibrationEnabled()) {
				new VibrateTask(activity).execute();
			}
		} else {
			loyaltyNotificationCard.setVisibility(View.GONE);
		}

        updateBottomSheetVisibility();
	}

	/**
	 * Enable or disable paging of the cards
	 */
	private void updatePagingState(final boolean enabled) {
		// swipeEnabled is stored at once. Enabling waits 400 ms and then checks barcodeExpired and
		// paymentRequestPending again; disabling is posted at once. The banner only moves between
		// VISIBLE and INVISIBLE, so a GONE banner stays gone.
		swipeEnabled = enabled;
		if (enabled) {
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					cardsViewPager.setPagingEnabled(enabled && !barcodeExpired && !paymentRequestPending);
					updateTabLayoutVisibility();
					if (loyaltyNotificationCard.getVisibility() == View.INVISIBLE) {
						loyaltyNotificationCard.setVisibility(View.VISIBLE);
					}
				}
			}, 400);
		} else {
			handler.post(new Runnable() {

				@Override
				public void run() {
					cardsViewPager.setPagingEnabled(enabled);
					cardsTabLayout.setVisibility(View.INVISIBLE);
					if (loyaltyNotificationCard.getVisibility() == View.VISIBLE) {
						loyaltyNotificationCard.setVisibility(View.INVISIBLE);
					}
				}
			});
		}
	}

	@Override
	public void onDestroy() {
		// Unregisters the adapter's payment callback and this loyalty callback before the fragment
		// is destroyed.
		BCUtilTokenHandler.getInstance().unregisterPaymentCallback(cardPagerAdapter);
		BCUtilTokenHandler.getInstance().unregisterLoyaltyCallback(this);
		super.onDestroy();
	}

	public boolean onBackPressed() {
		// Back goes to the sheet only when it exists, is expanded and is enabled; the web view
		// navigates back first and the sheet collapses only when there is no history. It returns
		// true when the press was used.
		if (bottomSheetWebView != null && bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED && bottomSheetContainer.isEnabled()) {
			if (bottomSheetWebView != null && !bottomSheetWebView.navigateBack()) {
				bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
			}
			return true;
		}
		return false;
    }

	private boolean collapseBottomSheet(boolean collapseForced, boolean resetHomeUrl) {
		// Collapses only when the sheet is expanded and the web view has history or collapse is
		// forced. It reads bottomSheetBehavior first, so it needs the bottom sheet built. With
		// resetHomeUrl it reloads the stored home URL, or requests a new one if none is stored.
		if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED && bottomSheetWebView != null && (bottomSheetWebView.canGoBack() || collapseForced)) {

			bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
			if (resetHomeUrl) {
				if (this.homeUrl != null) {
					loadHomeUrl(homeUrl);
				} else {
					loadBottomSheetUrl();
				}
			}
			return true;
		}
		return false;
	}

	@Override
    public void onCameraFlashStateChanged(boolean enabled){
        // Forwarded to the host; dropped when no cardsViewListener is set.
        if (cardsViewListener != null) {
            cardsViewListener.onCameraFlashStateChanged(enabled);
        }
    }

    @Override
	public void onReceiveNotification(long identifier, String title, String message, boolean isError, BCNotificationType notificationType) {
		// Forwarded unchanged; dropped when no notification listener is set.
		if (notificationListener != null) {
			notificationListener.onReceiveNotification(identifier, title, message, isError, notificationType);
		}
	}

	@Override
	public void onReceiveLoyaltyNotification() {
		// Posted to the main thread because the token handler may call from another thread; the
		// banner is rebuilt from the latest notification.
		handler.post(new Runnable() {
			@Override
			public void run() {
				setDefaultLocation();
			}
		});
	}

	public void acknowledgeNotification(long notificationId, BCAcknowledgeType acknowledgeType) {
		// Passes straight through to the token handler.
		BCUtilTokenHandler.getInstance().acknowledgeNotification(notificationId, acknowledgeType);
	}

	@Override
	public void onCardContinueOnboarding(BCCard bcCard) {
		if (bcCard.getOnboardingPortalUrl() != null) {
			// The host hears the onboarding start, as for a new card.
			BCUIIRepository.Companion.getInstance().notifyOnboardingStarted();
			if (bcCard.getOnboardingPortalUrl().startsWith("externalbrowser://")) {
				openExternalUrl("https://" + bcCard.getOnboardingPortalUrl().substring(18, bcCard.getOnboardingPortalUrl().length()));
			} else	if (cardsViewListener != null) {
				// Other URLs get the same scheme parameter as new cards and are shown through the
				// listener; without a listener only the onboarding start is reported.
				cardsViewListener.showUrl(bcCard.getOnboardingPortalUrl() + "&uses_new_url_scheme=1", BCUICardsViewListener.BCUIUrlType.ONBOARDING);
			}

		}
	}

	@Override
	public void onCardOverlayClicked() {
		// Closing a card overlay returns to barcode state so the sheet may show again.
		this.screenState = ScreenState.BARCODE;
		this.updateBottomSheetVisibility();
	}

	@Override
	public void onCardPortalMenuClick(BCCard bcCard) {
		// Resets to barcode state, re-enables paging and hides the unread badge, then loads the
		// card menu with a progress spinner. The posted delay is 500 ms when the answer took under
		// 500 ms, otherwise 0: an answer after 120 ms shows the menu about 620 ms after the click,
		// one after 700 ms shows it at once.
		screenState = ScreenState.BARCODE;
        loyaltyVisible = true;
        updatePagingState(true);
        this.cardPagerAdapter.hideUnreadMessagesBagde();

		if (cardsViewListener != null) {
			showProgress(true);
			final long currenTime = System.currentTimeMillis();
			// A null card sends a null id to the menu request.
			this.tokenRepository.requestCardMenuItemsForCard(bcCard == null ? null : bcCard.getId(), new BCTokenManager.BCTokenResultCallback() {
				@Override
				public void onError(BCTokenException error) {
					// The spinner is turned off before the error is shown.
					BCPaymentScreen.this.showProgress(false);
					BCPaymentScreen.this.cardsViewListener.showError(error);
				}

				@Override
				public void onResult(Object result) {
					final BCCardMenu menu = (BCCardMenu)result;
					final long delta = System.currentTimeMillis() - currenTime;
					final long delay = delta >= 500 ? 0 : 500;
					BCPaymentScreen.this.handler.postDelayed(new CardMenuRunnable(BCPaymentScreen.this, menu, bcCard), delay);
				}
			});
		}
	}

	@Override
	public void onCardPortalMenuClickError(BCTokenException bcTokenException) {
		// Also used by both card removal flows for their errors.
		if (cardsViewListener != null) {
			cardsViewListener.showError(bcTokenException);
		}
	}

	@Override
	public void onCardPortalScannerClicked(BCCard bcCard, boolean goBack) {
		// goBack true returns to barcode state with banner and paging on; false enters SCAN state,
		// hides the banner, stops paging and hides the sheet.
		screenState = goBack ? ScreenState.BARCODE : ScreenState.SCAN;

        loyaltyVisible = goBack;
		updatePagingState(goBack);
        updateBottomSheetVisibility();
    }

	/**
	 * Notify the listener about a changed card view state
	 */
	@Override
	public void onCardStateChanged(BCFragmentCard.FragmentState state) {
		// Any FragmentState other than the three handled leaves cardState null, and that null is
		// passed on to the listener.
		if (cardsViewListener != null) {
			BCUICardsViewListener.BCUICardViewState cardState = null;
			switch (state) {
				case FRAG_CARD:
					cardState = BCUICardsViewListener.BCUICardViewState.BARCODE;
					break;
				case FRAG_SCANNER:
					cardState = BCUICardsViewListener.BCUICardViewState.SCAN;
					break;
				case FRAG_BLUEBUY:
					cardState = BCUICardsViewListener.BCUICardViewState.BLUEBUY;
					break;
			}

			cardsViewListener.onViewStateChanged(cardState);
		}
	}

	@Override
	public void onRemoveCardClicked(final BCCard card) {
		// The screen is reset to barcode state before the confirmation dialog. The card is only
		// removed when OK is pressed, and the cancel button has no listener.
		screenState = ScreenState.BARCODE;
		loyaltyVisible = true;
		updatePagingState(true);
		cardPagerAdapter.hideUnreadMessagesBagde();
		updateBottomSheetVisibility();

		DialogInterface.OnClickListener removeListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				BCUtilTokenHandler.getInstance().removeCard(card.getReference(), new BCTokenManager.BCTokenResultCallback() {
					@Override
					public void onError(BCTokenException error) {
						BCPaymentScreen.this.onCardPortalMenuClickError(error);
					}

					@Override
					public void onResult(Object result) {
						// The pager changes only when the server reports true and the adapter
						// really held the card.
						if ((Boolean) result && cardPagerAdapter.removeCard(card)) {
							cardPagerAdapter.notifyDataSetChanged();
						}
					}
				});
			}
		};

		// The title is the cancel-onboarding string with "?" added.
		getDialogService().showSystemAlert(-1,
				getString(R.string.privatra_sdk_ui_onboarding_cancel) + "?",
				getString(R.string.privatra_sdk_ui_onboarding_cancel_desc),
				getString(R.string.privatra_sdk_ui_button_ok), removeListener,
				getString(R.string.privatra_sdk_ui_payment_value_header_cancel), null);
	}

	@Override
	public void onRemoveSuspendedCardClicked(final BCCard card) {
		// Same flow as onRemoveCardClicked, with the suspended-card texts in the dialog.
		screenState = ScreenState.BARCODE;
		loyaltyVisible = true;
		updatePagingState(true);
		cardPagerAdapter.hideUnreadMessagesBagde();
		updateBottomSheetVisibility();

		DialogInterface.OnClickListener removeListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				BCUtilTokenHandler.getInstance().removeCard(card.getReference(), new BCTokenManager.BCTokenResultCallback() {
					@Override
					public void onError(BCTokenException error) {
						BCPaymentScreen.this.onCardPortalMenuClickError(error);
					}

					@Override
					public void onResult(Object result) {
						if ((Boolean) result && cardPagerAdapter.removeCard(card)) {
							cardPagerAdapter.notifyDataSetChanged();
						}
					}
				});
			}
		};

		getDialogService().showSystemAlert(-1,
				getString(R.string.privatra_sdk_ui_suspended_delete) + "?",
				getString(R.string.privatra_sdk_ui_suspended_delete_desc),
				getString(R.string.privatra_sdk_ui_button_ok), removeListener,
				getString(R.string.privatra_sdk_ui_payment_value_header_cancel), null);
	}

	@Override
	public void onSuspendedCardClicked() {
		// The suspended-card URL comes from a string resource and opens as an ONBOARDING URL.
		if (cardsViewListener != null) {
			cardsViewListener.showUrl(getString(R.string.privatra_sdk_ui_card_suspended_url), BCUICardsViewListener.BCUIUrlType.ONBOARDING);
		}
	}

	@Override
	public void onRefreshBarcodeClicked() {
		// Passes a refresh request to the activity's back handling, only while the fragment is
		// attached.
		if (isAdded() && getActivity() != null) {
			getActivity().onBackPressed();
		}
	}

	@Override
	public void onPaymentConfirmationRequestReceived(final int cardIndex) {
		// Runs the normal request handling, then hides the banner. Both runnables go to the same
		// handler in order, so the hide runs after the other runnable may have shown the banner.
		paymentRequestPending = true;
		onPaymentRequestReceived(cardIndex);
		loyaltyVisible = false;
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (loyaltyNotificationCard.getVisibility() == View.VISIBLE) {
					loyaltyNotificationCard.setVisibility(View.INVISIBLE);
				}
			}
		});
	}

	@Override
	public void onPaymentRequestReceived(final int cardIndex) {
		// The posted work only runs if the current page's fragment is registered. It hides the
		// scanner and the BLUEBUY view, passing whether the current page is the request's card,
		// and moves to that card if needed. It then locks paging, hides the tabs and shows an
		// INVISIBLE banner.
		paymentRequestPending = true;
		loyaltyVisible = true;
		handler.post(new Runnable() {
			@Override
			public void run() {
				BCFragmentCard fragment = cardPagerAdapter.getRegisteredFragment(cardsViewPager.getCurrentItem());
				if (fragment != null) {
					fragment.deactivateMenuButtons();
					fragment.hideBlueBuyFragment(cardsViewPager.getCurrentItem() == cardIndex);
					fragment.hideScannerFragment(cardsViewPager.getCurrentItem() == cardIndex);
					if (cardsViewPager.getCurrentItem() != cardIndex) {
						cardsViewPager.setCurrentItem(cardIndex);
						// After switching pages the fragment for the new page is looked up again
						// so its menu buttons are turned off too.
						fragment = cardPagerAdapter.getRegisteredFragment(cardsViewPager.getCurrentItem());
						fragment.deactivateMenuButtons();
					}

					cardsViewPager.setPagingEnabled(false);
					cardsTabLayout.setVisibility(View.INVISIBLE);
					if (loyaltyNotificationCard.getVisibility() == View.INVISIBLE) {
						loyaltyNotificationCard.setVisibility(View.VISIBLE);
					}

					// A fragment in tipping state puts the screen in PAYMENT_TIPPING, which hides
					// the bottom sheet.
					screenState = fragment.isTippingState() ? ScreenState.PAYMENT_TIPPING : ScreenState.BARCODE;
					updateBottomSheetVisibility();
				}
			}
		});

	}

	@Override
	public void showProgress(boolean status) {
		// Forwarded to the host; dropped when no cardsViewListener is set.
		if (cardsViewListener != null) {
			cardsViewListener.showProgress(status);
		}
	}

    @Override
    public void onOpenNotificationUrl(String url) {
        // Notification URLs open as MESSAGE through the host.
        if (this.cardsViewListener != null) {
            this.cardsViewListener.showUrl(url, BCUICardsViewListener.BCUIUrlType.MESSAGE);
        }
    }

    /**
	 * Collapse the expanded bottom sheet and reload its home page.
	 *
	 * @return true if the bottom sheet was collapsed
	 */
	public boolean onCloseMenuClicked() {
		// Not forced, so it only collapses when the web view has history, and then reloads the
		// home page; otherwise it returns false.
		return collapseBottomSheet(false, true);
	}

    @Override
    public void onOpenUrlExternal(String url) {
        // Null or empty URLs are ignored.
        if (url == null || url.isEmpty()) return;

        this.openExternalUrl(url);
    }

	@Override
	public void onOpenUrlInternal(String url) {
		// Null or empty URLs are ignored; others open through the host as PORTAL.
		if (url == null || url.isEmpty()) return;

		if (this.cardsViewListener != null) {
			this.cardsViewListener.showUrl(url, BCUICardsViewListener.BCUIUrlType.PORTAL);
		}
	}

    @Override
    public void onOpenDeepLink(String url) {
        if (url == null || url.isEmpty()) return;

        // Opened with ACTION_VIEW; any failure, such as no app to handle it, is only logged.
        try {
            Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));

            startActivity(intent);
        } catch (Exception e) {
            BCLog.e(BCPaymentScreen.class.getName(), "Failed to open overlay deep link.", e);
        }
    }

    @Override
    public void onOpenWebViewUrlInternal(String url) {
        // Always opened at 100% of the display height, limited by openOverlayWebView.
        this.openOverlayWebView(url, null, 100f, null);
    }

	/**
	 * The card shows its barcode again after a payment: the payment request is over and the
	 * screen is back in barcode state.
	 */
	@Override
	public void onPaymentFinished() {
		// paymentRequestPending is cleared before updatePagingState so its delayed check can
		// enable paging again; an expired barcode still keeps it off.
		paymentRequestPending = false;
		screenState = ScreenState.BARCODE;
		loyaltyVisible = true;
		updatePagingState(true);
		updateBottomSheetVisibility();
	}

	/**
	 * Takes the goBack path of onCardPortalScannerClicked: barcode state, banner shown and paging
	 * on.
	 */
	@Override
	public void onPromotionCodeScanned(BCCard card) {

		// this gets called if a promotional code was scanned inside the scanner
		onCardPortalScannerClicked(card, true);
	}

	//region mcommerce
	@Override
	public void onSelectedCard(BCCardImpl card){
		// The pager is shown again, the selection fragment is removed if visible and, if the
		// chosen card is not current, paging is turned off before moving to it.
		cardsViewPager.setVisibility(View.VISIBLE);
		if(cardSelectVisible){
			hideCardSelectFragment();
		}

		// Index of the chosen card in the adapter; the same index starts the m-commerce session.
		int cardIndex = cardPagerAdapter.getCardPosition(card);
		if(cardsViewPager.getCurrentItem() != cardIndex){
			updatePagingState(false);
			setCurrentCard(cardIndex);
		}

		if(mCommerceManager.isMCommerceSession()){
			cardPagerAdapter.startMCommerceSession(cardIndex);
		}
	}
	//endregion

	private void updateCardId(int cardPosition) {

		// A page without a card, or a card without a core card, sends null to the web view.
		BCCardImpl currentCard = cardPagerAdapter.getCardImpl(cardPosition);

		if (bottomSheetWebView != null) {
			bottomSheetWebView.setCurrentCardId(currentCard != null && currentCard.getBCCard() != null ? currentCard.getBCCard().getCardMetaData() : null);
		}
	}


	//This is the instance for PWA WebView communication
	private BCWidgetWebViewPWA.BCWebViewNavigationPWA webViewNavigationPwa = new BCWidgetWebViewPWA.BCWebViewNavigationPWA() {
		// Forced collapse without reloading, so the page keeps its state.
		@Override
		public void onMinimizeWebview() {
			BCPaymentScreen.this.collapseBottomSheet(true, false);
		}

		@Override
		public void onPageStarted() {
			// Only marks loading; the sheet changes at the next visibility update.
			pageLoading = true;
		}

		@Override
		public void onRequestLocationPermission() {
			BCPaymentScreen.this.requestLocationPermission();
		}

		@Override
		public void onError(int errorCode) {
			// A load error counts as loading again, so the sheet hides at once.
			pageLoading = true;
			updateBottomSheetVisibility();
		}

		@Override
		public void onInitiatePayment(String intentUrl, boolean useCustomTabs) {
			// Null URLs are ignored. The sheet collapses first; with an active card the request is
			// kept as pendingPayment and its QR code is posted, and without one a dialog offers
			// onboarding. Any exception is logged.
			if (intentUrl == null) return;

			try {
				bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);

				if (cardPagerAdapter.getActiveCardList().size() > 0) {
                    pendingPayment = new QrPaymentRequest(intentUrl, useCustomTabs);

                    processQrCode(pendingPayment.getQrCode());
				} else {
					// The positive button starts the same add-card flow as the card menu; the
					// negative button only closes the dialog.
					BCUIComponent.Companion.get(BCPaymentScreen.this).dialogService().displayDialog(-1,
							getString(R.string.privatra_sdk_ui_miniapp_error_onboarding_title),
							getString(R.string.privatra_sdk_ui_miniapp_error_onboarding_message),
							getString(R.string.privatra_sdk_ui_miniapp_error_onboarding_button_positive),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									onAddCardClicked();
								}
							},
							getString(R.string.privatra_sdk_ui_miniapp_error_onboarding_button_negative),
							null,
							BCUIIDialogService.BCUIDialogType.INFO);
				}
			} catch (Exception ex) {
				BCLog.e("BCPaymentScreen", ex.getMessage(), ex);
			}
		}

		@Override
		public void onFocused() {
			// The web page asks for more room, so the sheet expands.
			bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
		}

		@Override
		public void onRefreshed() {
			// A refresh applies the scroll rule for the sheet's current state.
			updateWebViewScroll(bottomSheetBehavior.getState());
		}

		@Override
		public void onPageFinished() {
			// pageLoading is cleared before the visibility update, so the sheet can show after its
			// 400 ms delay.
			updateWebViewScroll(bottomSheetBehavior.getState());
			pageLoading = false;
			updateBottomSheetVisibility();
		}


		@Override
		public boolean onCanPay() {
			// The adapter decides for the currently shown page.
			return cardPagerAdapter.onCanPay(cardsViewPager.getCurrentItem());
		}

		@Override
		public void onOpenScanner() {
			// The screen enters SCAN state first, then the current page opens its scanner.
			onCardPortalScannerClicked(null, false);
			cardPagerAdapter.onOpenScanner(cardsViewPager.getCurrentItem());
		}

		@Override
		public void onVibrate() {
			// Vibrates only when vibration was enabled on any instance.
			FragmentActivity activity = BCPaymentScreen.this.getActivity();
			if (BCPaymentScreen.isVibrationEnabled()) {
				new VibrateTask(activity).execute();
			}
		}

		@Override
		public void onPlaySound(String soundName) {


			// A new player per call; names are matched ignoring case, so only YES, NO and
			// NOTIFICATION play. Null or other names are silent and any exception is swallowed.
			if (BCPaymentScreen.isSoundAvailable()) {
				try {
					BCUtilMediaPlayer bcMediaPlayer = new BCUtilMediaPlayer(BCPaymentScreen.this.getContext());

					if (soundName != null) {

						if (soundName.compareToIgnoreCase("YES") == 0) {
							bcMediaPlayer.playSound("sounds/Blue_Code_Beep_YES.wav");
						} else if (soundName.compareToIgnoreCase("NO") == 0) {
							bcMediaPlayer.playSound("sounds/Blue_Code_Beep_NO.wav");
						} else if (soundName.compareToIgnoreCase("NOTIFICATION") == 0) {
							bcMediaPlayer.playSound("sounds/Blue_Code_Beep_NOTIFICATION.mp3");
						}

					}
				} catch (Exception e) {
					//ignore
				}
			}
		}

		@Override
		public void onRequestLoyaltyId() {

			// Without a loyalty listener the web view gets the text "null".
			String loyaltyData = loyaltyListener != null ? loyaltyListener.getLoyaltyData() : "null";
			bottomSheetWebView.sendLoyaltyId(loyaltyData);
		}

		@Override
		public void onShareString(String qrCode) {
			if (cardsViewListener != null) {
				// Forwarded to the host; dropped when no cardsViewListener is set.
				cardsViewListener.shareString(qrCode);
			}
		}

		@Override
		public void onStartOnboarding() {
			// Same path as the add-card menu entry.
			BCPaymentScreen.this.onAddCardClicked();
		}

		@Override
		public void onCloseMiniApp() {
			// Forced collapse that also reloads the home page.
			BCPaymentScreen.this.collapseBottomSheet(true, true);
		}

		@Override
		public void onOpenOverlayWebView(String url, String title, float height, String backgroundColor) {
			// Passes the web page's size and color request to openOverlayWebView.
			BCPaymentScreen.this.openOverlayWebView(url, title, height, backgroundColor);
		}

		@Override
		public void onLoadInternal(String url) {
			// Opened as PORTAL through the host.
			if (cardsViewListener != null) {
				cardsViewListener.showUrl(url, BCUICardsViewListener.BCUIUrlType.PORTAL);
			}
		}
    };

	/**
	 * Post a scanned QR code for the currently selected card.
	 *
	 * @param qrCode scanned QR code
	 */
	public void processQrCode(String qrCode) {

		//The offline barcode of the current card is sent along unless the last page is selected.

		String offlineBarcode = null;
		// The offline barcode is only sent when the current page is not the last; with 3 pages,
		// pages 0 and 1 send it and page 2 sends null. With a single page it is never sent.
		int currentCard = cardsViewPager.getCurrentItem();
		if (currentCard < cardPagerAdapter.getCount() - 1) {
			offlineBarcode = cardPagerAdapter.getCardImpl(currentCard).getOfflineBCBarcode();
		}
		BCUtilTokenHandler.getInstance().postQRCode(qrCode,
				offlineBarcode,
				new BCTokenManager.BCTokenResultCallback() {
					@Override
					public void onError(BCTokenException bcTokenException) {
						// Any failure shows the invalid-promotion alert; the OK button has no
						// listener.
						getDialogService().showSystemAlert(
								Color.TRANSPARENT,
								getString(R.string.privatra_sdk_ui_promo_invalid_title),
								getString(R.string.privatra_sdk_ui_promo_invalid_text),
								getString(R.string.privatra_sdk_ui_button_ok), null, null, null);
					}

					@Override
					public void onResult(Object result) {
						final BCTokenQRCodeResponse bcTokenQRCodeResponse = (BCTokenQRCodeResponse)result;
						// The response is handled on the main thread by QrResponseRunnable.
						handler.post(new QrResponseRunnable(BCPaymentScreen.this, bcTokenQRCodeResponse));

					}
				});
	}

	/**
	 * Animate the background color behind the cardviewpager
	 *
	 * @param circularReveal true to expand the background, false to collapse it
	 * @param animatorListenerAdapter Animation Background Listener for extended implementation
	 */
	public void showTopBackgroundAnimation(final boolean circularReveal, final AnimatorListenerAdapter animatorListenerAdapter) {
		// Without a top color nothing animates, and the listener's onAnimationEnd is called with
		// null so callers can go on. A reveal first hides the view and sets its height to 1 before
		// the posted animation.
		if (topBackgroundColor != Integer.MIN_VALUE) {
			if (circularReveal) {
				topBackgroundView.setVisibility(View.GONE);
				ViewGroup.LayoutParams params = topBackgroundView.getLayoutParams();
				params.height = 1;
				topBackgroundView.setLayoutParams(params);
			}
			handler.post(new Runnable() {
				@Override
				public void run() {
					try {

						int startHeight = 1;
						int displayWidth = BCDisplayUtil.getDisplayWidth(requireContext());
						// Scales a 170-unit card height on a 375-unit-wide reference; a 1080 px
						// display gives 170*1080/375 = 489 after integer division. With an unset
						// or negative padding 16dp is added, which is 48 px at 3x, for 537 px.
						int defaultCardHeight = 170 * displayWidth / 375;
						final int requestedHeight = defaultCardHeight + (cardsTopPadding >= 0 ? cardsTopPadding : BCDisplayUtil.DPI2PX(requireContext(), 16));

						final int startValue = circularReveal ? startHeight : requestedHeight;
						final int endValue = circularReveal ? requestedHeight : startHeight;
						// A reveal animates from 1 to the requested height, a collapse the other
						// way, over 250 ms with deceleration.
						final ValueAnimator animator = ValueAnimator.ofInt(startValue, endValue);

						animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
							@Override
							public void onAnimationUpdate(ValueAnimator animation) {
								// Set on every frame because a reveal starts with the view GONE.
								topBackgroundView.setVisibility(View.VISIBLE);
								setInternHeight(topBackgroundView, (Integer) animator.getAnimatedValue());
							}
						});

						animator.setInterpolator(new DecelerateInterpolator());
						animator.setDuration(250);

						if (animatorListenerAdapter != null) {
							animator.addListener(animatorListenerAdapter);
						}

						animator.start();
					} catch (Exception e) {
						// Any failure, such as requireContext on a detached fragment, still
						// reports the end with a null animator.
						if (animatorListenerAdapter != null) {
							animatorListenerAdapter.onAnimationEnd(null);
						}
					}
				}
			});
		} else {
			if (animatorListenerAdapter != null) {
				animatorListenerAdapter.onAnimationEnd(null);
			}
		}
	}

	/**
	 * Sets the height of an view
	 */
	private void setInternHeight(View view, int height) {
		// Changes only the height of the view's existing layout params.
		ViewGroup.LayoutParams params = view.getLayoutParams();
		params.height = height;
		view.setLayoutParams(params);
	}

	private void openExternalUrl(String url) {

		try {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			// The intent is only started while the activity is active and the fragment is
			// attached; otherwise a message is logged. Exceptions from startActivity are logged
			// too.
			if (isActivityActive() && this.isAdded()) {
				startActivity(intent);
			} else {
				BCLog.e(BCPaymentScreen.class.getName(), "No app found - intent can't be handled");
			}
		} catch (Exception e) {
			BCLog.e(BCPaymentScreen.class.getName(), e.getMessage(), e);
		}
	}

	private void openOverlayWebView(final String url, final String title, final float heightPercentage, final String backgroundColor) {

		// An existing overlay, found by tag, just loads the new URL, so heightPercentage does not
		// apply to it.
		BCUIOverlayWebViewFragment overlayWebViewFragment = (BCUIOverlayWebViewFragment) this.getChildFragmentManager().findFragmentByTag("OverlayWebView");

		if (overlayWebViewFragment != null) {
			overlayWebViewFragment.load(url, title, backgroundColor);
		} else {
			int displayHeight = BCDisplayUtil.getDisplayHeight(this.requireContext());
			int toolBarHeight = BCDisplayUtil.getToolBarHeight(this.requireContext());
			int heightOffset = BCDisplayUtil.DPI2PX(this.requireContext(), 24);
			int height = displayHeight - toolBarHeight - heightOffset;
			int topPadding = cardsTopPadding < 0 ? BCDisplayUtil.DPI2PX(this.requireContext(), 16) : cardsTopPadding;
			int maxHeight = height - topPadding;
			// The limit is display height minus toolbar, 24dp and top padding. With a 2340 px
			// display, 168 px toolbar and 3x density, 2340-168-72-48 = 2052, so 100% gives 2052
			// and 50% gives 1170.
			int calculatedHeight = (int)((BCDisplayUtil.getDisplayHeight(this.requireContext()) * heightPercentage) / 100.0f);
			int finalHeight = Math.min(calculatedHeight, maxHeight);

			overlayWebViewFragment = BCUIOverlayWebViewFragment.Companion.createInstance(url, title, finalHeight, backgroundColor);
			overlayWebViewFragment.show(this.getChildFragmentManager(), "OverlayWebView");
			// The overlay reports through the same callbacks as the bottom sheet web view.
			overlayWebViewFragment.registerListener(this.webViewNavigationPwa);

		}
	}


	/**
	 * Static, so it reports the setting shared by all instances.
	 */
	public static boolean isVibrationEnabled() {
		return vibrationEnabled;
	}

	/**
	 * When not calling this method, vibration is disabled by default.
	 */
	public void enableVibration(boolean enable) {
		// Writes the static field, so it changes vibration for every instance.
		BCPaymentScreen.vibrationEnabled = enable;
	}

	public static boolean isSoundAvailable() {
		return soundEnabled;
	}

	/**
	 * Enables playing sound files requested by the embedded webview.
	 * When not calling this method, playing sound files from web content is disabled by default.
	 */
	public void enableSound(boolean enable) {
		// Writes the static field, so it changes sound for every instance.
		BCPaymentScreen.soundEnabled = enable;
	}

	/**
	 * Create a new Instance if this fragment
	 *
	 * @return New instance of this fragment
	 */
	public static BCPaymentScreen newInstance() {
		// No arguments bundle is set; configuration happens through the setters.
		return new BCPaymentScreen();
	}

	/**
	 * Set a callback listener for the payment result
	 *
	 * @param listener listener which should be notified
	 */
	public void setBCPaymentResultListener(final BCFragmentCard.BCPaymentResultListener listener) {
		// Replaces any earlier listener; only one is kept.
		this.paymentResultListener = listener;
	}

	/**
	 * Unregister a callback listener for the payment result
	 *
	 * @param ignore listener ignore
	 */
	public void unregisterBCPaymentResultListener(final BCFragmentCard.BCPaymentResultListener ignore) {
		// Clears whatever listener is set, whatever argument is passed.
		this.paymentResultListener = null;
	}


	/**
	 * Set a callback listener for the crash report
	 *
	 * @param listener listener which should be notified
	 */
	public void setBCCrashReportListener(final BCFragmentCard.BCCrashReportListener listener) {
		// Replaces any earlier listener; only one is kept.
		this.crashReportListener = listener;
	}

	/**
	 * Unregister a callback listener for the crash report
	 *
	 * @param ignored listener which should be notified
	 */
	public void unregisterBCCrashReportListener(final BCFragmentCard.BCCrashReportListener ignored) {
		// Clears whatever listener is set, whatever argument is passed.
		this.crashReportListener = null;
	}

	/**
	 * Registers listener for receiving notifications.
	 *
	 * @param listener Listener which gets notifications
	 */
	public void setNotificationListener(BCCardFragmentPagerAdapter.BCNotificationListener listener) {
		// Replaces any earlier listener; only one is kept.
		notificationListener = listener;
	}

	/**
	 * Unregisters listener for notifications.
	 */
	public void unregisterNotificationListener(BCCardFragmentPagerAdapter.BCNotificationListener listener) {
		// Clears the listener whatever argument is passed.
		notificationListener = null;
	}

	/**
	 * Set a Listener which is notified of UI changes
	 *
	 * @param cardsViewListener listener which should be notified
	 */
	public void setBCUICardsViewListener(final BCUICardsViewListener cardsViewListener) {
		// Replaces any earlier listener; many actions need it set before they can run.
		this.cardsViewListener = cardsViewListener;
	}

	/**
	 * Unregister a Listener which is notified of UI changes
	 *
	 * @param ignore previously registered listener
	 */
	public void unregisterBCUICardsViewListener(final BCUICardsViewListener ignore) {
		// Clears whatever listener is set, whatever argument is passed.
		this.cardsViewListener = null;
	}

	/**
	 * Use this listener if you need access to the last loyalty data
	 *
	 * @param loyaltyListener which should be notified
	 */
	public void setLoyaltyListener(BCLoyaltyListener loyaltyListener) {
		// Read when the web view calls onRequestLoyaltyId.
		this.loyaltyListener = loyaltyListener;
	}

	/**
	 * Unregister a registered loyaltyListener
	 *
	 * @param ignore listener that has to be unregistered
	 */
	public void unregisterLoyaltyListener(BCLoyaltyListener ignore) {
		// Clears whatever listener is set, whatever argument is passed.
		this.loyaltyListener = null;
	}

	/**
	 * Use this listener if you need feedback about current url navigation
	 */
	public void setWebViewNavigationListener(BCWebViewNavigation listener) {
		// Without it updateWebViewScroll does nothing.
		webViewNavigation = listener;
	}

	/**
	 * Unregister a registered webViewNavigationListener
	 *
	 * @param ignore listener that has to be unregistered
	 */
	public void unregisterWebViewNavigationListener(BCWebViewNavigation ignore) {
		// Clears whatever listener is set, whatever argument is passed.
		this.webViewNavigation = null;
	}

	/**
	 * Interface for acquiring the loyalty meta data
	 */
	public interface BCLoyaltyListener {
		/**
		 * The returned text goes to the bottom sheet web view as it is.
		 */
		String getLoyaltyData();
	}

	/**
	 * Interface to get feedback about webview navigation
	 */
	public interface BCWebViewNavigation {

		/**
		 * Called with three nulls when the sheet scrolls back to the top.
		 */
		void updateToolbar(String title, Drawable left, Drawable right);
	}

	/**
	 * Set customizable Background Color of the CardSection
	 *
	 * @param color background color
	 */
	public void setTopBackgroundColor(int color) {
		// Read in onViewCreated and showTopBackgroundAnimation, so it needs to be set before the
		// view is created or the next resume to show.
		topBackgroundColor = color;
	}

	public void setCardsTopPadding(final int paddingTop){
		// Pixels; read in onViewCreated, in the background animation and in overlay sizing.
		cardsTopPadding = paddingTop;
	}

	/**
	 * Pass location data to the web views
	 *
	 * @param location current location
	 */
	@Override
	public void setLocation(Location location) {
		// A null location is ignored; others go to an open overlay and to the bottom sheet web
		// view.
		if (location != null) {
			BCUIOverlayWebViewFragment overlayWebViewFragment = (BCUIOverlayWebViewFragment)  this.getChildFragmentManager().findFragmentByTag("OverlayWebView");
			if (overlayWebViewFragment != null) {
				overlayWebViewFragment.setLocation(location);
			}

			if (bottomSheetWebView != null) {
				bottomSheetWebView.sendLocation(location);
			}
		}
	}

	/**
	 * Set the retailer passed to the bottom sheet web view
	 *
	 * @param title retailer name
	 */
	public void setRetailer(String title) {
		// Null or empty titles keep the previous name; the name is used the next time
		// loadBottomSheetUrl gets its answer.
		if (!TextUtils.isEmpty(title)) {
			this.retailerName = title;
		}
	}
}
