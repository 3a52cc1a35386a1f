package co.belvirex.base.utils.extensions

import org.joda.time.DateTime
import org.joda.time.format.ISODateTimeFormat

// ISO 8601, as UserToken.isExpired reads it back.
fun DateTime.getAsString(): String = ISODateTimeFormat.dateTime().print(this)
