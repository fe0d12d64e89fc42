/*
 * Click listener bound to one loyalty notification: a click passes that notification's url to the
 * screen to open.
 */
package at.privatra.sdk.ui;

import android.view.View;

import at.privatra.sdk.token.BCLoyaltyNotification;

/**
 * Opens the url of the loyalty notification that was clicked.
 */
class LoyaltyClickListener implements View.OnClickListener {

    private final BCPaymentScreen screen;
    private final BCLoyaltyNotification notification;

    LoyaltyClickListener(BCPaymentScreen screen, BCLoyaltyNotification notification) {
        this.screen = screen;
        this.notification = notification;
    }

    @Override
    public void onClick(View view) {
        // The url is read at click time from the notification.
        screen.onOpenNotificationUrl(notification.getUrl());
    }
}
