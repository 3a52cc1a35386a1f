/*
 * Robolectric tests that build the search, main and collection screens against a store prepared by
 * Host.loadStore, then check what each screen lists and which screen a tap starts. Screens come
 * from Robolectric.buildActivity and their view models from ViewModelProviders, so the assertions
 * read the same LiveData the views are drawn from. Two tests instead build SearchViewModel,
 * CollectionViewModel and CollectionListViewModel directly, with a paging or settings override
 * passed in. Products are compared as lists of raw id strings made by raw(), and results are
 * awaited through Host.waitUntil before they are read.
 */
package co.belvirex.app

import android.arch.lifecycle.ViewModelProviders
import android.content.DialogInterface
import android.content.Intent
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import android.widget.Spinner
import co.belvirex.app.collection.CollectionActivity
import co.belvirex.app.collection.CollectionViewModel
import co.belvirex.app.collection.utils.adapters.SortOption
import co.belvirex.app.collectionlist.CollectionListFragment
import co.belvirex.app.collectionlist.CollectionListViewModel
import co.belvirex.app.collectionlist.subitems.SubItemsActivityActivity
import co.belvirex.app.main.main.MainActivity
import co.belvirex.app.main.search.SearchActivity
import co.belvirex.app.main.search.SearchViewModel
import co.belvirex.app.productdetails.ProductDetailsActivity
import co.belvirex.base.models.settings.Settings
import co.belvirex.base.utils.BelvirexConfiguration
import co.belvirex.base.utils.BelvirexConfigurationInterface
import co.belvirex.base.utils.dataSources.ProductsDataSourceInterface
import co.belvirex.base.utils.dataSources.ProductsWithCursor
import co.belvirex.base.utils.dataSources.ShopifyCollectionsDataSource
import co.belvirex.base.utils.dataSources.ShopifyProductsDataSource
import co.belvirex.base.utils.extensions.price
import co.belvirex.base.utils.helpers.RawIdHelper
import com.shopify.buy3.GraphError
import com.shopify.buy3.Storefront
import com.shopify.graphql.support.ID
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog

/** Search, the collections list, a collection's grid, and the paging, sort and tag rules under them. */
@RunWith(RobolectricTestRunner::class)
class SearchCollectionsTest {
    /**
     * The last test calls Host.setUp a second time, mid-test, and relies on it to give back a
     * reachable store after it has pointed buy3.endpoint elsewhere.
     */
    @Before fun setUp() = Host.setUp()
    @After fun tearDown() = Host.tearDown()

    /**
     * A null list counts as empty, so a LiveData that has not been set yet compares equal to an
     * empty id list rather than throwing; products 301 and 303 become ["301", "303"].
     */
    private fun raw(products: List<Storefront.Product>?) = products.orEmpty().map { RawIdHelper.rawId(it) }

    /**
     * Waits until the row at that adapter position has a bound view holder, because
     * findViewHolderForAdapterPosition gives null for a row not laid out yet; only then is the
     * row's own view clicked, as a user tap would be.
     */
    private fun RecyclerView.click(position: Int) {
        Host.waitUntil("row $position") { findViewHolderForAdapterPosition(position) != null }
        findViewHolderForAdapterPosition(position)!!.itemView.performClick()
    }

    /**
     * Checks an intent a screen started: its target class by name, and its "title" extra. Passing
     * null expects no title extra, since getStringExtra gives null when the key is absent. The
     * intent is returned so the caller can read further extras.
     */
    private fun opened(intent: Intent, screen: Class<*>, title: String?): Intent {
        assertEquals(screen.name, intent.component!!.className)
        assertEquals(title, intent.getStringExtra("title"))
        return intent
    }

    /** A collection as the collections list hands it on (its preview query). */
    private fun preview(id: Long): Storefront.Collection {
        var found: Storefront.Collection? = null
        // single() makes the success callback throw unless exactly one collection comes back for
        // the one id asked for; a failure is rethrown, so `found` stays null only while the
        // request is still running.
        ShopifyCollectionsDataSource.getCollectionsWithProducts(listOf(id), 3, { found = it.single() }, { throw it })
        Host.waitUntil("collection $id") { found != null }
        return found!!
    }

