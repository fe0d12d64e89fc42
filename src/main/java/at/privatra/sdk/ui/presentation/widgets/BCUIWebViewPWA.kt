/*
 * Hosts a progressive web app in an Android WebView and reports its page lifecycle to a
 * host-supplied BCUIWebViewPWACallback. Each of the three constructors applies the same settings,
 * registers a JavaScript bridge under the name privatra, and installs a chrome client and a view
 * client. The view starts invisible and is shown only after a page finishes without error.
 * Navigation goes through shouldOverrideUrlLoading, which turns custom schemes into callback
 * events or external intents and lets only https pages load in place. The fields loadError,
 * clearOnLoad and loadLatch are shared between the error, start and finish callbacks, and
 * trustedHost, set by load, gates every bridge call.
 */
package at.privatra.sdk.ui.presentation.widgets

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Message
import android.util.AttributeSet
import android.view.View
import android.webkit.ConsoleMessage
import android.webkit.CookieManager
import android.webkit.GeolocationPermissions
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

import at.privatra.sdk.core.network.BCNetworkUtil
import at.privatra.sdk.token.BCTokenException
import at.privatra.sdk.token.BCTokenManager
import at.privatra.sdk.ui.BCUtilDeviceInfo
import at.privatra.sdk.ui.presentation.viewservices.BCUILocationService
import at.privatra.sdk.ui.presentation.viewservices.permission.BCUIPermissionResultHandler

import java.util.concurrent.CountDownLatch

import timber.log.Timber

/**
 * Wrapper class for our PWA-WebView
 *
 */
class BCUIWebViewPWA : WebView {

    companion object

    /**
     * Backing field for webViewPWAListener. It is null until a host assigns one, and every call
     * site uses ?., so events are dropped while it is null.
     */
    private var callback: BCUIWebViewPWACallback? = null
    /**
     * Public access to the callback. Assigning it also rebuilds the user agent, because the
     * constructors build it while the listener is still null and so pass no app scheme.
     */
    var webViewPWAListener: BCUIWebViewPWACallback?
        get() {
            return callback
        }
        set(value) {
            callback = value
            // Assigning null to clear the listener rebuilds the user agent without an app scheme.
            settings.userAgentString = BCUtilDeviceInfo.getDeviceInfo(context, value?.appScheme())
        }

