package at.privatra.sdk.ui;

/**
 * Answers the page's native_bc_can_pay with whether the current card can pay now.
 */
class CanPayRunnable implements Runnable {

    private final BCWidgetWebViewPWA webView;

    CanPayRunnable(BCWidgetWebViewPWA webView) {
        this.webView = webView;
    }

    @Override
    public void run() {
        // Before the page has loaded, the answer is dropped, not queued.
        if (webView.pageLoaded) {
            webView.loadUrl("javascript:set_can_pay(" + webView.canPay + ");");
        }
    }
}
