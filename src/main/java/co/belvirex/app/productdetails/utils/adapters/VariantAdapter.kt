/*
 * Spinner adapter over the variant titles, kept in list order so the selected position is the
 * index of the matching variant. A null title shows as empty.
 */
package co.belvirex.app.productdetails.utils.adapters

import android.content.Context
import android.widget.ArrayAdapter

import com.shopify.buy3.Storefront

/**
 * Spinner of a product's variants, showing each variant's title.
 */
class VariantAdapter(variants: List<Storefront.ProductVariant>, context: Context) :
    ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, variants.map { it.title.orEmpty() }) {

    init {
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
    }
}
