package at.privatra.sdk.ui;

import android.graphics.Color;

import at.privatra.sdk.token.BCTokenQRCodeResponse;

/**
 * Acts on the answer to a QR code the screen posted, as the card's scanner does: urls are opened,
 * a promotion code returns the screen to its cards, and anything else is an invalid code.
 */
class QrResponseRunnable implements Runnable {

    private final BCPaymentScreen screen;
    private final BCTokenQRCodeResponse response;

    QrResponseRunnable(BCPaymentScreen screen, BCTokenQRCodeResponse response) {
        this.screen = screen;
        this.response = response;
    }

    @Override
    public void run() {
        switch (response.getAction()) {
            // A silent answer needs no reaction from the screen.
            case SILENT:
                break;

            case WEBVIEW:
                screen.onOpenNotificationUrl(response.getUrl());
                break;

            case WEBVIEW_INTERNAL:
                // Unlike WEBVIEW, this url is opened in the screen's internal web view, not as a
                // notification url.
                screen.onOpenWebViewUrlInternal(response.getUrl());
                break;

            case SUCCESS:
                // A valid promotion code passes no code along; the screen just returns to its
                // cards.
                screen.onPromotionCodeScanned(null);
                break;

            case ERROR:
            // ERROR and any action not listed above both end in the invalid-code alert.
            default:
                screen.getDialogService().showSystemAlert(
                        Color.TRANSPARENT,
                        screen.getString(R.string.privatra_sdk_ui_promo_invalid_title),
                        screen.getString(R.string.privatra_sdk_ui_promo_invalid_text),
                        screen.getString(R.string.privatra_sdk_ui_button_ok), null, null, null);
                break;
        }
    }
}
