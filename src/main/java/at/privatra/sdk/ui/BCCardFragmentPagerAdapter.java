/*
 * Keeps the ordered list of card wrappers behind a fragment pager and builds one card fragment per
 * position. A null entry stands for the default card, and it is kept at the end while the token
 * handler says to show it. Token payment callbacks find the card with a matching id, pass the
 * event to that position's registered fragment, then report the position to the payment request
 * listener. updateCards matches a new card set against the list by id: it updates matches in
 * place, removes and appends cards, and toggles the placeholder. Added and updated cards start
 * barcode requests that report back through onBarcodeChanged, and pager refreshes are posted
 * through the handler.
 */
package at.privatra.sdk.ui;

import android.os.Handler;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import at.privatra.sdk.token.BCCard;
import at.privatra.sdk.token.BCCardState;
import at.privatra.sdk.token.BCMerchantTokenMessage;
import at.privatra.sdk.token.BCNotificationType;
import at.privatra.sdk.token.BCOverlay;
import at.privatra.sdk.token.BCOverlayType;
import at.privatra.sdk.token.BCTokenManager;
import at.privatra.sdk.token.BCTransactionType;
import at.privatra.sdk.ui.business.BCUIIRepository;
import at.privatra.sdk.ui.features.cards.BCUICardOverlay;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

/**
 * Implements the barcode listener so that each card's barcode request can report back here and
 * trigger a pager refresh.
 */
public class BCCardFragmentPagerAdapter extends CardPagerBase<BCFragmentCard> implements BCTokenManager.BCTokenPaymentCallback, BCCardImpl.BarcodeChangeListener {

    private Handler handler;
    private BCFragmentCard.BCCardMenuClickListener menuClickListener;
    private BCPaymentRequestListener paymentRequestListener;
    private BCFragmentCard.BCPaymentResultListener paymentResultListener;
    private BCCardFragmentPagerAdapter.BCNotificationListener notificationListener;
    private BCFragmentCard.BCCrashReportListener crashReportListener;
    private BCFragmentCard.BCBarcodeExpiredListener barcodeExpiredListener;
    private BCFragmentCard.BCCardInternalListener cardInternalListener;
    /**
     * Pager order of card wrappers; null entries stand for the default card, and addCardImpl keeps
     * a trailing null last. It is assigned only in the constructor.
     */
    private List<BCCardImpl> cardImpls;
    private BCUICardOverlay.BCUICardOverlayCallback overlayCallback;

    public BCCardFragmentPagerAdapter(FragmentManager fm, Handler handler, BCFragmentCard.BCCardMenuClickListener menuClickListener, BCPaymentRequestListener paymentRequestListener, BCFragmentCard.BCPaymentResultListener paymentResultListener) {
        // Passes null for the notification, crash, barcode-expired and internal listeners and for
        // the overlay callback. paymentRequestListener is still needed by every payment callback
        // that finds a matching card.
        this(fm, handler, menuClickListener, paymentRequestListener, paymentResultListener, null, null, null, null, null);
    }

    public BCCardFragmentPagerAdapter(FragmentManager fm, Handler handler, BCFragmentCard.BCCardMenuClickListener menuClickListener, BCPaymentRequestListener paymentRequestListener, BCFragmentCard.BCPaymentResultListener paymentResultListener, BCCardFragmentPagerAdapter.BCNotificationListener notificationListener, BCFragmentCard.BCCrashReportListener crashReportListener, BCFragmentCard.BCBarcodeExpiredListener barcodeExpiredListener, BCFragmentCard.BCCardInternalListener cardInternalListener, BCUICardOverlay.BCUICardOverlayCallback overlayCallback) {
        super(fm);
        this.handler = handler;
        this.menuClickListener = menuClickListener;
        this.paymentRequestListener = paymentRequestListener;
        this.paymentResultListener = paymentResultListener;
        this.notificationListener = notificationListener;
        this.crashReportListener = crashReportListener;
        this.barcodeExpiredListener = barcodeExpiredListener;
        this.cardInternalListener = cardInternalListener;
        this.overlayCallback = overlayCallback;
        this.cardImpls = new ArrayList<>();
        // Registration happens before the list is filled, so a callback arriving now only sees the
        // placeholder, or nothing.
        BCUtilTokenHandler.getInstance().setBCTokenPaymentCallback(this);
        // Before addCards runs, getCount is 1 with the placeholder shown and 0 without it.
        this.addDefaultCardIfNeeded();
        this.notifyDataSetChanged();
    }

