// Stand-in for Fabric (io.fabric.sdk.android): starts nothing; records that with() ran and the kits given.
package io.fabric.sdk.android

import android.content.Context

object Fabric {
    @JvmStatic var isInitialized = false
        private set
    @JvmStatic var kits: List<Any> = emptyList()
        private set

    @JvmStatic
    fun with(context: Context, vararg kits: Any): Fabric {
        isInitialized = true
        this.kits = kits.toList()
        return this
    }
}
