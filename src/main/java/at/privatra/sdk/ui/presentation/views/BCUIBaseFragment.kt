/*
 * Gives fragments two helpers: one checks whether the hosting activity is still in the foreground,
 * and one looks up the app's display name from its application info.
 */
package at.privatra.sdk.ui.presentation.views

import android.app.ActivityManager
import android.content.Context
import androidx.fragment.app.Fragment
import at.privatra.sdk.token.libraries.com.sjl.util.Lib__Foreground

abstract class BCUIBaseFragment : Fragment() {
    fun isActivityActive(): Boolean {
        try {
            val foreground = Lib__Foreground.get()
            // If the app is reported to be in the background, the check ends early with false. An
            // IllegalStateException thrown here is ignored, so the running-task check below still
            // decides.
            if (foreground?.isBackground() == true) {
                return false
            }
        } catch (exception: IllegalStateException) {
        }

        try {
            val running = ArrayList<String>()
            if (activity != null) {
                val tasks =
                    (activity?.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).getRunningTasks(
                        Integer.MAX_VALUE
                    )
                // Each task's top activity class name is inserted at index 0, which reverses the
                // list. Only whether a name is in the list matters for the result.
                for (i in tasks.indices) {
                    running.add(
                        0,
                        tasks[i].topActivity!!.className
                    ) // add in descending stack order
                }
                // This is true only if this activity's class is the top activity of some running
                // task. For example, if another activity sits on top of it in every task, the
                // result is false.
                return running.contains(activity?.javaClass?.getName())
            }
            // activity is not active already
            return false
        } catch (exception: IllegalStateException) {
        }

        return false


    }

    fun getApplicationName(context: Context): String {
        val applicationInfo =
            context.applicationInfo

        val stringId = applicationInfo.labelRes

        // A labelRes of 0 means the label has no string resource, so the raw nonLocalizedLabel is
        // used. Otherwise the resource is resolved for the current locale.
        return if (stringId == 0) applicationInfo.nonLocalizedLabel.toString() else context.getString(
            stringId
        )
    }
}
