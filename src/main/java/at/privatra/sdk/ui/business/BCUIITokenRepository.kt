/*
 * Declares the token-side queries the UI needs: the SDK config, the registration and unlock
 * status, and card menu items delivered through a callback. A single shared BCUITokenRepository is
 * created lazily on the first getInstance call.
 */
package at.privatra.sdk.ui.business

import at.privatra.sdk.token.BCCardMenu
import at.privatra.sdk.token.BCTokenManager
import at.privatra.sdk.token.BCUiSdkConfig

interface BCUIITokenRepository {

    val uiSdkConfig: BCUiSdkConfig?
    fun isSdkRegistered(): Boolean
    fun isUnlocked(): Boolean

    fun requestCardMenuItemsForCard(cardId: String?, callback: BCTokenManager.BCTokenResultCallback<BCCardMenu>)

    companion object {
        private lateinit var repository: BCUIITokenRepository

        fun getInstance(): BCUIITokenRepository {
            if (!this::repository.isInitialized) {
                repository = BCUITokenRepository()
            }
            return repository
        }
    }
}