    /** The program's Storefront products source with smaller pages, so that the seeded lists span pages. */
    private fun pagesOf(n: Int) = object : ProductsDataSourceInterface by ShopifyProductsDataSource {
        override fun searchProducts(productQuery: String, cursor: String?, productLimit: Int,
                                    success: (ProductsWithCursor) -> Unit, failure: (GraphError) -> Unit) =
            ShopifyProductsDataSource.searchProducts(productQuery, cursor, n, success, failure)

        // The sort key, the reverse flag and the tags still pass through, so sorting and tag
        // filtering keep working while the pages shrink.
        override fun getProductsForCollection(collectionId: ID, productLimit: Int, cursor: String?, collectionTitle: String?,
                                              productCollectionSortKey: Storefront.ProductCollectionSortKeys?, isSortReversed: Boolean,
                                              tags: List<String>?, success: (Storefront.QueryRoot) -> Unit, failure: (GraphError) -> Unit) =
            ShopifyProductsDataSource.getProductsForCollection(collectionId, n, cursor, collectionTitle,
                productCollectionSortKey, isSortReversed, tags, success, failure)
    }

    @Test
    fun searchAsYouTypeShowsInstantSearchResultsOpensOneAndShowsNoneForNoMatch() {
        Host.loadStore()
        // The "hint" extra is what the search field shows as its hint, asserted just below.
        val search = Robolectric.buildActivity(SearchActivity::class.java, Intent().putExtra("hint", "Search products")).setup().get()
        val vm = ViewModelProviders.of(search).get(SearchViewModel::class.java)
        val text = search.findViewById<EditText>(R.id.editText)
        val grid = search.findViewById<RecyclerView>(R.id.recyclerView)
        val spinner = search.findViewById<View>(R.id.progressIndicator)
        assertEquals("Search products", text.hint.toString())
        // "blue" is a tag, in no title: only instant search finds it; the Storefront gives the products.
        text.setText("blue")
        // Waiting on both the item count and the hidden progress indicator means the following
        // assertion reads the finished result list, not a partial one.
        Host.waitUntil("results") { grid.adapter!!.itemCount == 3 && spinner.visibility == View.GONE }
        assertEquals(listOf("301", "303", "308"), raw(vm.productsLiveData.value))
        // Position 2 of 301, 303 and 308 is 308, which is expected to open as "Silk Scarf".
        grid.click(2)
        // Product details are started with no "title" extra; the product itself travels as a
        // serializable extra.
        val details = opened(Host.nextStarted(search), ProductDetailsActivity::class.java, null)
        assertEquals("Silk Scarf", (details.getSerializableExtra("product") as Storefront.Product).title)

        // A query with no match must empty the grid and hide the indicator, rather than leave the
        // previous three results showing.
        text.setText("zzz")
        Host.waitUntil("no results") { grid.adapter!!.itemCount == 0 && spinner.visibility == View.GONE }
    }

    @Test
    fun browseListsTheNavigationCollectionsAndOpensSubItemsOrTheCollection() {
        Host.loadStore()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val menu = main.findViewById<RecyclerView>(R.id.menuRecyclerView)
        // The main menu is expected to hold eight entries before any row is tapped.
        Host.waitUntil("menu") { menu.adapter?.itemCount == 8 }
        menu.click(1) // Browse
        var fragment: CollectionListFragment? = null
        // The fragment lookup sits inside the wait, so it is retried until the container holds a
        // CollectionListFragment whose list shows three rows.
        Host.waitUntil("the collections list") {
            fragment = main.supportFragmentManager.findFragmentById(R.id.container) as? CollectionListFragment
            fragment?.view?.findViewById<RecyclerView>(R.id.collectionListRecyclerView)?.adapter?.itemCount == 3
        }
        val items = ViewModelProviders.of(fragment!!).get(CollectionListViewModel::class.java).collectionItemsLiveData.value!!
        assertEquals(listOf("Clothing", "Shoes", "Accessories"), items.map { it.title })
        // An item's own title can differ from its collection's: the first item is named "Clothing"
        // but wraps the collection "Shirts".
        assertEquals(listOf("Shirts", "Shoes", "Accessories"), items.map { it.collection.title })
        val list = fragment!!.view!!.findViewById<RecyclerView>(R.id.collectionListRecyclerView)

        // Row 0, "Clothing", has sub-items, so it opens SubItemsActivityActivity; row 1, "Shoes",
        // further down, opens CollectionActivity directly.
        list.click(0)
        val clothing = opened(Host.nextStarted(main), SubItemsActivityActivity::class.java, "Clothing")
        val sub = Robolectric.buildActivity(SubItemsActivityActivity::class.java, clothing).setup().get()
        // The sub-items screen shows the passed title in upper case.
        assertEquals("CLOTHING", sub.title.toString())
        val rows = sub.findViewById<RecyclerView>(R.id.recyclerView)
        Host.waitUntil("sub-items") { rows.adapter?.itemCount == 2 }
        rows.click(1)
        val sale = opened(Host.nextStarted(sub), CollectionActivity::class.java, "Sale")
        assertEquals("Sale", (sale.getSerializableExtra("collection") as Storefront.Collection).title)

        list.click(1)
        val shoes = opened(Host.nextStarted(main), CollectionActivity::class.java, "Shoes")
        assertEquals("Shoes", (shoes.getSerializableExtra("collection") as Storefront.Collection).title)
    }

