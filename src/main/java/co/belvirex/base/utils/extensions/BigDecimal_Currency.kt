package co.belvirex.base.utils.extensions

import java.math.BigDecimal
import java.text.NumberFormat
import java.util.Locale

// e.g. 1234.5 -> "$1,234.50"
val BigDecimal.asCurrency: String
    get() = NumberFormat.getCurrencyInstance(Locale.US).format(this)
