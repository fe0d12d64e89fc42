/*
 * Shows or hides a single progress fragment on top of the activity's content. The only record of
 * whether it is visible is whether a fragment with the fixed tag exists. Changes commit at once,
 * so the next tag lookup already sees them.
 */
package at.privatra.sdk.ui.presentation.viewservices.dialogs

import androidx.annotation.ColorRes
import androidx.fragment.app.FragmentActivity

import at.privatra.sdk.ui.R
import at.privatra.sdk.ui.presentation.views.dialogs.BCUIProgressDialog
import at.privatra.sdk.ui.presentation.viewservices.BCUIIProgressService

internal class BCUIProgressService(private val activity: FragmentActivity) : BCUIIProgressService {

    /**
     * The fixed color resource given to every progress dialog this service creates.
     */
    val primaryColorRes: Int
        @ColorRes
        get() {
            return R.color.blue_code_blue
        }

    private fun isProgressShowing(): Boolean {
        return activity.supportFragmentManager.findFragmentByTag(DIALOGSERVICE_DIALOG_PROGRESS_TAG) != null
    }

    override fun getProgressVisible(): Boolean {
        return isProgressShowing()
    }

    /**
     * Only a real change acts: true while shown and false while hidden both do nothing. Both
     * actions are skipped when the activity is destroyed or finishing.
     */
    override fun setProgressVisible(value: Boolean) {
        if (isProgressShowing() || !value) {
            if (isProgressShowing() && !value && !activity.isDestroyed && !activity.isFinishing) {
                val oldFragment =
                    activity.supportFragmentManager.findFragmentByTag(DIALOGSERVICE_DIALOG_PROGRESS_TAG)
                if (oldFragment != null) {
                    val transaction = activity.supportFragmentManager.beginTransaction()
                    transaction.remove(oldFragment)
                    // Removes the fragment at once, even after the activity has saved its state,
                    // so getProgressVisible returns false right away.
                    transaction.commitNowAllowingStateLoss()
                }
            }
        } else if (!activity.isDestroyed && !activity.isFinishing) {
            val dialog = BCUIProgressDialog.createInstance(primaryColorRes)
            val transaction = activity.supportFragmentManager.beginTransaction()
            transaction.add(android.R.id.content, dialog, DIALOGSERVICE_DIALOG_PROGRESS_TAG)
            transaction.commitNowAllowingStateLoss()
        }
    }

    companion object {
        private const val DIALOGSERVICE_DIALOG_PROGRESS_TAG = "privatra_sdk_ui_progress_dialog_fragment"
    }
}
