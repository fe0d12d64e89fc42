/*
 * Adapts the BCTokenManager singleton to BCUIITokenRepository. It reads registration state, lock
 * state and the UI SDK config from the manager on every access, and forwards card menu requests.
 */
package at.privatra.sdk.ui.business

import at.privatra.sdk.token.BCCardMenu
import at.privatra.sdk.token.BCSdkState
import at.privatra.sdk.token.BCTokenException
import at.privatra.sdk.token.BCTokenManager
import at.privatra.sdk.token.BCTokenManager.BCTokenResultCallback
import at.privatra.sdk.token.BCUiSdkConfig

class BCUITokenRepository : BCUIITokenRepository {
    private val tokenManager = BCTokenManager.Instance.get()

    /**
     * The getter queries the manager each time, so config changes made after construction are
     * visible.
     */
    override val uiSdkConfig: BCUiSdkConfig?
        get() = tokenManager.uiSdkConfig

    override fun isSdkRegistered(): Boolean {
        return tokenManager.state == BCSdkState.SDK_REGISTERED
    }

    override fun isUnlocked(): Boolean {
        return tokenManager.isUnlocked
    }

    override fun requestCardMenuItemsForCard(
        cardId: String?,
        callback: BCTokenResultCallback<BCCardMenu>
    ) {
        // The caller's onError receives failures whether the manager reports them through the
        // callback or throws BCTokenException synchronously.
        try {
            tokenManager.requestCardMenuItemsForCard(
                cardId,
                object : BCTokenResultCallback<BCCardMenu> {
                    override fun onError(error: BCTokenException) {
                        callback.onError(error)
                    }

                    override fun onResult(result: BCCardMenu?) {
                        callback.onResult(result)
                    }
                }
            )
        } catch (e: BCTokenException) {
            callback.onError(e)
        }
    }
}
