/*
 * Declares the m-commerce session contract and lazily creates a single shared
 * BCUIMCommerceRepository on the first getInstance call. Later calls return that same object.
 */
package at.privatra.sdk.ui.business

import android.app.Activity
import android.net.Uri

import at.privatra.sdk.ui.BCMCommerceIntentData

interface BCUIIMCommerceRepository {

    val data: BCMCommerceIntentData
    val isMCommerceSession: Boolean

    fun initWithIntentData(intentDataUri: Uri)
    fun initWithIntentData(intentData: BCMCommerceIntentData)
    fun finishWithCancel(activity: Activity)
    fun finishMCommerceSession()

    companion object {
        private lateinit var repository: BCUIIMCommerceRepository
        fun getInstance(): BCUIIMCommerceRepository {
            if (!this::repository.isInitialized) {
                repository = BCUIMCommerceRepository()
            }
            return repository
        }
    }
}
