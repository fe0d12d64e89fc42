package at.privatra.sdk.ui;

/**
 * Leaves a link the web view can't load (unsupported scheme) by going back to the page before it.
 */
class UnsupportedSchemeRunnable implements Runnable {

    private final BCWidgetWebViewPWA webView;

    UnsupportedSchemeRunnable(BCWidgetWebViewPWA webView) {
        this.webView = webView;
    }

    @Override
    public void run() {
        // Going back keeps the web view on a page it could load.
        webView.navigateBack();
    }
}
