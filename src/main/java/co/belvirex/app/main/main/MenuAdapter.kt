/*
 * Shows the MenuEntry list given to setMenuEntries as side-menu rows. On each bind it reads color3
 * from BelvirexConfiguration, sets the title and the optional icon, and routes a tap on the row
 * back to the listener with that row's entry.
 */
package co.belvirex.app.main.main

import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup

import co.belvirex.app.R
import co.belvirex.app.main.utils.MenuEntry
import co.belvirex.app.main.utils.MenuEntryClickListener
import co.belvirex.app.main.utils.extensions.imageResource
import co.belvirex.base.utils.BelvirexConfiguration
import co.belvirex.base.utils.extensions.asColor
import co.belvirex.base.utils.extensions.gone
import co.belvirex.base.utils.extensions.inflate
import co.belvirex.base.utils.extensions.setColor
import co.belvirex.base.utils.extensions.visible

import kotlinx.android.synthetic.main.item_menu_entry.view.*

/**
 * Side-menu rows: icon and title, tinted with color3 when configured.
 */
class MenuAdapter(private val listener: MenuEntryClickListener) : RecyclerView.Adapter<MenuAdapter.EntryHolder>() {

    private var entries: List<MenuEntry> = emptyList()

    // Replaces the whole list and redraws every row, with no diffing.
    fun setMenuEntries(entries: List<MenuEntry>) {
        this.entries = entries
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = EntryHolder(parent.inflate(R.layout.item_menu_entry))

    override fun getItemCount() = entries.size

    override fun onBindViewHolder(holder: EntryHolder, position: Int) {
        val entry = entries[position]
        val color = BelvirexConfiguration.color3
        with(holder.itemView) {
            menuEntryTitle.text = entry.settingsMenu.title
            color?.asColor?.let { menuEntryTitle.setTextColor(it) }
            val icon = entry.settingsMenu.imageResource
            // An entry with no image resource hides the icon. The other branch calls visible() to
            // undo a gone() left by an earlier bind of this recycled holder.
            if (icon == null) {
                menuEntryIcon.gone()
            } else {
                menuEntryIcon.visible()
                menuEntryIcon.setImageResource(icon)
                // setColor is given the raw color3 string, not the converted color.
                color?.let { menuEntryIcon.setColor(it) }
            }
            // Set on every bind so the captured entry always matches the row's current position.
            setOnClickListener { listener.onEntryClicked(entry) }
        }
    }

    class EntryHolder(view: View) : RecyclerView.ViewHolder(view)
}