    /**
     * Replaces the whole list with no id matching, so existing positions can shift. With the
     * placeholder shown, cards A and B give [A, B, null], and each ACTIVE or PREVIEW card starts a
     * barcode request.
     */
    public void addCards(List<BCCardImpl> cards) {
        cardImpls.clear();
        addDefaultCardIfNeeded();

        for (BCCardImpl cardImpl : cards) {
            addCardImpl(cardImpl);
        }
        // Without a handler the pager is not notified here; updateCards creates a handler instead.
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    notifyDataSetChanged();
                }
            });
        }
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        // A NullPointerException from the base finishUpdate is swallowed, so the pager's update
        // pass returns normally.
        try {
            super.finishUpdate(container);
        } catch (NullPointerException nullPointerException) {
        }
    }

    /**
     * Leaves out placeholder entries and cards whose BCCard reports inactive. A new list is built
     * on each call.
     */
    public List<BCCardImpl> getActiveCardList() {
        List<BCCardImpl> list = new ArrayList<>();
        if (this.cardImpls != null) {
            for (BCCardImpl cardImpl : this.cardImpls) {
                if (cardImpl != null && cardImpl.getBCCard().isActive()) {
                    list.add(cardImpl);
                }
            }
        }
        return list;
    }

    /**
     * An out-of-range position falls back to the first entry: with size 3, position 5 gives index
     * 0. The result can be null when that slot is the placeholder, and it is null when the list is
     * empty.
     */
    public BCCardImpl getCardImpl(int position) {
        if (cardImpls != null && !cardImpls.isEmpty()) {
            if (position < 0 || position >= cardImpls.size()) {
                return cardImpls.get(0);
            }
            return cardImpls.get(position);
        }
        return null;
    }

    /**
     * Matches by card id with Objects.equals, which is case-sensitive, while removeCard and
     * updateCards ignore case. Returns -1 when no card matches.
     */
    public int getCardPosition(BCCardImpl cardImpl) {
        if (cardImpls != null) {
            for (int position = 0; position < cardImpls.size(); position++) {
                if (cardImpls.get(position) != null && Objects.equals(cardImpls.get(position).getBCCard().getId(), cardImpl.getBCCard().getId())) {
                    return position;
                }
            }
        }
        return -1;
    }

    /**
     * Only real cards are returned; the placeholder is skipped.
     */
    protected List<BCCard> getCards() {
        List<BCCard> list = new ArrayList<>();
        for (BCCardImpl cardImpl : cardImpls) {
            if (cardImpl != null) {
                list.add(cardImpl.getBCCard());
            }
        }
        return list;
    }

    @Override
    public int getCount() {
        // The count includes the placeholder, so it gets a pager page of its own.
        return this.cardImpls.size();
    }

    @Override
    public Fragment getItem(int position) {
        // Builds a new fragment on each call. At the placeholder position the fragment receives a
        // null card wrapper.
        return BCFragmentCard.newInstance(getCardImpl(position), menuClickListener, paymentResultListener, notificationListener, crashReportListener, barcodeExpiredListener, cardInternalListener, overlayCallback);
    }

    /**
     * Returns an index only when exactly one card is onboarding. States [ACTIVE, ONBOARDING,
     * ONBOARDING] reach index 2 with position already 1, so the result is -1; no onboarding card
     * also gives -1.
     */
    public int getOnboardingCardPosition() {
        int position = -1;
        for (int i = 0; i < cardImpls.size(); i++) {
            if (cardImpls.get(i) != null && cardImpls.get(i).getState().equals(BCCardState.ONBOARDING)) {
                if (position > -1) {
                    return -1;
                }
                position = i;
            }
        }
        return position;
    }

    public boolean hasCards() {
        // Stays true when the list is empty or holds only the placeholder.
        return cardImpls != null;
    }

    protected void hideUnreadMessagesBagde() {
        if (cardImpls != null) {
            for (BCCardImpl cardImpl : cardImpls) {
                // Skips the placeholder and cards whose barcode has not arrived yet.
                if (!(cardImpl == null || cardImpl.getBCBarcode() == null)) {
                    cardImpl.getBCBarcode().hideUnreadMessagesBagde();
                }
            }
        }
    }

    /**
     * Refreshes only once every card has its barcode; cards that are not ACTIVE or PREVIEW count
     * as received. The first card still waiting ends the call, so only the last arrival posts the
     * refresh.
     */
    public void notifyAllBarcodeChanged() {
        for (BCCardImpl cardImpl : cardImpls) {
            if (cardImpl != null && !cardImpl.hasReceivedBarcode()) {
                return;
            }
        }
        if (this.handler != null) {
            this.handler.post(new Runnable() {
                @Override
                public void run() {
                    BCCardFragmentPagerAdapter.this.notifyDataSetChanged();
                }
            });
        }
    }

    @Override
    public void onBarcodeChanged() {
        notifyAllBarcodeChanged();
    }

    /**
     * Stops at the first card whose id matches, compared case-sensitively. If that position has no
     * registered fragment, nothing happens.
     */
    protected void onBarcodeExpired(String cardId) {
        for (int i = 0; i < cardImpls.size(); i++) {
            BCCard card = getCard(i);
            if (card != null && card.getId().equals(cardId)) {
                BCFragmentCard registeredFragment = getRegisteredFragment(i);
                if (registeredFragment != null) {
                    registeredFragment.onBarcodeExpired();
                }
                return;
            }
        }
    }

    /**
     * Returns true only when all of these hold: the position is in range, a registered fragment
     * has the header camera button, the card is ACTIVE or PREVIEW, the expiration was not shown
     * yet, the offline barcode is non-empty, no payment is done, and the overlay is not a BLOCKER.
     * An active card with an offline code but a BLOCKER overlay gives false.
     */
    protected boolean onCanPay(int position) {
        if (position < 0 || position >= cardImpls.size()) {
            return false;
        }
        BCFragmentCard registeredFragment = getRegisteredFragment(position);
        boolean blocked = false;
        // With no registered fragment, hasCameraButton is false and the method returns false.
        boolean hasCameraButton = registeredFragment != null && registeredFragment.isCardHeaderCameraButton();
        boolean paymentDone = registeredFragment != null && registeredFragment.isPaymentDone();
        // At the placeholder position this is null, and the result is false.
        BCCardImpl cardImpl = getCardImpl(position);
        if (cardImpl != null) {
            BCOverlay overlay = cardImpl.getBCCard().getOverlay();
            if (overlay != null) {
                BCOverlayType type = overlay.getType();
                if (type != null && type == BCOverlayType.BLOCKER) {
                    blocked = true;
                }
            }
            if (hasCameraButton && (cardImpl.getState() == BCCardState.ACTIVE || cardImpl.getState() == BCCardState.PREVIEW)) {
                if (cardImpl.isBarcodeExpirationAlreadyShown()) {
                    return false;
                }
                if (cardImpl.getOfflineBCBarcode() != null && !cardImpl.getOfflineBCBarcode().isEmpty() && !paymentDone) {
                    return !blocked;
                }
                return false;
            }
        }
        return false;
    }

    @Override
    public void onMerchantTokenUpdate(BCMerchantTokenMessage message) {
        for (int i = 0; i < cardImpls.size(); i++) {
            BCCard card = getCard(i);

            if (card != null && card.getId().equals(message.getCardId())) {
                BCFragmentCard registeredFragment = getRegisteredFragment(i);
                if (registeredFragment != null) {
                    registeredFragment.onMerchantTokenUpdate(message);
                }
                paymentRequestListener.onPaymentRequestReceived(i);
                return;
            }
        }
    }

    protected void onOpenScanner(int position) {
        // Does nothing unless the position has a registered fragment with the header camera
        // button.
        if (position >= 0 && position < cardImpls.size()) {
            BCFragmentCard registeredFragment = getRegisteredFragment(position);

            if (registeredFragment != null && registeredFragment.isCardHeaderCameraButton()) {
                registeredFragment.showScannerFragment();
            }
        }
    }

    @Override
    public void onPaymentDidFail(String cardId, int amount, String currencyCode, String currencySymbol, String message) {
        for (int i = 0; i < cardImpls.size(); i++) {
            BCCard card = getCard(i);

            if (card != null && card.getId().equals(cardId)) {
                BCFragmentCard registeredFragment = getRegisteredFragment(i);
                if (registeredFragment != null) {
                    registeredFragment.onPaymentDidFail(cardId, amount, currencyCode, currencySymbol, message);
                }
                paymentRequestListener.onPaymentRequestReceived(i);
                return;
            }
        }
    }

    @Override
    public void onPaymentDidSucceed(String cardId, int amount, String currencyCode, String currencySymbol, String message) {
        for (int i = 0; i < cardImpls.size(); i++) {
            BCCard card = getCard(i);

            if (card != null && card.getId().equals(cardId)) {
                BCFragmentCard registeredFragment = getRegisteredFragment(i);
                if (registeredFragment != null) {
                    registeredFragment.onPaymentDidSucceed(cardId, amount, currencyCode, currencySymbol, message);
                }
                paymentRequestListener.onPaymentRequestReceived(i);
                return;
            }
        }
    }

    @Override
    public void onReceiveNotification(String id, long date, String title, String message, BCNotificationType type) {
        BCCardFragmentPagerAdapter.BCNotificationListener notificationListener = this.notificationListener;
        if (notificationListener != null) {
            notificationListener.onReceiveNotification(Long.parseLong(id), title, message, false, type);
        }
    }

    @Override
    public void onRequestPaymentConfirmation(String cardId, long paymentId, boolean allowanceCheckRequired, int amount, String currencySymbol, String currencyCode, String merchant, boolean tippingAllowed, int[] tippingChoices, BCTransactionType transactionType) {
        for (int i = 0; i < cardImpls.size(); i++) {
            BCCard card = getCard(i);

            if (card != null && card.getId().equals(cardId)) {
                BCFragmentCard registeredFragment = getRegisteredFragment(i);
                if (registeredFragment != null) {
                    registeredFragment.onRequestPaymentConfirmation(cardId, paymentId, allowanceCheckRequired, amount, currencySymbol, currencyCode, merchant, tippingAllowed, tippingChoices, transactionType);
                }
                // A confirmation with no tipping choices is reported as a plain payment request. Otherwise
                // it is reported as a confirmation request.
                if (tippingChoices == null || tippingChoices.length <= 0) {
                    paymentRequestListener.onPaymentRequestReceived(i);
                } else {
                    paymentRequestListener.onPaymentConfirmationRequestReceived(i);
                }
                return;
            }
        }
    }

    protected boolean removeCard(BCCard card) {
        // The upper bound excludes the trailing default-card placeholder when it is shown, so that
        // null entry is never dereferenced. Only the first entry with a matching id is removed,
        // and no notifyDataSetChanged is posted. Removing the last card tells the repository, as
        // an update without cards does.
        for (int i = 0; i < this.cardImpls.size() - (BCUtilTokenHandler.getInstance().isShowDefaultCard() ? 1 : 0); i++) {
            // Entries are compared by id, ignoring case.
            if (this.cardImpls.get(i).getBCCard().getId().equalsIgnoreCase(card.getId())) {
                this.cardImpls.remove(i);
                // With the placeholder shown, [A, null] minus A leaves size 1, which equals the
                // threshold, so the repository is told.
                if (this.cardImpls.size() == (BCUtilTokenHandler.getInstance().isShowDefaultCard() ? 1 : 0)) {
                    BCUIIRepository.Companion.getInstance().notifyLastCardDeleted();
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Runs 600 ms later on the handler and looks the card up again by position at that moment, so
     * the list may have changed in the meantime. A missing handler is created as in updateCards.
     */
    protected void startMCommerceSession(final int position) {
        if (this.handler == null) {
            this.handler = new Handler();
        }
        this.handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // A placeholder position has a null card and is skipped.
                if (position >= 0 && position < cardImpls.size() && BCCardFragmentPagerAdapter.this.getCard(position) != null) {
                    BCFragmentCard registeredFragment = BCCardFragmentPagerAdapter.this.getRegisteredFragment(position);
                    if (registeredFragment != null) {
                        registeredFragment.startMCommerce();
                    }
                }
            }
        }, 600);
    }

    /**
     * Returns true only when the list changed shape. In-place updates can still post a redraw
     * while returning false.
     */
    protected boolean updateCards(List<BCCardImpl> cards) {
        boolean found;
        ArrayList<BCCardImpl> removedCards = new ArrayList<>();
        ArrayList<BCCardImpl> addedCards = new ArrayList<>();
        // Runs before the null check below. With the placeholder shown, [A, B, null] and an empty
        // update give size 3 > 1, so the repository is told.
        if (this.cardImpls != null && this.cardImpls.size() > (BCUtilTokenHandler.getInstance().isShowDefaultCard() ? 1 : 0) && (cards == null || cards.isEmpty())) {
            BCUIIRepository.Companion.getInstance().notifyLastCardDeleted();
        }
        if (this.cardImpls == null) {
            return false;
        }
        // A null list is taken as a list without cards, as the check above takes it.
        if (cards == null) {
            cards = new ArrayList<>();
        }
        // A null entry stands for the default card
        boolean hadDefaultCard = false;
        boolean redrawNeeded = false;
        boolean structureChanged = false;
        // First pass: each existing card whose id (ignoring case) is absent from the incoming list
        // goes into removedCards. Matching cards are updated in place, so their position
        // and fragment are kept.
        for (BCCardImpl cardImpl : this.cardImpls) {
            // Placeholders are only noted here; they are matched against the current setting after
            // the additions.
            if (cardImpl == null) {
                hadDefaultCard = true;
            } else {
                Iterator<BCCardImpl> it = cards.iterator();
                while (true) {
                    if (it.hasNext()) {
                        BCCardImpl incomingCard = it.next();
                        // Null incoming entries are skipped while matching.
                        if (incomingCard != null && incomingCard.getId().equalsIgnoreCase(cardImpl.getId())) {
                            // The wrapper, its barcode and its bitmap are kept; only the BCCard
                            // inside is replaced.
                            if (updateExistingCard(cardImpl, incomingCard)) {
                                redrawNeeded = true;
                            }
                            found = true;
                            break;
                        }
                    } else {
                        found = false;
                        break;
                    }
                }
                if (!found) {
                    removedCards.add(cardImpl);
                }
            }
        }

        // Second pass: each incoming card with no existing id match goes into addedCards. A null
        // incoming entry is never matched, so it is collected and then added as a card.
        for (BCCardImpl newCardImpl : cards) {
            boolean exists = false;
            Iterator<BCCardImpl> it = this.cardImpls.iterator();

            while (true) {
                if (it.hasNext()) {
                    BCCardImpl existingCard = it.next();

                    if (existingCard != null && newCardImpl != null && newCardImpl.getId().equalsIgnoreCase(existingCard.getId())) {
                        exists = true;
                        break;
                    }
                } else {
                    break;
                }
            }

            if (!exists) {
                addedCards.add(newCardImpl);
            }
        }

        // Removals must come before additions. addCardImpl computes its insert index from the
        // current size and the placeholder at its end, so the list has to already be trimmed.
        this.cardImpls.removeAll(removedCards);

        // Additions go through addCardImpl, so they land before a trailing placeholder in incoming
        // order.
        for (BCCardImpl addedCard : addedCards) {

            // Only ACTIVE additions count as finished onboarding; PREVIEW additions do not.
            if (addedCard != null && addedCard.getState() == BCCardState.ACTIVE) {
                BCUIIRepository.Companion.getInstance().notifyOnboardingCompleted(addedCard.getBCCard());
            }

            addCardImpl(addedCard);
        }

        BCTokenManager tokenManager = BCUtilTokenHandler.getInstance();

        // remove(null) drops the first null entry; add(null) appends the placeholder at the end.
        if (hadDefaultCard != tokenManager.isShowDefaultCard()) {
            if (hadDefaultCard) {
                this.cardImpls.remove(null);
            } else {
                this.cardImpls.add(null);
            }
        }

        // structureChanged is true only when cards were added or removed or the placeholder
        // toggled. redrawNeeded also covers in-place changes such as a new display name, which need a redraw
        // but not a structural rebuild.
        if (!removedCards.isEmpty() || !addedCards.isEmpty() || hadDefaultCard != BCUtilTokenHandler.getInstance().isShowDefaultCard()) {
            redrawNeeded = true;
            structureChanged = true;
        }

        // A handler created with no arguments is bound to the calling thread's Looper.
        if (this.handler == null) {
            this.handler = new Handler();
        }

        if (redrawNeeded) {
            this.handler.post(new Runnable() {
                @Override
                public void run() {
                    BCCardFragmentPagerAdapter.this.notifyDataSetChanged();
                }
            });
        }

        // Callers can use the result to tell a shape change from a content-only update.
        return structureChanged;
    }

    /**
     * Onboarding to ACTIVE or PREVIEW starts a barcode request and reports finished onboarding.
     * The display name forces a redraw when the old one is null or the new one differs ignoring
     * case: "Shop" to "SHOP" does not redraw, "Shop" to "Café" does.
     */
    private boolean updateExistingCard(BCCardImpl oldCard, BCCardImpl newCard) {
        boolean redrawNeeded;
        if (oldCard.getState() == BCCardState.ONBOARDING && (newCard.getState() == BCCardState.ACTIVE || newCard.getState() == BCCardState.PREVIEW)) {
            oldCard.requestBarcode(this);
            BCUIIRepository.Companion.getInstance().notifyOnboardingCompleted(oldCard.getBCCard());
            redrawNeeded = true;
        } else {
            redrawNeeded = false;
        }
        if (oldCard.getDisplayName() == null || (newCard.getDisplayName() != null && !oldCard.getDisplayName().equalsIgnoreCase(newCard.getDisplayName()))) {
            redrawNeeded = true;
        }
        // Must come after the checks above, because it replaces the card they read the old state
        // and name from.
        oldCard.updateCard(newCard);
        return redrawNeeded;
    }

    /**
     * Placing the card after [A, null] gives index 2-1=1, so the list becomes [A, B, null]; after
     * [A] the index is 1, so B is appended. Each ACTIVE or PREVIEW card then starts its barcode
     * request.
     */
    private void addCardImpl(BCCardImpl cardImpl) {
        // Keep the default card (if it ends the list) at the end of the list
        this.cardImpls.add(this.cardImpls.size() - (!this.cardImpls.isEmpty() && this.cardImpls.get(this.cardImpls.size() - 1) == null ? 1 : 0), cardImpl);

        if (cardImpl != null && (cardImpl.getState() == BCCardState.ACTIVE || cardImpl.getState() == BCCardState.PREVIEW)) {
            cardImpl.requestBarcode(this);
        }
    }

    /**
     * The caller must pass an in-range index. A placeholder entry returns null.
     */
    private BCCard getCard(int position) {
        BCCardImpl cardImpl = this.cardImpls.get(position);

        if (cardImpl != null) {
            return cardImpl.getBCCard();
        }

        return null;
    }

    private void addDefaultCardIfNeeded() {
        // Called on an empty list, so the placeholder starts out as the last entry.
        if (BCUtilTokenHandler.getInstance().isShowDefaultCard()) {
            this.cardImpls.add(null);
        }
    }

    /**
     * Receives notifications forwarded by onReceiveNotification, with the id parsed to a long.
     */
    public interface BCNotificationListener {
        void onReceiveNotification(long identifier, String title, String message, boolean isError, BCNotificationType notificationType);
    }

    /**
     * The int is the pager position of the card the payment event belongs to.
     */
    public interface BCPaymentRequestListener {
        void onPaymentConfirmationRequestReceived(int position);

        void onPaymentRequestReceived(int position);
    }
}