    /**
     * Set by handleLoadError and cleared in onPageStarted. While it is true, onPageFinished hides
     * the loading indicator but neither reveals the view nor calls onRefreshed.
     */
    internal var loadError: Boolean = false
    /**
     * Set by the runnable posted in load. The next error-free onPageFinished clears history once
     * and resets the flag, so back navigation cannot return to pages shown before that load.
     */
    internal var clearOnLoad: Boolean = false
    /**
     * onPageFinished waits on this latch before reading loadError. onPageStarted replaces it with
     * an open latch (count 0), and each onReceivedError swaps in a count-1 latch that it counts
     * down before returning.
     */
    internal var loadLatch: CountDownLatch = CountDownLatch(0)
    /** The host of the page [load] was given; only its pages reach the bridge. */
    private var trustedHost: String? = null
    /**
     * The object page scripts reach as window.privatra; each of its methods acts only through
     * postTrusted.
     */
    private val jsBridge: JsBridge
    /**
     * Programmatic constructor. The view stays invisible until onPageFinished reveals it after an
     * error-free load.
     */
    constructor(context: Context) : super(context) {
        visibility = View.INVISIBLE
        // Web contents debugging is switched on only for the STAGING environment, and
        // setWebContentsDebuggingEnabled is process-wide. A BCTokenException from the token
        // manager is ignored, leaving the setting unchanged.
        try {
            val env = BCTokenManager.Instance.get().getEnvironment()
            if (env == BCTokenManager.Environment.STAGING) {
                WebView.setWebContentsDebuggingEnabled(true)
            }
        } catch (ex: BCTokenException) {
        }
        // Cookie acceptance is set on the global CookieManager, so it applies to every WebView in
        // the process, not only this one.
        CookieManager.getInstance().setAcceptCookie(true)
        settings.javaScriptEnabled = true
        // With multiple-window support, window.open and target=_blank requests reach
        // onCreateWindow below.
        settings.setSupportMultipleWindows(true)
        settings.domStorageEnabled = true
        settings.databaseEnabled = true
        settings.javaScriptCanOpenWindowsAutomatically = true
        settings.setGeolocationEnabled(true)
        // The cache mode is chosen here from the network state at construction time. No other code
        // in this class calls updateCacheMode, so later loads keep this mode.
        updateCacheMode()
        jsBridge = JsBridge()
        addJavascriptInterface(jsBridge, "privatra")
        // callback is still null during construction, so no app scheme is supplied here; the
        // webViewPWAListener setter supplies it later.
        settings.userAgentString = BCUtilDeviceInfo.getDeviceInfo(context,callback?.appScheme())
        webChromeClient = object : WebChromeClient() {

            // Instead of creating a child window, it asks for the focused node's href via
            // requestFocusNodeHref, which fills the message's data bundle under the key url, and
            // then loads that URL in this same view. Returning false when no URL is found tells
            // WebView that no window was created.
            override fun onCreateWindow(view: WebView?, isDialog: Boolean, isUserGesture: Boolean, resultMsg: Message?): Boolean {
                val href = view?.handler?.obtainMessage()
                view?.requestFocusNodeHref(href)
                val url = href?.data?.getString("url")

                return if (url != null) {
                    this@BCUIWebViewPWA.loadUrl(url)
                    true
                } else {
                    false
                }

            }

            // Location for a page is granted only when device location services are on and the
            // host's permission request reports granted; every other path denies. The third
            // argument false means WebView does not remember the decision, so later requests from
            // the same origin prompt again.
            override fun onGeolocationPermissionsShowPrompt(origin: String?, callback: GeolocationPermissions.Callback?) {
                val locationService = BCUILocationService()
                if (locationService.isLocationServiceEnabled(this@BCUIWebViewPWA.context)) {
                    locationService.isLocationPermissionDeclared(this@BCUIWebViewPWA.context)
                    // With no listener set, nothing is invoked on the WebView callback on this
                    // path.
                    webViewPWAListener?.requestLocationPermission(object : BCUIPermissionResultHandler {
                        override fun granted() {
                            callback?.invoke(origin, true, false)
                        }

                        override fun denied() {
                            callback?.invoke(origin, false, false)
                        }

                        override fun notGranted() {
                            callback?.invoke(origin, false, false)
                        }
                    })
                } else {
                    callback?.invoke(origin, false, false)
                }
            }

            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                super.onProgressChanged(view, newProgress)
                webViewPWAListener?.onLoadingProgressChanged(newProgress)
            }

            // Returning true marks each console message as handled, so WebView's default logging
            // of page console output does not happen.
            override fun onConsoleMessage(consoleMessage: ConsoleMessage?): Boolean {
                return true
            }
        }
        this.webViewClient = object : WebViewClient() {

            // Finish events are acted on only for the page the view is showing. Both URLs are cut
            // at the first ?, so host/app?x=1 compares as host/app. The event is ignored unless it
            // matches the view's current URL and that URL is not about:blank, which also skips the
            // blank page loadHome shows first.
            override fun onPageFinished(view: WebView?, url: String?) {

                super.onPageFinished(view, url)
                val loadedUrl = view?.url?.split("?")?.get(0)
                val finishedUrl = url?.split("?")?.get(0)

                if (loadedUrl != null && !loadedUrl.equals("about:blank",ignoreCase = true) && loadedUrl == finishedUrl) {
                    try {
                        // Returns at once when the latch count is zero, which onPageStarted sets
                        // and every onReceivedError restores by counting down before it returns.
                        // An interruption is only printed, and the method carries on.
                        loadLatch.await()
                    } catch (e: InterruptedException) {
                        e.printStackTrace()
                    }

                    // The loading indicator is hidden for every matching finish, including failed
                    // loads; the steps below run only for error-free ones.
                    webViewPWAListener?.showLoading(false)

                    if (!loadError && !"about:blank".equals(url, true)) {
                        // History is cleared after the new page has finished, so that page's entry
                        // remains and every earlier entry is dropped.
                        if(clearOnLoad) {
                            clearOnLoad = false
                            clearHistory()
                        }
                        webViewPWAListener?.onRefreshed()

                        // The view is revealed 200 ms after the finish. Nothing in this class sets
                        // it back to invisible afterwards.
                        postDelayed({
                            this@BCUIWebViewPWA.visibility = View.VISIBLE
                        }, 200)

                    }
                }
            }

            // Each new load starts clean: the latch is opened and loadError is reset, so an error
            // from the previous page does not keep this one hidden. mailto: and tel: URLs that
            // start loading are also handed to the mail or dial app through openSpecialLink, and
            // its result is not used.
            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                loadLatch = CountDownLatch(0)
                loadError = false
                webViewPWAListener?.showLoading(true)
                openSpecialLink(url)
            }

