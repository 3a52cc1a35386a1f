/*
 * Parse setup and App loading, implemented by ParseHelper, whose queryApplication calls either
 * success or failure.
 */
package co.belvirex.base.utils

import android.content.Context

interface ParseInterface {
    fun initializeParse(context: Context, applicationId: String, clientKey: String, server: String)
    fun queryApplication(
        context: Context,
        objectId: String,
        success: () -> Unit,
        failure: (Exception, Context) -> Unit
    )
}
