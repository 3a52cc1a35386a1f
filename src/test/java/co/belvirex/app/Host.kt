package co.belvirex.app

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import co.belvirex.base.utils.BelvirexConfiguration
import co.belvirex.base.utils.ParseHelper
import co.belvirex.base.utils.dataSources.BlocksDataSource
import co.belvirex.base.utils.helpers.CartHelper
import co.belvirex.base.utils.helpers.RetrofitHelper
import com.parse.ParseReset
import okhttp3.HttpUrl
import okhttp3.OkHttpClient
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.io.FileOutputStream

/**
 * The host's part for tests and the start: points the outside services at the stand-ins on this
 * machine (stubs/server), grants what Android would, runs the main looper, saves screenshots.
 */
object Host {
    private const val STAND_INS = "http://localhost:4000"

    fun setUp() {
        System.setProperty("buy3.endpoint", "$STAND_INS/api/graphql")
        // https://<service host>/<path> -> http://localhost:4000/<service host>/<path>
        RetrofitHelper.httpClient = OkHttpClient.Builder().addInterceptor { chain ->
            val url = chain.request().url()
            val local = HttpUrl.parse("$STAND_INS/${url.host()}${url.encodedPath()}")!!
                .newBuilder().encodedQuery(url.encodedQuery()).build()
            chain.proceed(chain.request().newBuilder().url(local).build())
        }.build()
        shadowOf(RuntimeEnvironment.getApplication())
            .grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE)
    }

    fun tearDown() {
        ParseReset.reset()
        CartHelper.products = emptyList()
        CartHelper.checkout = null
        BelvirexConfiguration.app = null
        BelvirexConfiguration.processedBlocks = null
    }

    /** What the store start does before its first screen: Parse, the App configuration, the home blocks. */
    fun loadStore(objectId: String = "YOUR_APPLICATION_OBJECT_ID") {
        val app = RuntimeEnvironment.getApplication()
        ParseHelper.initializeParse(app, BuildConfig.PARSE_APPLICATION_ID, BuildConfig.PARSE_CLIENT_KEY, BuildConfig.PARSE_SERVER)
        var loaded = false
        ParseHelper.queryApplication(app, objectId, { loaded = true }, { e, _ -> throw e })
        waitUntil("the App configuration") { loaded }
        var blocks = false
        BlocksDataSource.fetchBlocks { blocks = true }
        waitUntil("the home blocks") { blocks }
    }

    /** Runs the main looper until [done] holds, or fails after [timeoutMs]. */
    fun waitUntil(what: String, timeoutMs: Long = 30000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            Thread.sleep(20)
        }
    }

    /** Runs the main looper for [ms] (images, animations, late answers). */
    fun settle(ms: Long) {
        val end = System.currentTimeMillis() + ms
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    /** Waits for the next activity that [from] starts. */
    fun nextStarted(from: Activity, timeoutMs: Long = 30000): Intent {
        var next: Intent? = null
        waitUntil("an activity started from ${from.javaClass.simpleName}", timeoutMs) {
            next = shadowOf(from).nextStartedActivity
            next != null
        }
        return next!!
    }

    fun screenshot(activity: Activity, name: String): File {
        val root = activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val out = File("target/screenshots/$name.png").absoluteFile
        out.parentFile.mkdirs()
        FileOutputStream(out).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return out
    }
}