    @Test
    fun collectionShowsItsProductsToTheLastPageSortsFiltersAndOpensAProduct() {
        Host.loadStore()
        // The collection comes from the same preview query the collections list uses, so the
        // screen starts from the data it would get in the app.
        val intent = Intent().putExtra("collection", preview(201)).putExtra("title", "Shirts")
        val screen = Robolectric.buildActivity(CollectionActivity::class.java, intent).setup().get()
        val vm = ViewModelProviders.of(screen).get(CollectionViewModel::class.java)
        val grid = screen.findViewById<RecyclerView>(R.id.collectionRecyclerView)
        val spinner = screen.findViewById<View>(R.id.progressIndicator)
        fun shows(vararg ids: String) = Host.waitUntil("products ${ids.toList()}") {
            // A product counts as shown only when its price is above zero, so a list that arrived
            // without prices does not pass.
            spinner.visibility == View.GONE && grid.adapter!!.itemCount == ids.size &&
                raw(vm.productsLiveData.value) == ids.toList() && vm.productsLiveData.value!!.all { it.price.signum() > 0 }
        }
        shows("301", "302", "303")
        assertEquals("SHIRTS", screen.title.toString())
        // All three shirts fit on the first page here, so reaching the bottom must neither append
        // nor repeat anything; the settle gives a stray request time to land before the list is
        // checked again.
        screen.onBottomReached() // the last page is shown: nothing more
        Host.settle(1000)
        shows("301", "302", "303")

        screen.findViewById<Spinner>(R.id.sortSpinner).setSelection(2) // Price: low to high
        // 302 is the cheapest shirt, so it moves to the front.
        shows("302", "301", "303")

        screen.findViewById<View>(R.id.filterButton).performClick()
        Host.waitUntil("the filters") { ShadowDialog.getLatestDialog() is AlertDialog }
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        val choices = dialog.listView
        // The "blue" row is looked up by its label, not by a fixed index, so the order of tags in
        // the dialog does not matter.
        val blue = (0 until choices.adapter.count).first { choices.adapter.getItem(it).toString() == "blue" }
        choices.performItemClick(choices.getChildAt(blue), blue, blue.toLong())
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Of the three shirts, only 301 and 303 carry the tag "blue".
        shows("301", "303")

        // Position 1 of the filtered list 301, 303 is 303, expected to be "Denim Work Shirt".
        grid.click(1)
        val details = opened(Host.nextStarted(screen), ProductDetailsActivity::class.java, null)
        assertEquals("Denim Work Shirt", (details.getSerializableExtra("product") as Storefront.Product).title)
    }

