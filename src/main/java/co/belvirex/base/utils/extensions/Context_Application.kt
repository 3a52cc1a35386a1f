/*
 * Gives the app's display name: it uses the label resource when one exists and the plain label
 * otherwise.
 */
package co.belvirex.base.utils.extensions

import android.content.Context

val Context.applicationName: String
    get() = if (labelRes == 0) applicationInfo.nonLocalizedLabel.toString() else getString(labelRes)

val Context.labelRes: Int get() = applicationInfo.labelRes
