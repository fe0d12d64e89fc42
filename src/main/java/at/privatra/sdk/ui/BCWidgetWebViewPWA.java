/*
 * A WebView that hosts a progressive web app and passes data both ways between the app and the
 * page. Values going to the page (overlay options, location, loyalty id, card id) are held in
 * fields and injected as javascript: URLs. Most of these retry every 200 ms until the
 * WebViewClient sets pageLoaded on the first accepted page finish. Calls from the page arrive on
 * the "privatra" JavaScript interface, are reposted to the view's UI thread and forwarded to the
 * BCWebViewNavigationPWA listener. setupWebView must run before any load so the listener, bridge
 * and clients exist; pageLatch and errorOccurred keep a failed load from being reported as
 * finished.
 */
package at.privatra.sdk.ui;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import static android.webkit.WebSettings.LOAD_CACHE_ELSE_NETWORK;
import static android.webkit.WebSettings.LOAD_DEFAULT;

import androidx.core.view.NestedScrollingChild;
import androidx.core.view.NestedScrollingChildHelper;

import at.privatra.sdk.core.network.BCNetworkUtil;
import at.privatra.sdk.token.BCTokenException;
import at.privatra.sdk.token.BCTokenManager;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.util.concurrent.CountDownLatch;

import org.json.JSONObject;

import timber.log.Timber;

/**
 * This class handles a WebView to display a PWA.
 */

public class BCWidgetWebViewPWA extends WebView implements NestedScrollingChild {
    /**
     * Created and registered by setupWebView; stays null until then.
     */
    private JavascriptBridge javascriptBridge;
    /**
     * Starts with a count of zero, so await() in onPageFinished returns at once; each error
     * callback swaps in a one-count latch and counts it down once errorOccurred has been decided.
     */
    private CountDownLatch pageLatch = new CountDownLatch(0);

    /**
     * Set by setupWebView; the bridge methods check it for null before posting a call to it.
     */
    private BCWebViewNavigationPWA navigationListener;

    /**
     * Compared case-insensitively with page URLs so the blank placeholder that loadHome loads is
     * never treated as a real page.
     */
    public static String ABOUT_BLANK = "about:blank";

    /**
     * Reset in onPageStarted and set by an error callback for the main page; while true,
     * onPageFinished returns before marking the page loaded, notifying the listener or showing the
     * view.
     */
    private boolean errorOccurred;
    /**
     * Read by the focus and minimize bridge methods to decide whether to forward the request;
     * setBottomSheetBehavior must have been called before the page uses them.
     */
    private BottomSheetBehavior bottomSheetBehavior;

    /**
     * False after initialize, set true at the first accepted onPageFinished and not reset in this
     * class; every javascript: push below waits for it.
     */
    boolean pageLoaded;

    /**
     * Pending card id, cleared to null once it has been sent to the page.
     */
    private String currentCardId;
    /**
     * Set just before loadIntentUrl starts its load and consumed in onPageFinished, so earlier
     * history is cleared only after the new page has landed and navigateBack then finds nothing
     * behind it.
     */
    private boolean pendingHistoryClear;

    /**
     * Pending overlay options text, null when nothing is waiting to be injected.
     */
    private String overlayOptions;
    /**
     * The same instance is reused on every sendOptions call, so a second call before delivery just
     * replaces the value and the latest one wins; extra scheduled runs find the field null and
     * stop without rescheduling.
     */
    private Runnable optionsRunnable = new Runnable() {
        @Override
        public void run() {
            if (overlayOptions != null) {
                if (pageLoaded) {
                    // The options text is inserted unquoted as a JavaScript expression, so {"a":1}
                    // gives a get_overlay_params function that returns that object.
                    loadUrl("javascript:window.get_overlay_params = function() { return " + overlayOptions + "; };");
                    overlayOptions = null;
                } else {
                    postDelayed(optionsRunnable, 200);
                }
            }
        }
    };

