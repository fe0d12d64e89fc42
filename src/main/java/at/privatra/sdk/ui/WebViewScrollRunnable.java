package at.privatra.sdk.ui;

import android.content.Context;

import androidx.core.content.ContextCompat;

/**
 * Runs once the bottom sheet has expanded: the toolbar gets back and close while the page has
 * history, and the page is marked to be scrolled to the top when the sheet collapses.
 */
class WebViewScrollRunnable implements Runnable {

    private final BCPaymentScreen screen;

    WebViewScrollRunnable(BCPaymentScreen screen) {
        this.screen = screen;
    }

    @Override
    public void run() {
        // Set first, so the scroll to the top is pending whatever the toolbar shows.
        screen.scrollToTopPending = true;

        BCWidgetWebViewPWA webView = screen.bottomSheetWebView;
        // Back and close are offered only while there is a page to return to.
        if (webView.canGoBack()) {
            Context context = webView.getContext();
            screen.webViewNavigation.updateToolbar(webView.getTitle(),
                    ContextCompat.getDrawable(context, R.drawable.privatra_sdk_ui_ic_toolbar_arrow_back),
                    ContextCompat.getDrawable(context, R.drawable.privatra_sdk_ui_ic_close_black_24dp));
        } else {
            // Without history the toolbar gets only the title and no icons.
            screen.webViewNavigation.updateToolbar(webView.getTitle(), null, null);
        }
    }
}