    @Test
    fun withoutInstantSearchTheStorefrontSearchPagesByCursorAndWithoutIdsTheShopsCollectionsAreListed() {
        // Unlike the other tests, this one loads the store under the given object id; the test
        // relies on that store's search going to the Storefront, page by page.
        Host.loadStore("PREVIEW_APP_OBJECT_ID")
        val search = SearchViewModel(shopifyProductsDataSource = pagesOf(3))
        fun shows(vararg ids: Int) = Host.waitUntil("results ${ids.toList()}") {
            raw(search.productsLiveData.value) == ids.map { "$it" } && search.progressLiveData.value == false
        }
        search.onSearchChange("")
        // An empty query lists every product; with pages of 3, each loadMore below adds the next
        // page: 3, then 6, then all 8.
        shows(301, 302, 303)
        search.loadMore("")
        shows(301, 302, 303, 304, 305, 306)
        search.loadMore("")
        shows(*(301..308).toList().toIntArray())
        search.loadMore("") // the last page: no cursor, no request
        Host.settle(500)
        shows(*(301..308).toList().toIntArray())
        search.onSearchChange("boot") // a new query starts again from the first page
        // Only 305 matches "boot", and it replaces the eight earlier results rather than being
        // appended to them.
        shows(305)

        // Everything except settings delegates to BelvirexConfiguration; a fresh Settings()
        // replaces the loaded one for this view model only.
        val noIds = object : BelvirexConfigurationInterface by BelvirexConfiguration {
            override val settings = Settings()
        }
        val list = CollectionListViewModel(belvirexConfiguration = noIds)
        list.fetchCollections()
        Host.waitUntil("the shop's collections") { list.loadingLiveData.value == false }
        val items = list.collectionItemsLiveData.value!!
        // The shop's four collections are listed by their own titles, including "Sale", which the
        // navigation shows only as a sub-item of "Clothing".
        assertEquals(listOf("Shirts", "Shoes", "Accessories", "Sale"), items.map { it.title })
        // None of the four items is tied to a navigation entry.
        assertEquals(listOf(null, null, null, null), items.map { it.navigationItem })
    }

    @Test
    fun collectionPagesFollowTheCursorToTheLastPageInEverySortAndTagFiltersNarrowTheCollection() {
        Host.loadStore()
        // With pages of 2, the three shirts take two pages: "301 302", then "303".
        val vm = CollectionViewModel(shopifyProductsDataSource = pagesOf(2))
        fun shows(ids: String) = Host.waitUntil("products $ids") {
            raw(vm.productsLiveData.value).joinToString(" ") == ids && vm.progressLiveData.value == false
        }
        // Checks the first page, asks for the next one by reaching the bottom, then checks the
        // full list.
        fun pages(first: String, all: String) {
            shows(first)
            vm.onListBottomReached()
            shows(all)
        }
        // The preview must be fetched before the endpoint is changed, since it needs the reachable
        // store.
        val shirts = preview(201)
        System.setProperty("buy3.endpoint", "http://127.0.0.1:9/api/graphql") // the store cannot be reached
        vm.onCreate(null, shirts)
        // The progress flag falling back to false is the sign that the failed request has
        // finished.
        Host.waitUntil("the failed page") { vm.progressLiveData.value == false }
        Host.setUp()
        vm.onListBottomReached() // a failed page can be asked for again
        // The retried request loads the first page, and the bottom reached inside pages() then
        // adds 303.
        pages("301 302", "301 302 303")
        vm.onListBottomReached() // the last page was reached
        Host.settle(500)
        shows("301 302 303")

        val labels = RuntimeEnvironment.getApplication().resources.getStringArray(R.array.collection_sort_options)
        // The sort spinner's labels and SortOption must have the same length, so that the index
        // passed to sortItemSelected below names the same option in both.
        assertEquals(labels.size, SortOption.values().size)
        // Featured, best selling, price up, price down, newest, name
        listOf("301 302 303", "301 302 303", "302 301 303", "303 301 302", "303 302 301", "301 303 302")
            .forEachIndexed { index, order ->
                vm.sortItemSelected(index)
                // substring(0, 7) keeps the first two ids, which is one page of 2; for price down,
                // "303 301 302" gives "303 301". Each new sort restarts from that first page.
                pages(order.substring(0, 7), order)
            }

        // With both tags, all three shirts come back, so a product that has either tag is kept.
        vm.applyFilters(listOf("blue", "white"))
        pages("301 302", "301 302 303")
        vm.applyFilters(listOf("blue")) // 308 is blue too, but not a shirt
        shows("301 303")
        vm.sortItemSelected(2) // a sort drops the filters
        pages("302 301", "302 301 303")
    }
}
