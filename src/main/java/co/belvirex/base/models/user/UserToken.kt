package co.belvirex.base.models.user

import org.joda.time.DateTime

/**
 * expiresAt is written by DateTime.getAsString (ISO 8601).
 */
class UserToken(val token: String, val expiresAt: String)

/**
 * A missing token, or one whose date does not parse, counts as expired.
 */
fun UserToken?.isExpired(): Boolean {
    if (this == null) return true
    return try {
        !DateTime.parse(expiresAt).isAfterNow
    } catch (e: IllegalArgumentException) {
        true
    }
}
