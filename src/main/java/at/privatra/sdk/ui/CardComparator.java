package at.privatra.sdk.ui;

import java.util.Comparator;

/**
 * Orders the cards by their time stamp, oldest first, so a new card comes after the others.
 */
class CardComparator implements Comparator<BCCardImpl> {

    /**
     * The screen is not kept.
     */
    CardComparator(BCPaymentScreen screen) {
    }

    @Override
    public int compare(BCCardImpl card1, BCCardImpl card2) {
        // Long.compare cannot overflow as a subtraction could. Equal time stamps compare as equal.
        return Long.compare(card1.getTimeStamp(), card2.getTimeStamp());
    }
}
