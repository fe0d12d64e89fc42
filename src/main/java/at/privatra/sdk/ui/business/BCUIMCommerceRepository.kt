/*
 * Implements the m-commerce contract by passing every property and call to a BCMCommerceManager
 * built once when the repository is constructed. The repository keeps no state of its own, so
 * session data and status come entirely from that manager. Because the interface's getInstance
 * keeps a single repository, all callers share one manager.
 */
package at.privatra.sdk.ui.business

import android.app.Activity
import android.net.Uri

import at.privatra.sdk.ui.BCMCommerceIntentData
import at.privatra.sdk.ui.BCMCommerceManager

internal class BCUIMCommerceRepository(
) : BCUIIMCommerceRepository {

    /**
     * Created once per repository and never reassigned here, so one session's data lives in this
     * single manager.
     */
    private var mCommerceManager: BCMCommerceManager = BCMCommerceManager.Builder.create()

    override val data: BCMCommerceIntentData
        get() = mCommerceManager.data

    override val isMCommerceSession: Boolean
        get() = mCommerceManager.isMCommerceSession

    override fun initWithIntentData(intentDataUri: Uri) {
        mCommerceManager.initWithIntentData(intentDataUri)
    }

    override fun initWithIntentData(intentData: BCMCommerceIntentData) {
        mCommerceManager.initWithIntentData(intentData)
    }

    override fun finishWithCancel(activity: Activity) {
        mCommerceManager.finishWithCancel(activity)
    }

    override fun finishMCommerceSession() {
        mCommerceManager.finishMCommerceSession()
    }
}
