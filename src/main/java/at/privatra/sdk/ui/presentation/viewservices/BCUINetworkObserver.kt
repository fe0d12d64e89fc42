/*
 * Holds an application context and passes it to BCNetworkUtil for network checks, so callers need
 * no context of their own.
 */
package at.privatra.sdk.ui.presentation.viewservices

import android.content.Context
import at.privatra.sdk.core.network.BCNetworkUtil

class BCUINetworkObserver(private val appContext: Context) {

    fun getContext(): Context = appContext

    fun isBadNetwork(): Boolean = BCNetworkUtil.isBadNetwork(appContext)

    fun isNetworkConnected(): Boolean = BCNetworkUtil.isNetworkConnected(appContext)
}
