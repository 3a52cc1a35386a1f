/*
 * Application subclass that starts Crashlytics through Fabric and initializes PreferencesHelper
 * when created. It forwards the low-memory and trim-memory callbacks to Glide so that Glide's
 * memory cache shrinks.
 */
package co.belvirex.base

import android.app.Application

import co.belvirex.base.utils.helpers.PreferencesHelper

import com.bumptech.glide.Glide
import com.crashlytics.android.Crashlytics

import io.fabric.sdk.android.Fabric

class BelvirexBaseApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        Fabric.with(this, Crashlytics())

        setupPreferencesHelper()
    }

    override fun onLowMemory() {
        super.onLowMemory()
        Glide.get(this).clearMemory()
    }

    override fun onTrimMemory(level: Int) {
        super.onTrimMemory(level)
        // Glide trims according to the same level the system reported.
        Glide.get(this).trimMemory(level)
    }

    private fun setupPreferencesHelper() {
        PreferencesHelper.initPreference(this)
    }
}
