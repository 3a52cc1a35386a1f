/*
 * Error and info logging behind an interface, implemented by Logger.
 */
package co.belvirex.base.utils

interface LogInterface {
    fun logError(tag: String, message: String?, throwable: Throwable?)
    fun logInfo(tag: String, message: String)
}
