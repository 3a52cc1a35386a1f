/*
 * Renders the home screen from settings blocks. getItemViewType maps each block's type string
 * through DashboardBlockType, onCreateViewHolder inflates the matching layout, and
 * onBindViewHolder fills it from the block and its Storefront collections. Slider, collection and
 * grid rows get nested adapters, made anew on each bind, that share the outer Glide manager and
 * click listener. Every tap, whether on a collection, product, web page or search bar, goes to the
 * ItemsClickListener. Only setItems replaces the list.
 */
package co.belvirex.app.main.dashboard

import android.net.Uri
import android.support.v7.widget.PagerSnapHelper
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup

import co.belvirex.app.R
import co.belvirex.base.models.settings.SettingsBlock
import co.belvirex.base.utils.adapters.FeaturedProductsGridItemViewHolder
import co.belvirex.base.utils.extensions.firstImage
import co.belvirex.base.utils.extensions.getProductsItems
import co.belvirex.base.utils.extensions.gone
import co.belvirex.base.utils.extensions.inflate
import co.belvirex.base.utils.extensions.setUrlWithOwner
import co.belvirex.base.utils.extensions.setWidthAsHalf
import co.belvirex.base.utils.extensions.visible
import co.belvirex.base.utils.helpers.DashboardBlockType
import co.belvirex.base.utils.listeners.ItemsClickListener

import com.bumptech.glide.RequestManager
import com.shopify.buy3.Storefront

import kotlinx.android.synthetic.main.item_dashboard_banner.view.*
import kotlinx.android.synthetic.main.item_dashboard_collection.view.*
import kotlinx.android.synthetic.main.item_dashboard_grid.view.*
import kotlinx.android.synthetic.main.item_dashboard_search.view.*
import kotlinx.android.synthetic.main.item_dashboard_slide.view.*
import kotlinx.android.synthetic.main.item_dashboard_slider.view.*
import kotlinx.android.synthetic.main.item_dashboard_video.view.*
import kotlinx.android.synthetic.main.item_dashboard_webpage.view.*

/**
 * Home screen: one row per settings block, its view type being the block's DashboardBlockType.
 */
