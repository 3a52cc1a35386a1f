package co.belvirex.app.favorite

import android.support.v7.widget.RecyclerView
import android.view.ViewGroup

import co.belvirex.app.R
import co.belvirex.base.utils.extensions.inflate

/**
 * The wish-list header: its whole view is the share button.
 */
class FavoriteHeader(parent: ViewGroup) : RecyclerView.ViewHolder(parent.inflate(R.layout.item_favorite_header))
