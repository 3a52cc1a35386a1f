/*
 * Sends both levels to Android's Log. A null error message is logged as an empty string.
 */
package co.belvirex.base.utils

import android.util.Log

object Logger : LogInterface {
    override fun logError(tag: String, message: String?, throwable: Throwable?) {
        Log.e(tag, message.orEmpty(), throwable)
    }

    override fun logInfo(tag: String, message: String) {
        Log.i(tag, message)
    }
}
