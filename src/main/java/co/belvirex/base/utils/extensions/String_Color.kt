package co.belvirex.base.utils.extensions

import android.graphics.Color

// A colour string such as "#RRGGBB" as a colour int; null when it does not parse.
val String.asColor: Int?
    get() = try {
        Color.parseColor(this)
    } catch (e: IllegalArgumentException) {
        null
    }
