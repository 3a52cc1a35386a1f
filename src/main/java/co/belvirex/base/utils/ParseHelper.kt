package co.belvirex.base.utils

import android.content.Context
import android.util.Log

import co.belvirex.base.models.app.App
import co.belvirex.base.models.settings.Settings
import co.belvirex.base.utils.dataSources.ShopifyHelper

import com.google.gson.Gson
import com.parse.GetCallback
import com.parse.Parse
import com.parse.ParseException
import com.parse.ParseObject
import com.parse.ParseQuery

import okhttp3.HttpUrl

object ParseHelper : ParseInterface {

    private val gson = Gson()

    // Read from Parse itself, so a test that resets Parse is seen here too.
    private val isInitialized: Boolean
        get() = try {
            Parse.getApplicationContext() != null
        } catch (e: RuntimeException) {
            false
        }

    /**
     * Initialises once; later calls (retries) do nothing. Parse marks itself initialised before it
     * reads the server URL, so a bad URL is refused here, or Parse would stay broken.
     */
    override fun initializeParse(context: Context, applicationId: String, clientKey: String, server: String) {
        if (isInitialized) return
        if (HttpUrl.parse(server) == null) {
            Log.e("ParseHelper", "Invalid Parse server URL: $server")
            return
        }
        Parse.initialize(
            Parse.Configuration.Builder(context.applicationContext)
                .applicationId(applicationId)
                .clientKey(clientKey)
                .server(server)
                .build()
        )
    }

    /**
     * Loads the "App" object, fills BelvirexConfiguration and sets up the Storefront client before
     * success. Callbacks arrive on the main thread.
     */
    override fun queryApplication(
        context: Context,
        objectId: String,
        success: () -> Unit,
        failure: (Exception, Context) -> Unit
    ) {
        if (!isInitialized) {
            failure(IllegalStateException("Parse is not initialised"), context)
            return
        }
        ParseQuery.getQuery<ParseObject>("App").getInBackground(objectId, GetCallback<ParseObject> { app, e ->
            if (e != null || app == null) {
                failure(e ?: ParseException(ParseException.OBJECT_NOT_FOUND, "App not found"), context)
                return@GetCallback
            }
            val previousStore = BelvirexConfiguration.app?.shopifyStore
            BelvirexConfiguration.app = app.toApp()
            // Another store (admin preview of another app) needs a new client.
            if (previousStore != null && previousStore != app.getString("shopifyStore")) {
                ShopifyHelper.setupClient(context)
            } else {
                ShopifyHelper.checkForClient(context)
            }
            ShopifyHelper.fetchShop({ BelvirexConfiguration.shop = it }, {})
            success()
        })
    }

    private fun ParseObject.toApp() = App(
        objectId = objectId,
        title = getString("title"),
        appIcon = getString("appIcon"),
        shopifyStore = getString("shopifyStore"),
        shopifyApiKey = getString("shopifyApiKey"),
        googlePayEnabled = getBoolean("googlePayEnabled"),
        settings = getJSONObject("settings")?.let { gson.fromJson(it.toString(), Settings::class.java) }
    )
}