    private Location location;
    /**
     * Same retry pattern as optionsRunnable; for a latitude of 48.2 and a longitude of 16.37 the
     * page receives externalSetLocation("48.2", "16.37"), with both numbers passed as strings.
     */
    private Runnable locationRunnable = new Runnable() {
        @Override
        public void run() {
            if (location != null) {
                if (pageLoaded) {
                    loadUrl("javascript:externalSetLocation(\"" + location.getLatitude() + "\", \"" + location.getLongitude() + "\");");
                    location = null;
                } else {
                    postDelayed(locationRunnable, 200);
                }
            }
        }
    };

    /**
     * Pending loyalty id, read and cleared by the runnable that sendLoyaltyId posts.
     */
    private String loyaltyId;

    /**
     * Holds the listener's onCanPay answer so CanPayRunnable, which is given this view, can read
     * it after its delay.
     */
    boolean canPay;


    /**
     * Created in initialize; every NestedScrollingChild method of this class delegates to it.
     */
    private NestedScrollingChildHelper nestedScrollHelper;

    /**
     * Each constructor runs initialize, so the scrolling helper exists before any scroll callback
     * can reach it.
     */
    public BCWidgetWebViewPWA(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize();
    }

    public BCWidgetWebViewPWA(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public BCWidgetWebViewPWA(Context context) {
        super(context);
        initialize();
    }

    @Override
    public boolean dispatchNestedFling(float velocityX, float velocityY, boolean consumed) {
        return nestedScrollHelper.dispatchNestedFling(velocityX, velocityY, consumed);
    }

    @Override
    public boolean dispatchNestedPreFling(float velocityX, float velocityY) {
        return nestedScrollHelper.dispatchNestedPreFling(velocityX, velocityY);
    }

    @Override
    public boolean dispatchNestedPreScroll(int dx, int dy, int[] consumed, int[] offsetInWindow) {
        // Reports the pre-scroll as handled without asking the parent when dy is negative or the
        // view has moved down in its window; only the other movements reach the parent.
        // offsetInWindow must be non-null with at least two entries.
        if (dy < 0 || offsetInWindow[1] > 0) {
            return true;
        } else {
            return nestedScrollHelper.dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow);
        }
    }

