/*
 * A gift card code with its value. Either one may be null.
 */
package co.belvirex.base.models.cart

import java.math.BigDecimal

class GiftCard(val code: String? = null, val value: BigDecimal? = null)
