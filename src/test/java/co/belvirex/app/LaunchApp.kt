package co.belvirex.app

import android.app.Activity
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode

/**
 * The program's start under Robolectric, the host here: launches the manifest's launcher activity
 * and, as Android would, each screen it opens next, saving a screenshot of each under
 * target/screenshots. Run by `bash app.sh start` (store app) or `bash app.sh start preview`.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class LaunchApp {
    @Before fun setUp() = Host.setUp()
    @After fun tearDown() = Host.tearDown()

    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        var intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        for (screen in 1..3) {
            val type = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
            val activity = Robolectric.buildActivity(type, intent).setup().get()
            Host.settle(2000)
            println("Screen $screen: ${type.name}, screenshot ${Host.screenshot(activity, "$screen-${type.simpleName}")}")
            intent = try { Host.nextStarted(activity, 60000) } catch (e: IllegalStateException) { return }
        }
    }
}
