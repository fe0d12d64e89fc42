package at.privatra.sdk.ui.example

import android.graphics.Bitmap
import android.graphics.Canvas
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.time.Duration
import org.robolectric.Shadows.shadowOf
import android.os.Looper

/**
 * Runs the example host (see README): starts it on the stand-in wallet (-Dprivatra.standin.data
 * names another data file, -Dexample.link a launch link), lets the main looper run, prints the
 * texts on screen and writes the screen to target/example-host.png. The host prints its callbacks.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h820dp")
class ExampleHostRun {
    @Test
    fun run() {
        val activity = ExampleHost.start(null, System.getProperty("example.link")).get()
        // idleFor runs queued and delayed main-looper work for three simulated seconds, so the
        // screen is settled before its texts are read and it is drawn.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        val screen = activity.window.decorView
        ExampleHost.texts(screen).forEach { println("screen: $it") }
        val bitmap = Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)
        screen.draw(Canvas(bitmap))
        // The path is relative to the working directory, and outputStream throws if target/ does
        // not exist.
        File("target/example-host.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screen written to ${File("target/example-host.png").absolutePath}")
    }
}