            // This is the pre-API-23 error path. It acts only below M because newer devices report
            // through the WebResourceRequest overload, and it records every error it receives
            // without checking which URL failed.
            @Deprecated("")
            override fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {
                loadLatch = CountDownLatch(1)
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    handleLoadError(errorCode)
                }
                loadLatch.countDown()
            }

            // The branch order sets priority. A null URL or a missing connection shows the network
            // error before any scheme is looked at, so even mailto: and tel: links fail while
            // offline. Returning true means this class handled the URL and the WebView does not
            // load it; only the https branch lets the WebView navigate.
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                if (url == null) {
                    webViewPWAListener?.showNetworkError()
                    return true
                } else if (!BCNetworkUtil.isNetworkConnected(this@BCUIWebViewPWA.context)) {
                    webViewPWAListener?.showNetworkError()
                    return true
                } else if (url.startsWith("privatra://closewebview")) {
                    webViewPWAListener?.finish()
                    return true
                } else if (url.startsWith("externalbrowser-allow-resume://")) {
                    webViewPWAListener?.allowResume(true)
                    val prefixLength = "externalbrowser-allow-resume://".length
                    val shippedUrl = url.substring(prefixLength, url.length)
                    val parsedUrl = "https://$shippedUrl"
                    loadExternal(parsedUrl)
                    return true
                } else if (url.startsWith("externalbrowser://")) {
                    webViewPWAListener?.allowResume(false)
                    val prefixLength = "externalbrowser://".length
                    val shippedUrl = url.substring(prefixLength, url.length)
                    val parsedUrl = "https://$shippedUrl"
                    loadExternal(parsedUrl)
                    return true
                } else if (url.startsWith("mailto:")) {
                    this@BCUIWebViewPWA.loadMailto(url)
                    return true
                } else if (url.startsWith("tel:")) {
                    loadTel(url)
                    return true
                } else if (url.startsWith("https") && !url.contains("play.google.com")) {
                    return super.shouldOverrideUrlLoading(view, url)
                } else if (url.startsWith("http") && !url.contains("play.google.com")) {
                    webViewPWAListener?.showHttpError()
                    return true
                } else {
                    loadExternal(url)
                    return true
                }
            }

            // On API 23 and above this overload receives errors for every request. A failure
            // counts only when the failed URL, without its query, equals the view's current URL,
            // or when the view is on about:blank. Errors for other requests leave loadError
            // unchanged.
            @TargetApi(Build.VERSION_CODES.M)
            override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
                loadLatch = CountDownLatch(1)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    val loadedUrl = view?.url?.split("?")?.get(0)
                    val failedUrl = request?.url?.toString()?.split("?")?.get(0)
                    if (loadedUrl != null && ("about:blank".equals(loadedUrl, true) || loadedUrl == failedUrl)) {
                        handleLoadError(error?.errorCode)
                    }
                }
                loadLatch.countDown()
            }

        }
    }

    /**
     * Inflation constructor for XML with attributes. It repeats the one-argument setup line for
     * line, so any change to settings or clients has to be made in all three constructors.
     */
    @SuppressLint("SetJavaScriptEnabled")
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        visibility = View.INVISIBLE
        try {
            val env = BCTokenManager.Instance.get().getEnvironment()
            if (env == BCTokenManager.Environment.STAGING) {
                WebView.setWebContentsDebuggingEnabled(true)
            }
        } catch (ex: BCTokenException) {
        }
        CookieManager.getInstance().setAcceptCookie(true)
        settings.javaScriptEnabled = true
        settings.setSupportMultipleWindows(true)
        settings.domStorageEnabled = true
        settings.databaseEnabled = true
        settings.javaScriptCanOpenWindowsAutomatically = true
        settings.setGeolocationEnabled(true)
        updateCacheMode()
        jsBridge = JsBridge()
        addJavascriptInterface(jsBridge, "privatra")
        settings.userAgentString = BCUtilDeviceInfo.getDeviceInfo(context,callback?.appScheme())
        webChromeClient = object : WebChromeClient() {

            override fun onCreateWindow(view: WebView?, isDialog: Boolean, isUserGesture: Boolean, resultMsg: Message?): Boolean {
                val href = view?.handler?.obtainMessage()
                view?.requestFocusNodeHref(href)
                val url = href?.data?.getString("url")

                return if (url != null) {
                    this@BCUIWebViewPWA.loadUrl(url)
                    true
                } else {
                    false
                }

            }

            override fun onGeolocationPermissionsShowPrompt(origin: String?, callback: GeolocationPermissions.Callback?) {
                val locationService = BCUILocationService()
                if (locationService.isLocationServiceEnabled(this@BCUIWebViewPWA.context)) {
                    locationService.isLocationPermissionDeclared(this@BCUIWebViewPWA.context)
                    webViewPWAListener?.requestLocationPermission(object : BCUIPermissionResultHandler {
                        override fun granted() {
                            callback?.invoke(origin, true, false)
                        }

                        override fun denied() {
                            callback?.invoke(origin, false, false)
                        }

                        override fun notGranted() {
                            callback?.invoke(origin, false, false)
                        }
                    })
                } else {
                    callback?.invoke(origin, false, false)
                }
            }

            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                super.onProgressChanged(view, newProgress)
                webViewPWAListener?.onLoadingProgressChanged(newProgress)
            }

            override fun onConsoleMessage(consoleMessage: ConsoleMessage?): Boolean {
                return true
            }
        }
        this.webViewClient = object : WebViewClient() {

            override fun onPageFinished(view: WebView?, url: String?) {

                super.onPageFinished(view, url)
                val loadedUrl = view?.url?.split("?")?.get(0)
                val finishedUrl = url?.split("?")?.get(0)

                if (loadedUrl != null && !loadedUrl.equals("about:blank", true) && loadedUrl == finishedUrl) {
                    try {
                        loadLatch.await()
                    } catch (e: InterruptedException) {
                        e.printStackTrace()
                    }

                    webViewPWAListener?.showLoading(false)

                    if (!loadError && !"about:blank".equals(url, true)) {
                        if(clearOnLoad) {
                            clearOnLoad = false
                            clearHistory()
                        }
                        webViewPWAListener?.onRefreshed()

                        postDelayed({
                            this@BCUIWebViewPWA.visibility = View.VISIBLE
                        }, 200)

                    }
                }
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                loadLatch = CountDownLatch(0)
                loadError = false
                webViewPWAListener?.showLoading(true)
                openSpecialLink(url)
            }

            @Deprecated("")
            override fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {
                loadLatch = CountDownLatch(1)
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    handleLoadError(errorCode)
                }
                loadLatch.countDown()
            }

            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                if (url == null) {
                    webViewPWAListener?.showNetworkError()
                    return true
                } else if (!BCNetworkUtil.isNetworkConnected(this@BCUIWebViewPWA.context)) {
                    webViewPWAListener?.showNetworkError()
                    return true
                } else if (url.startsWith("privatra://closewebview")) {
                    webViewPWAListener?.finish()
                    return true
                } else if (url.startsWith("externalbrowser-allow-resume://")) {
                    webViewPWAListener?.allowResume(true)
                    val prefixLength = "externalbrowser-allow-resume://".length
                    val shippedUrl = url.substring(prefixLength, url.length)
                    val parsedUrl = "https://$shippedUrl"
                    loadExternal(parsedUrl)
                    return true
                } else if (url.startsWith("externalbrowser://")) {
                    webViewPWAListener?.allowResume(false)
                    val prefixLength = "externalbrowser://".length
                    val shippedUrl = url.substring(prefixLength, url.length)
                    val parsedUrl = "https://$shippedUrl"
                    loadExternal(parsedUrl)
                    return true
                } else if (url.startsWith("mailto:")) {
                    this@BCUIWebViewPWA.loadMailto(url)
                    return true
                } else if (url.startsWith("tel:")) {
                    loadTel(url)
                    return true
                } else if (url.startsWith("https") && !url.contains("play.google.com")) {
                    return super.shouldOverrideUrlLoading(view, url)
                } else if (url.startsWith("http") && !url.contains("play.google.com")) {
                    webViewPWAListener?.showHttpError()
                    return true
                } else {
                    loadExternal(url)
                    return true
                }
            }

            @TargetApi(Build.VERSION_CODES.M)
            override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
                loadLatch = CountDownLatch(1)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    val loadedUrl = view?.url?.split("?")?.get(0)
                    val failedUrl = request?.url?.toString()?.split("?")?.get(0)
                    if (loadedUrl != null && ("about:blank".equals(loadedUrl, true) || loadedUrl == failedUrl)) {
                        handleLoadError(error?.errorCode)
                    }
                }
                loadLatch.countDown()
            }

        }
    }

    /**
     * Inflation constructor with a default style attribute, using the same setup as the other two
     * constructors.
     */
    @SuppressLint("SetJavaScriptEnabled")
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        visibility = View.INVISIBLE
        try {
            val env = BCTokenManager.Instance.get().getEnvironment()
            if (env == BCTokenManager.Environment.STAGING) {
                WebView.setWebContentsDebuggingEnabled(true)
            }
        } catch (ex: BCTokenException) {
        }
        CookieManager.getInstance().setAcceptCookie(true)
        settings.javaScriptEnabled = true
        settings.setSupportMultipleWindows(true)
        settings.domStorageEnabled = true
        settings.databaseEnabled = true
        settings.javaScriptCanOpenWindowsAutomatically = true
        settings.setGeolocationEnabled(true)
        updateCacheMode()
        jsBridge = JsBridge()
        addJavascriptInterface(jsBridge, "privatra")
        settings.userAgentString = BCUtilDeviceInfo.getDeviceInfo(context,callback?.appScheme())
        webChromeClient = object : WebChromeClient() {

            override fun onCreateWindow(view: WebView?, isDialog: Boolean, isUserGesture: Boolean, resultMsg: Message?): Boolean {
                val href = view?.handler?.obtainMessage()
                view?.requestFocusNodeHref(href)
                val url = href?.data?.getString("url")

                return if (url != null) {
                    this@BCUIWebViewPWA.loadUrl(url)
                    true
                } else {
                    false
                }

            }

            override fun onGeolocationPermissionsShowPrompt(origin: String?, callback: GeolocationPermissions.Callback?) {
                val locationService = BCUILocationService()
                if (locationService.isLocationServiceEnabled(this@BCUIWebViewPWA.context)) {
                    locationService.isLocationPermissionDeclared(this@BCUIWebViewPWA.context)
                    webViewPWAListener?.requestLocationPermission(object : BCUIPermissionResultHandler {
                        override fun granted() {
                            callback?.invoke(origin, true, false)
                        }

                        override fun denied() {
                            callback?.invoke(origin, false, false)
                        }

                        override fun notGranted() {
                            callback?.invoke(origin, false, false)
                        }
                    })
                } else {
                    callback?.invoke(origin, false, false)
                }
            }

            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                super.onProgressChanged(view, newProgress)
                webViewPWAListener?.onLoadingProgressChanged(newProgress)
            }

            override fun onConsoleMessage(consoleMessage: ConsoleMessage?): Boolean {
                return true
            }
        }
        this.webViewClient = object : WebViewClient() {

            override fun onPageFinished(view: WebView?, url: String?) {

                super.onPageFinished(view, url)
                val loadedUrl = view?.url?.split("?")?.get(0)
                val finishedUrl = url?.split("?")?.get(0)

                if (loadedUrl != null && !loadedUrl.equals("about:blank",ignoreCase = true) && loadedUrl == finishedUrl) {
                    try {
                        loadLatch.await()
                    } catch (e: InterruptedException) {
                        e.printStackTrace()
                    }

                    webViewPWAListener?.showLoading(false)

                    if (!loadError && !"about:blank".equals(url, true)) {
                        if(clearOnLoad) {
                            clearOnLoad = false
                            clearHistory()
                        }
                        webViewPWAListener?.onRefreshed()

                        postDelayed({
                            this@BCUIWebViewPWA.visibility = View.VISIBLE
                        }, 200)

                    }
                }
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                loadLatch = CountDownLatch(0)
                loadError = false
                webViewPWAListener?.showLoading(true)
                openSpecialLink(url)
            }

            @Deprecated("")
            override fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {
                loadLatch = CountDownLatch(1)
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    handleLoadError(errorCode)
                }
                loadLatch.countDown()
            }

            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                if (url == null) {
                    webViewPWAListener?.showNetworkError()
                    return true
                } else if (!BCNetworkUtil.isNetworkConnected(this@BCUIWebViewPWA.context)) {
                    webViewPWAListener?.showNetworkError()
                    return true
                } else if (url.startsWith("privatra://closewebview")) {
                    webViewPWAListener?.finish()
                    return true
                } else if (url.startsWith("externalbrowser-allow-resume://")) {
                    webViewPWAListener?.allowResume(true)
                    val prefixLength = "externalbrowser-allow-resume://".length
                    val shippedUrl = url.substring(prefixLength, url.length)
                    val parsedUrl = "https://$shippedUrl"
                    loadExternal(parsedUrl)
                    return true
                } else if (url.startsWith("externalbrowser://")) {
                    webViewPWAListener?.allowResume(false)
                    val prefixLength = "externalbrowser://".length
                    val shippedUrl = url.substring(prefixLength, url.length)
                    val parsedUrl = "https://$shippedUrl"
                    loadExternal(parsedUrl)
                    return true
                } else if (url.startsWith("mailto:")) {
                    this@BCUIWebViewPWA.loadMailto(url)
                    return true
                } else if (url.startsWith("tel:")) {
                    loadTel(url)
                    return true
                } else if (url.startsWith("https") && !url.contains("play.google.com")) {
                    return super.shouldOverrideUrlLoading(view, url)
                } else if (url.startsWith("http") && !url.contains("play.google.com")) {
                    webViewPWAListener?.showHttpError()
                    return true
                } else {
                    loadExternal(url)
                    return true
                }
            }

            @TargetApi(Build.VERSION_CODES.M)
            override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
                loadLatch = CountDownLatch(1)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    val loadedUrl = view?.url?.split("?")?.get(0)
                    val failedUrl = request?.url?.toString()?.split("?")?.get(0)
                    if (loadedUrl != null && ("about:blank".equals(loadedUrl, true) || loadedUrl == failedUrl)) {
                        handleLoadError(error?.errorCode)
                    }
                }
                loadLatch.countDown()
            }

        }
    }

    /**
     * LOAD_CACHE_ELSE_NETWORK serves cached resources even when stale and uses the network only on
     * a cache miss, so pages can open offline or on a poor connection. Otherwise normal HTTP cache
     * rules apply.
     */
    private fun updateCacheMode() {
        if (!BCNetworkUtil.isNetworkConnected(context) || BCNetworkUtil.isBadNetwork(context)) {
            settings.cacheMode = WebSettings.LOAD_CACHE_ELSE_NETWORK
        } else {
            settings.cacheMode = WebSettings.LOAD_DEFAULT
        }
    }

    /**
     * Marks the current load as failed, so onPageFinished keeps the view hidden. Only
     * ERROR_UNSUPPORTED_SCHEME schedules an ErrorRetryRunnable 100 ms later; a null code or any
     * other code just records the failure. Handler() binds to the looper of the calling thread.
     */
    private fun handleLoadError(code: Int?) {
        loadError = true
        if (code == WebViewClient.ERROR_UNSUPPORTED_SCHEME) {
            val handler = Handler()
            handler.postDelayed(ErrorRetryRunnable(this), 100)
        }
    }

    /**
     * Opens the URL in another app. When no activity resolves the intent, the failure is only
     * logged, and any exception thrown while building or starting the intent is logged rather than
     * rethrown.
     */
    private fun loadExternal(url: String) {
        try {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            if (intent.resolveActivity(context.packageManager) != null) {
                context.startActivity(intent)
            } else {
                Timber.e("No app found - intent can't be handled")
            }
        } catch (ex: Exception) {
            Timber.e(ex)
        }
    }

    /**
     * Unlike loadExternal, this method makes no resolveActivity check. A missing mail app surfaces
     * as ActivityNotFoundException and is only logged, while other exceptions propagate.
     */
    private fun loadMailto(url: String) {
        val mailIntent = Intent(Intent.ACTION_VIEW)
        mailIntent.data = Uri.parse(url)
        try {
            context.startActivity(mailIntent)
        } catch (ex: ActivityNotFoundException) {
            Timber.e(ex)
        }
    }

    /**
     * ACTION_DIAL opens the dialer with the number filled in but does not place the call, so no
     * call permission is needed.
     */
    private fun loadTel(url: String) {
        val phoneIntent = Intent(Intent.ACTION_DIAL)
        phoneIntent.data = Uri.parse(url)
        try {
            context.startActivity(phoneIntent)
        } catch (ex: ActivityNotFoundException) {
            Timber.e(ex)
        }
    }

    /**
     * interface class for callbacks
     */
    interface BCUIWebViewPWACallback {

        /**
         * Allow the SDK to decide if we allow resume or not
         */
        fun allowResume(isResumeAllowed: Boolean)

        /**
         * Called when a http error was triggered.
         */
        fun showHttpError()

        /**
         * Called when the network is not available
         */
        fun showNetworkError()

        /**
         * Get refreshed from the PWA
         */
        fun onRefreshed()

        fun finish()

        /**
         * Receives true from onPageStarted and false from every matching onPageFinished, whether
         * or not the load failed.
         */
        fun showLoading(isLoading: Boolean)

        /**
         * The host answers through one of granted, denied or notGranted on resultHandler; only
         * granted lets the page read location.
         */
        fun requestLocationPermission(resultHandler: BCUIPermissionResultHandler)

        /**
         * Receives WebView's progress values, from 0 to 100, as reported to onProgressChanged.
         */
        fun onLoadingProgressChanged(progress: Int)

        /**
         * Optional scheme folded into the user agent by BCUtilDeviceInfo. The default null applies
         * until a listener overrides it.
         */
        fun appScheme(): String? = null
    }

    fun load(url: String) {
        trustedHost = Uri.parse(url).host
        postDelayed({
            clearOnLoad = true
            this.loadUrl(url)
        }, 200)
    }

    /**
     * Shows about:blank first, then loads url after load's 200 ms delay. onPageFinished ignores
     * the blank page, and clearOnLoad drops the blank entry and older history once url finishes.
     */
    fun loadHome(url: String) {
        this.loadUrl("about:blank")
        load(url)
    }

    /**
     * Returns true when a back step was taken. It returns false when there is no back history,
     * leaving back handling to the caller.
     */
    fun navigateBack(): Boolean {
        return if (canGoBack()) {
            goBack()
            true
        } else {
            false
        }
    }

    /**
     * Called from onPageStarted for every started URL. It launches the mail or dial app for
     * mailto: and tel: and returns true. It returns false for null and every other URL, and also
     * when no app handles the intent.
     */
    internal fun openSpecialLink(url: String?): Boolean {
        if (url != null) {
            try {
                if (url.startsWith("mailto:")) {
                    val mailIntent = Intent(Intent.ACTION_VIEW)
                    mailIntent.data = Uri.parse(url)
                    context.startActivity(mailIntent)
                    return true
                } else if (url.startsWith("tel:")) {
                    val phoneIntent = Intent(Intent.ACTION_DIAL)
                    phoneIntent.data = Uri.parse(url)
                    context.startActivity(phoneIntent)
                    return true
                }
            } catch (ex: ActivityNotFoundException) {
                Timber.e(ex)
            }
        }
        return false
    }

    /**
     * @suppress
     */
    private inner class JsBridge {

        /** Runs [action] on the view's thread while the shown page is on the trusted host. */
        private fun postTrusted(action: () -> Unit) {
            // JavascriptInterface methods run on a WebView background thread, so the check and the
            // action are posted to the view's thread. Reading url there gives the page shown when
            // the runnable runs. If load was never called, trustedHost is null and nothing runs;
            // calls from a page on any other host are dropped without notice.
            this@BCUIWebViewPWA.post {
                if (trustedHost != null && Uri.parse(url ?: "").host == trustedHost) action()
            }
        }

        @JavascriptInterface
        fun native_bc_open_external(url: String) {
            postTrusted {
                this@BCUIWebViewPWA.webViewPWAListener?.allowResume(false)
                this@BCUIWebViewPWA.loadExternal(url)
            }
        }

        @JavascriptInterface
        fun native_bc_open_external_allow_resume(url: String) {
            postTrusted {
                this@BCUIWebViewPWA.webViewPWAListener?.allowResume(true)
                this@BCUIWebViewPWA.loadExternal(url)
            }
        }

        @JavascriptInterface
        fun native_bc_allow_resume_onboarding() {
            postTrusted {
                this@BCUIWebViewPWA.webViewPWAListener?.allowResume(true)
            }
        }

        @JavascriptInterface
        fun native_bc_deny_resume_onboarding() {
            postTrusted {
                this@BCUIWebViewPWA.webViewPWAListener?.allowResume(false)
            }
        }

        @JavascriptInterface
        fun native_bc_refresh_history() {
            postTrusted {
                this@BCUIWebViewPWA.webViewPWAListener?.onRefreshed()
            }
        }

        @JavascriptInterface
        fun native_bc_close_webview() {
            postTrusted {
                this@BCUIWebViewPWA.webViewPWAListener?.finish()
            }
        }

        @JavascriptInterface
        fun native_bc_card_menu_use_close() {
            postTrusted {
                clearHistory()
                this@BCUIWebViewPWA.webViewPWAListener?.onRefreshed()
            }
        }
    }

}
