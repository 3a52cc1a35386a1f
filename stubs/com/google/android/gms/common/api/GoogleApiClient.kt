// Stand-in for Google Play Services' GoogleApiClient and Api (com.google.android.gms.common.api).
package com.google.android.gms.common.api

import android.content.Context

class Api<O>(val name: String)

class GoogleApiClient private constructor(val context: Context) {
    var isConnected = false
        private set

    /**
     * Connects at once in this stub; Play Services connects asynchronously.
     */
    fun connect() {
        isConnected = true
    }

    class Builder(private val context: Context) {
        fun <O> addApi(api: Api<O>, options: O) = this

        fun build() = GoogleApiClient(context)
    }
}
