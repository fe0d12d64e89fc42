package at.privatra.sdk.ui.example

import android.app.ActivityManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import at.privatra.sdk.standin.StandInData
import at.privatra.sdk.standin.StandInTill
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** Starts the example host under Robolectric as a device would, for the run and the tests. */
object ExampleHost {

    /**
     * Starts the host on the stand-in wallet of [data] (a data file on the test classpath: the
     * stand-in's own, or one of src/test/resources; null keeps the privatra.standin.data property
     * or, without it, the stand-in's own), opened with [link]. The
     * user has had the first-use hint unless [hint] asks to keep the app's hint state.
     */
    fun start(data: String? = "standin-backend.json", link: String? = null, hint: Boolean = false): ActivityController<ExampleHostActivity> {
        // URL.path is a file path only while the resource is a plain file. The !! throws if the
        // file is not on the test classpath.
        data?.let { System.setProperty(StandInData.PROPERTY, javaClass.getResource("/$it")!!.path) }
        StandInTill.reset()
        ExampleHostActivity.events.clear()
        ExampleHostActivity.confirmation = null
        val application = RuntimeEnvironment.getApplication()
        // The library's manifest names no app; the host app has a name.
        application.applicationInfo.nonLocalizedLabel = "Example host"
        // commit writes synchronously, so the flag is stored before the activity starts.
        if (!hint) application.getSharedPreferences("privatra_sdk_ui_hint", Context.MODE_PRIVATE).edit().putBoolean("hint_consumed", true).commit()
        // Robolectric reports no running task unless told; a device reports the host's activity.
        shadowOf(application.getSystemService(ActivityManager::class.java)).setTasks(listOf(
            ActivityManager.RunningTaskInfo().apply { topActivity = ComponentName(application, ExampleHostActivity::class.java) }))
        // Without a link the intent has no data, so the host's urlScheme is null.
        val intent = Intent(application, ExampleHostActivity::class.java).setData(link?.let { Uri.parse(it) })
        // setup() takes the activity through create, start and resume to visible. The idle then
        // runs the work that posted.
        return Robolectric.buildActivity(ExampleHostActivity::class.java, intent).setup().also { idle() }
    }

    /**
     * This runs only tasks already due, unlike a clock advance.
     */
    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** The texts of the shown text views, in drawing order. */
    fun texts(view: View): List<String> = when {
        // A hidden view contributes nothing, including its children.
        !view.isShown -> emptyList()
        // Blank texts are left out.
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