class DashboardAdapter(
    private val glide: RequestManager,
    private val listener: ItemsClickListener
) : RecyclerView.Adapter<DashboardAdapter.BlockHolder>() {

    private var items: List<SettingsBlock> = emptyList()

    fun setItems(items: List<SettingsBlock>) {
        this.items = items
        notifyDataSetChanged()
    }

    override fun getItemCount() = items.size

    // RecyclerView keeps only this int, so onCreateViewHolder must map it back to the enum by the
    // same value.
    override fun getItemViewType(position: Int) = DashboardBlockType.fromString(items[position].type).value

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BlockHolder {
        // A value that matches no enum entry gives an empty plain View, which onBindViewHolder's
        // else branch leaves untouched.
        val view = when (DashboardBlockType.values().firstOrNull { it.value == viewType }) {
            DashboardBlockType.SLIDER -> parent.inflate(R.layout.item_dashboard_slider).also {
                // Attached when the view is created, not on bind. A second attach to the same
                // RecyclerView would fail because it already has a fling listener.
                PagerSnapHelper().attachToRecyclerView(it.sliderRecyclerView)
            }
            DashboardBlockType.COLLECTION -> parent.inflate(R.layout.item_dashboard_collection)
            DashboardBlockType.GRID -> parent.inflate(R.layout.item_dashboard_grid)
            DashboardBlockType.BANNER -> parent.inflate(R.layout.item_dashboard_banner)
            DashboardBlockType.WEB_PAGE -> parent.inflate(R.layout.item_dashboard_webpage)
            DashboardBlockType.SEARCH -> parent.inflate(R.layout.item_dashboard_search)
            DashboardBlockType.VIDEO -> parent.inflate(R.layout.item_dashboard_video)
            else -> View(parent.context)
        }
        return BlockHolder(view)
    }

    override fun onBindViewHolder(holder: BlockHolder, position: Int) {
        val block = items[position]
        // Missing collections become an empty list, so firstCollection is simply null for blocks
        // without any.
        val collections = block.shopifyCollections.orEmpty()
        val firstCollection = collections.firstOrNull()
        val view = holder.itemView
        when (DashboardBlockType.fromString(block.type)) {
            // A new SlideAdapter on each bind, so a recycled row just gets the current block's
            // collections.
            DashboardBlockType.SLIDER -> view.sliderRecyclerView.adapter = SlideAdapter(collections)
            DashboardBlockType.COLLECTION -> {
                // The block's own title wins, with the first collection's title as the fallback;
                // both may be null.
                view.collectionBlockTitle.text = block.title ?: firstCollection?.title
                view.collectionBlockTitle.setOnClickListener { firstCollection?.let(listener::onCollectionClicked) }
                // Only the first collection's products are shown, unlike GRID, which merges every
                // collection's. getProductsItems takes a possibly null collection here.
                view.collectionBlockProducts.adapter = ProductsRowAdapter(firstCollection.getProductsItems(), true)
            }
            DashboardBlockType.GRID -> {
                view.gridBlockTitle.text = block.title
                if (block.title.isNullOrEmpty()) view.gridBlockTitle.gone() else view.gridBlockTitle.visible()
                // For example, two collections with 3 and 4 products give one grid of 7, in
                // collection order.
                view.gridBlockProducts.adapter = ProductsRowAdapter(collections.flatMap { it.getProductsItems() }, false)
            }
            DashboardBlockType.BANNER -> {
                // An explicit imageUrl takes priority over the first collection's first image.
                view.bannerImage.setUrlWithOwner(glide, block.imageUrl ?: firstCollection.firstImage())
                view.bannerTitle.text = block.title ?: firstCollection?.title
                view.setOnClickListener { firstCollection?.let(listener::onCollectionClicked) }
            }
            DashboardBlockType.WEB_PAGE -> {
                view.webPageTitle.text = block.title
                if (block.imageUrl == null) view.webPageImage.gone()
                else view.webPageImage.setUrlWithOwner(glide, block.imageUrl)
                // A tap does nothing when the block has no URL.
                view.setOnClickListener { block.url?.let(listener::onWebPageClick) }
            }
            DashboardBlockType.SEARCH -> {
                // The block's hint or the default string is both displayed and passed, with the
                // search bar view, to the listener.
                val hint = block.hint ?: view.context.getString(R.string.search_products_hint)
                view.searchBlockHint.text = hint
                view.setOnClickListener { listener.onSearchClicked(view.searchBlockBar, hint) }
            }
            DashboardBlockType.VIDEO -> bindVideo(view, block)
            else -> Unit
        }
    }

    private fun bindVideo(view: View, block: SettingsBlock) {
        view.videoBlockTitle.text = block.title
        if (block.title.isNullOrEmpty()) view.videoBlockTitle.gone() else view.videoBlockTitle.visible()
        // Without a URL only the title is bound and no playback starts.
        val url = block.url ?: return
        // Rebinding (e.g. onResume) must not restart a video that is already playing.
        if (view.dashboardVideo.tag == url) return
        view.dashboardVideo.tag = url
        // Once prepared, the video loops with both channels at zero volume, so it plays silently.
        view.dashboardVideo.setOnPreparedListener { player ->
            player.isLooping = true
            player.setVolume(0f, 0f)
        }
        view.dashboardVideo.setVideoURI(Uri.parse(url))
        view.dashboardVideo.start()
    }

    // A plain holder: the adapters do all binding through the view's synthetic properties.
    class BlockHolder(view: View) : RecyclerView.ViewHolder(view)

    /** Slider pages: one per collection of the block. */
    private inner class SlideAdapter(private val collections: List<Storefront.Collection>) :
        RecyclerView.Adapter<BlockHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            BlockHolder(parent.inflate(R.layout.item_dashboard_slide))

        override fun getItemCount() = collections.size

        override fun onBindViewHolder(holder: BlockHolder, position: Int) {
            val collection = collections[position]
            // Each page shows its collection's first image and title, and a tap reports that
            // collection.
            holder.itemView.slideImage.setUrlWithOwner(glide, collection.firstImage())
            holder.itemView.slideTitle.text = collection.title
            holder.itemView.setOnClickListener { listener.onCollectionClicked(collection) }
        }
    }

    /** Product cells of a collection row (horizontal, half width) or of a grid block. */
    private inner class ProductsRowAdapter(
        private val products: List<Storefront.Product>,
        private val halfWidth: Boolean
    ) : RecyclerView.Adapter<FeaturedProductsGridItemViewHolder>() {

        /**
         * Halving once at creation is enough, since every holder made by this adapter shares its
         * halfWidth flag.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            FeaturedProductsGridItemViewHolder(glide, parent).apply { if (halfWidth) itemView.setWidthAsHalf() }

        override fun getItemCount() = products.size

        override fun onBindViewHolder(holder: FeaturedProductsGridItemViewHolder, position: Int) {
            val product = products[position]
            holder.setupView(product)
            holder.itemView.setOnClickListener { listener.onProductClicked(product) }
        }
    }
}
