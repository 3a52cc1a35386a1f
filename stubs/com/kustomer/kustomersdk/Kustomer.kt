// Stand-in for the Kustomer Android SDK (com.kustomer.kustomersdk): keeps the key given and records showSupport calls.
package com.kustomer.kustomersdk

import android.app.Activity
import android.content.Context

object Kustomer {
    @JvmStatic var apiKey: String? = null
        private set

    // Activities showSupport was called from, in order.
    @JvmStatic val supportShownFrom = mutableListOf<Activity>()

    @JvmStatic
    fun init(context: Context, apiKey: String?) {
        this.apiKey = apiKey
    }

    @JvmStatic
    fun showSupport(activity: Activity) {
        supportShownFrom += activity
    }
}