    @Override
    public boolean dispatchNestedScroll(int dxConsumed, int dyConsumed, int dxUnconsumed,
                                        int dyUnconsumed, int[] offsetInWindow) {
        // Same rule as dispatchNestedPreScroll: while the view is offset downward in its window,
        // the scroll is reported as handled and the parent is not told.
        if (offsetInWindow[1] > 0) {
            return true;
        } else {
            return nestedScrollHelper.dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed,
                    dyUnconsumed,
                    offsetInWindow);
        }
    }


    /**
     * if the device is offline or on a bad network, use cache
     */
    public void forceCacheIfOffline() {

        // With no connection or a poor one, cached pages are used even when stale and the network
        // is tried only on a cache miss; otherwise normal cache rules apply. Called once from
        // setupWebView, so later network changes do not switch the mode.
        if (!BCNetworkUtil.isNetworkConnected(getContext()) || BCNetworkUtil.isBadNetwork(getContext())) {
            getSettings().setCacheMode(LOAD_CACHE_ELSE_NETWORK);
        } else {
            getSettings().setCacheMode(LOAD_DEFAULT);
        }
    }

    @Override
    public boolean hasNestedScrollingParent() {
        return nestedScrollHelper.hasNestedScrollingParent();
    }

    @Override
    public boolean isNestedScrollingEnabled() {
        return nestedScrollHelper.isNestedScrollingEnabled();
    }

    public void loadHome(String url) {
        // The blank load clears the visible page first; onPageFinished ignores it because of
        // ABOUT_BLANK.
        loadUrl(ABOUT_BLANK);
        try {
            // Uses the first history entry as the home URL when there is one; any exception while
            // reading it leaves the passed url in place.
            url = copyBackForwardList().getItemAtIndex(0).getUrl();
        } catch (Exception e) {
        }
        loadIntentUrl(url);
    }

    public void loadIntentUrl(final String url) {
        // The load runs 200 ms later and sets pendingHistoryClear just before it, so the page it
        // opens ends up as the only history entry.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                pendingHistoryClear = true;
                loadUrl(url);
            }
        }, 200);
    }

    /**
     * navigate back in webhistory
     *
     * @return true if there was a page to go back to
     */
    public boolean navigateBack() {
        if (canGoBack()) {
            goBack();
            return true;
        } else {
            return false;
        }
    }

    public void scrollToTop() {
        // Calls the superclass directly to jump to the top-left corner.
        super.scrollTo(0,0);
    }

    public void sendLocation(Location location) {
        this.location = location;
        // Each call schedules the shared runnable again; a later call before delivery overwrites
        // the location, and the extra runs find it null and stop.
        postDelayed(locationRunnable, 200);
    }

    public void sendLoyaltyId(String loyaltyId) {
        // A fresh runnable is posted on each call, but all of them read the same field, so the
        // first to run after loading sends the latest id and the rest find null.
        this.loyaltyId = loyaltyId;
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (pageLoaded) {
                    if (BCWidgetWebViewPWA.this.loyaltyId != null) {
                        // JSONObject.quote turns the id into a quoted, escaped JavaScript string
                        // literal, so abc is sent as set_loyalty_data("abc").
                        loadUrl("javascript:set_loyalty_data(" + JSONObject.quote(BCWidgetWebViewPWA.this.loyaltyId) + ");");
                        BCWidgetWebViewPWA.this.loyaltyId = null;
                    }
                } else {
                    postDelayed(this, 200);
                }
            }
        }, 200);
    }

    public void sendOptions(String options) {
        overlayOptions = options;
        postDelayed(optionsRunnable, 200);
    }

    public void setBottomSheetBehavior(BottomSheetBehavior behavior) {
        bottomSheetBehavior = behavior;
    }

    protected void setCurrentCardId(final String currentCardId) {
        this.currentCardId = currentCardId;
        // Runs once after 200 ms and does not retry; if the page has not loaded yet the id stays
        // in the field, and the first accepted onPageFinished calls this method again to send it.
        // A null id sends nothing.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (pageLoaded) {
                    if (BCWidgetWebViewPWA.this.currentCardId != null) {
                        loadUrl("javascript:switch_privatra_card(" + JSONObject.quote(BCWidgetWebViewPWA.this.currentCardId) + ");");
                        BCWidgetWebViewPWA.this.currentCardId = null;
                    }
                }
            }
        }, 200);
    }

    @Override
    public void setNestedScrollingEnabled(boolean enabled) {
        nestedScrollHelper.setNestedScrollingEnabled(enabled);
    }

    /**
     * prepares a webview to show a pwa.
     */
    public void setupWebView(BCWebViewNavigationPWA listener) {

        //dont show blank page while loading
        setVisibility(INVISIBLE);
        // The view stays invisible until onPageFinished shows it 500 ms after an accepted load.
        navigationListener = listener;

        try {
            // Remote debugging of web contents is switched on only for the staging environment; if
            // the environment cannot be read, the setting is left as it was.
            if (BCTokenManager.Instance.get().getEnvironment() == BCTokenManager.Environment.STAGING) {
                WebView.setWebContentsDebuggingEnabled(true);
            }
        } catch (BCTokenException e) {
            // cannot determine environment
        }
        CookieManager.getInstance().setAcceptCookie(true);
        getSettings().setJavaScriptEnabled(true);
        // Multiple-window support must be on for onCreateWindow to be called; the handler below
        // then loads the target in this same view instead of opening a window.
        getSettings().setSupportMultipleWindows(true);
        getSettings().setDomStorageEnabled(true);
        getSettings().setDatabaseEnabled(true);

        // The cache mode is chosen from the network state at setup time.
        forceCacheIfOffline();

        javascriptBridge = new JavascriptBridge();

        // The page reaches the bridge as window.privatra, for example
        // privatra.native_bc_vibrate(); only methods annotated with @JavascriptInterface are
        // callable.
        addJavascriptInterface(javascriptBridge, "privatra");

        final String userAgent = BCUtilDeviceInfo.INSTANCE.getDeviceInfo(getContext(), null);
        // Replaces the whole user agent string with the value built by BCUtilDeviceInfo.
        getSettings().setUserAgentString(userAgent);

        setWebChromeClient(new WebChromeClient() {

            @Override
            public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
                Message message = view.getHandler().obtainMessage();
                // requestFocusNodeHref puts the tapped element's url into the message's data
                // bundle, and the url key is read straight after the call; resultMsg is never
                // used.
                view.requestFocusNodeHref(message);
                String url = message.getData().getString("url");
                if (url != null) {
                    loadUrl(url);
                    return true;
                } else {
                    // Returning false means no new window is created when no link URL was found.
                    return false;
                }
            }

            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                // Marks every console message as handled, so page console output is not passed on.
                return true;
            }
        });

        setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                String pageUrl = view.getUrl();
                if (pageUrl != null) {
                    // Query strings are cut off before comparing, so page?x=1 and page?y=2 both
                    // become page.
                    pageUrl = view.getUrl().split("\\?")[0];
                }
                String finishedUrl = url;
                if (finishedUrl != null) {
                    finishedUrl = url.split("\\?")[0];
                }
                // Ignores finishes while the current URL is null or blank, or differs from the URL
                // that finished, so finishes of superseded or redirected loads are skipped.
                if (pageUrl == null || pageUrl.equalsIgnoreCase(ABOUT_BLANK) || !pageUrl.equals(finishedUrl)) {
                    return;
                }
                try {
                    // Waits for any error callback that swapped in a one-count latch to finish
                    // deciding errorOccurred; with the initial zero-count latch it returns at
                    // once. An interruption is only printed and processing continues.
                    pageLatch.await();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (errorOccurred) {
                    return;
                }
                if (finishedUrl.equalsIgnoreCase(ABOUT_BLANK)) {
                    //ignore
                    return;
                }
                if (!pageLoaded) {
                    //first finished load: push the pending card id to the page
                    pageLoaded = true;
                    // setCurrentCardId is called again because its first attempt does nothing
                    // while pageLoaded is false.
                    setCurrentCardId(currentCardId);
                }
                if (navigationListener != null) {
                    navigationListener.onPageFinished();
                }

                if (pendingHistoryClear) {
                    pendingHistoryClear = false;
                    // Clearing here, after the new page is committed, leaves that page as the only
                    // history entry.
                    clearHistory();
                }
                //only show page now to have the page just appear and not first show a white page
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Shown 500 ms after the finish so the user does not see a white page
                        // first.
                        setVisibility(VISIBLE);
                    }
                }, 500);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Each new load starts with a zero-count latch and no error, so a failure on an
                // earlier page cannot block or suppress this one.
                pageLatch = new CountDownLatch(0);
                errorOccurred = false;
                if (navigationListener != null) {
                    navigationListener.onPageStarted();
                }

                try {
                    // mailto links open a mail app and tel links open the dialer with the number
                    // filled in; ACTION_DIAL does not place the call. If no app handles the
                    // intent, the error is logged.
                    if (url.startsWith("mailto:")) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        Uri data = Uri.parse(url);
                        intent.setData(data);
                        getContext().startActivity(intent);
                    } else if (url.startsWith("tel:")) {
                        Intent intent = new Intent(Intent.ACTION_DIAL);
                        intent.setData(Uri.parse(url));
                        getContext().startActivity(intent);
                    }
                } catch (ActivityNotFoundException e) {
                    Timber.e(e);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // URLs ending in .pdf are sent to an external document viewer, with the original
                // URL encoded as a query parameter; returning true tells WebView this load was
                // handled here.
                if (url.endsWith(".pdf")) {
                    view.loadUrl("https://drive.google.com/viewerng/viewer?embedded=true&url=" + Uri.encode(url));
                    return true;
                } else {
                    return super.shouldOverrideUrlLoading(view, url);
                }
            }

            @Deprecated
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // This callback swaps in a one-count latch so a concurrent onPageFinished waits
                // until errorOccurred is settled, then counts it down at the end.
                pageLatch = new CountDownLatch(1);
                // From Android M on, errors are handled by the request-based overload below, and
                // this callback only touches the latch.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    //using new method instead
                } else {
                    errorOccurred = true;
                    if(errorCode == WebViewClient.ERROR_UNSUPPORTED_SCHEME){
                        // the unsupported scheme error is handled after a short delay
                        new Handler().postDelayed(new UnsupportedSchemeRunnable(BCWidgetWebViewPWA.this), 100);

                    }else if (navigationListener != null) {
                        navigationListener.onError(errorCode);
                    }
                }
                pageLatch.countDown();
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Swaps in a one-count latch like the legacy callback and releases it at the end,
                // after errorOccurred has been decided.
                pageLatch = new CountDownLatch(1);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    String pageUrl = view.getUrl();
                    if (pageUrl != null) {
                        pageUrl = view.getUrl().split("\\?")[0];
                    }
                    String requestUrl = null;
                    if (request.getUrl() != null) {
                        requestUrl = request.getUrl().toString().split("\\?")[0];
                    }
                    // Only errors for the main page count: the current URL must be blank or match
                    // the failed request without its query, so /shop and /shop?x=1 match while a
                    // failed /logo.png is ignored and errorOccurred stays false.
                    if (pageUrl != null && (pageUrl.equalsIgnoreCase(ABOUT_BLANK) || pageUrl.equals(requestUrl))) {
                        //ignore on other url
                        errorOccurred = true;
                        if (error.getErrorCode() == WebViewClient.ERROR_UNSUPPORTED_SCHEME) {
                            // the unsupported scheme error is handled after a short delay
                            new Handler().postDelayed(new UnsupportedSchemeRunnable(BCWidgetWebViewPWA.this), 100);

                        } else if (navigationListener != null) {
                            navigationListener.onError(error.getErrorCode());
                        }
                    }
                }
                pageLatch.countDown();
            }

        });
    }

    @Override
    public boolean startNestedScroll(int axes) {
        return nestedScrollHelper.startNestedScroll(axes);
    }

    @Override
    public void stopNestedScroll() {
        nestedScrollHelper.stopNestedScroll();
    }

    private void initialize() {
        // Clears load state and builds the helper before enabling nested scrolling, because
        // setNestedScrollingEnabled delegates to the helper and would fail without it.
        pageLoaded = false;
        currentCardId = null;
        nestedScrollHelper = new NestedScrollingChildHelper(this);
        setNestedScrollingEnabled(true);

    }

    /**
     * Callbacks the host provides. The SOUND_ constants name the values defined for onPlaySound.
     * The bridge posts its calls to the view's message queue, so the listener runs on the UI
     * thread and not on the thread that runs JavaScript interface calls.
     */
    public interface BCWebViewNavigationPWA {
        String SOUND_YES = "YES";
        String SOUND_NO = "NO";
        String SOUND_NOTIFICATION = "NOTIFICATION";

        void onPageStarted();

        void onPageFinished();

        void onError(int errorCode);

        void onOpenScanner();

        void onLoadInternal(String uri);

        void onStartOnboarding();

        void onCloseMiniApp();

        void onMinimizeWebview();

        void onFocused();

        void onRefreshed();

        void onVibrate();

        void onPlaySound(String soundType);

        void onRequestLoyaltyId();

        void onRequestLocationPermission();

        void onShareString(String text);

        void onOpenOverlayWebView(String url, String title, float heightInPercent, String options);

        void onInitiatePayment(String data, boolean immediately);

        /**
         * Called on the UI thread; its answer is stored in canPay before CanPayRunnable is
         * scheduled.
         */
        boolean onCanPay();
    }

    /**
     * Each method runs on the WebView's JavaScript thread, checks for a listener and posts the
     * real work to the UI thread; without a listener the call is dropped. Only
     * native_bc_open_external works without a listener.
     */
    private class JavascriptBridge {
        @JavascriptInterface
        public void native_bc_app_focus() {
            // Focus is forwarded only while the sheet is expanded or collapsed, and the state is
            // read on the JavaScript thread before posting.
            if (navigationListener != null && (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED || bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED)) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        navigationListener.onFocused();
                    }
                });
            }
        }

        @JavascriptInterface
        public void native_bc_ask_geo() {

            if (navigationListener != null) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        navigationListener.onRequestLocationPermission();
                    }
                });
            }
        }

        @JavascriptInterface
        public void native_bc_ask_loyalty() {

            if (navigationListener != null) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        navigationListener.onRequestLoyaltyId();
                    }
                });
            }
        }

        @JavascriptInterface
        public void native_bc_can_pay() {
            if (navigationListener != null) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        canPay = navigationListener.onCanPay();
                        // canPay is set first, then CanPayRunnable gets this view after 200 ms.
                        postDelayed(new CanPayRunnable(BCWidgetWebViewPWA.this), 200);
                    }
                });
            }
        }

        @JavascriptInterface
        public void native_bc_close_miniapp() {
            if (navigationListener != null) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        navigationListener.onCloseMiniApp();
                    }
                });
            }
        }

        @JavascriptInterface
        public void native_bc_initiate_payment(final String data) {
            if (navigationListener != null) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        // Payments started from the page are always passed with immediately set to
                        // false.
                        navigationListener.onInitiatePayment(data, false);
                    }
                });
            }
        }

        @JavascriptInterface
        public void native_bc_minimize_webview() {
            // Minimizing is forwarded only while the sheet is fully expanded.
            if (navigationListener != null && bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        navigationListener.onMinimizeWebview();
                    }
                });
            }
        }

        @JavascriptInterface
        public void native_bc_open_external(final String uri) {
            // Opens the URI with any app that can view it; if none resolves, or parsing or
            // starting throws, the error is only logged.
            post(new Runnable() {
                @Override
                public void run() {
                    try {
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
                        if (browserIntent.resolveActivity(getContext().getPackageManager()) != null) {
                            getContext().startActivity(browserIntent);
                        } else {
                            Timber.e("No app found - intent can't be handled");
                        }
                    } catch (Exception e) {
                        Timber.e(e);
                    }
                }
            });
        }

        @JavascriptInterface
        public void native_bc_open_internal(final String uri) {
            if (navigationListener != null) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        // The URI is passed on unchanged for the host to load inside the app.
                        navigationListener.onLoadInternal(uri);
                    }
                });
            }
        }

        @JavascriptInterface
        public void native_bc_open_webview_overlay_with_url(final String json) {
            if (navigationListener != null) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject overlay = new JSONObject(json);
                            // url is required; a missing url or invalid JSON throws, and the whole
                            // request is dropped by the outer catch.
                            String url = overlay.getString("url");
                            String title = null;
                            if (overlay.has("title")) {
                                title = overlay.getString("title");
                            }
                            String options = null;
                            if (overlay.has("options")) {
                                options = overlay.getString("options");
                            }
                            // Defaults to 100 when heightInPercent is missing or not a number;
                            // getString accepts either 60 or "60", and both give 60.0.
                            float heightInPercent = 100;
                            try {
                                heightInPercent = Float.parseFloat(overlay.getString("heightInPercent"));
                            } catch (Exception e) {
                            }

                            navigationListener.onOpenOverlayWebView(url, title, heightInPercent, options);
                        } catch (Exception e) {
                            // ignore incorrect json
                        }
                    }
                });
            }
        }

        @JavascriptInterface
        public void native_bc_play_sound(final String type) {
            if (navigationListener != null) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        // The type is passed on unchecked; the interface defines YES, NO and
                        // NOTIFICATION as its values.
                        navigationListener.onPlaySound(type);
                    }
                });
            }
        }

        @JavascriptInterface
        public void native_bc_refresh_history() {
            if (navigationListener != null) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        // Tells the listener the page has refreshed its history.
                        navigationListener.onRefreshed();
                    }
                });
            }
        }

        @JavascriptInterface
        public void native_bc_scan_code() {
            if (navigationListener != null) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        // Asks the host to open its code scanner.
                        navigationListener.onOpenScanner();
                    }
                });
            }
        }

        @JavascriptInterface
        public void native_bc_share_string(final String text) {
            if (navigationListener != null) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        // The text is passed on unchanged to the host's share handling.
                        navigationListener.onShareString(text);
                    }
                });
            }
        }

        @JavascriptInterface
        public void native_bc_start_onboarding() {
            if (navigationListener != null) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        // Asks the host to start onboarding.
                        navigationListener.onStartOnboarding();
                    }
                });
            }
        }

        @JavascriptInterface
        public void native_bc_vibrate() {
            if (navigationListener != null) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        // Asks the host to vibrate the device.
                        navigationListener.onVibrate();
                    }
                });
            }
        }
    }
}
