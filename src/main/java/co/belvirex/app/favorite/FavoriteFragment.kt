/*
 * Shows the user's wish list as a grid. The list is fetched again on every resume, and its live
 * data drives a new adapter, a progress indicator and an empty-state placeholder. Clicks come back
 * from the adapter as single events and open product details or a share sheet. The activity's
 * account view model checks the session and shows login when the user is logged out.
 */
package co.belvirex.app.favorite

import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.GridLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import co.belvirex.app.account.modules.AccountViewModel
import co.belvirex.app.productdetails.ProductDetailsActivity
import co.belvirex.base.modules.BaseFragment
import co.belvirex.base.utils.extensions.getViewModel
import co.belvirex.base.utils.extensions.gone
import co.belvirex.base.utils.extensions.inflate
import co.belvirex.base.utils.extensions.setupObserver
import co.belvirex.base.utils.extensions.share
import co.belvirex.base.utils.extensions.visible

import com.bumptech.glide.Glide

import kotlinx.android.synthetic.main.fragment_favorite.*

class FavoriteFragment : BaseFragment() {

    // Taken from the host activity, so it is shared with it. It stays null when the host is not an
    // AppCompatActivity, and then the session check and login observer are skipped.
    private var accountViewModel: AccountViewModel? = null
    // Created on first use, which is setupObservers during onViewCreated.
    private val viewModel: FavoriteViewModel by lazy { getViewModel<FavoriteViewModel>() }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?): View? {
        // With no container, no view is created.
        return container?.inflate(R.layout.fragment_favorite)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        accountViewModel = (activity as? AppCompatActivity)?.getViewModel()
        accountViewModel?.checkSession()
        // Observers are registered after accountViewModel is assigned; registering earlier would
        // skip the login observer.
        setupObservers()
    }

    override fun onResume() {
        super.onResume()
        // Fetching here reloads the list each time the fragment returns to the foreground, for
        // example after product details closes.
        viewModel.fetchWishList()
    }

    private fun setupObservers() {
        viewModel.apply {
            setupObserver(productsWithVariantIdLiveData to ::productsWithVariantIdObserver)
            setupObserver(progressLiveData to ::progressObserver)
            setupObserver(shareClickSingleEvent to ::shareObserver)
            setupObserver(itemClickSingleEvent to ::itemObserver)
        }
        accountViewModel?.apply {
            setupObserver(isLoggedLiveData to ::isLoggedObserver)
        }
    }

    private fun itemObserver(item: ProductWithVariantId) {
        activity?.apply {
            val intent = Intent(this, ProductDetailsActivity::class.java).apply {
                putExtra("product", item.product)
                putExtra("variant_id", item.variantId)
            }
            // The request is started on the activity, so its result goes to the activity and not
            // to this fragment.
            startActivityForResult(intent, 42)
        }
    }

    private fun shareObserver(userId: String) {
        val shareText = getString(co.belvirex.app.R.string.share_wish_list, "", userId)
        activity?.share(shareText)
    }

    private fun isLoggedObserver(isLogged: Boolean) {
        // Only a logged-out state acts; true does nothing.
        if (!isLogged) accountViewModel?.showLogin()
    }

    private fun productsWithVariantIdObserver(productsWithVariantId: List<ProductWithVariantId>) {
        // Each emitted list builds a fresh adapter that replaces the previous one.
        val adapter = FavoriteAdapter(
            Glide.with(this), productsWithVariantId, viewModel
        )
        (recyclerView.layoutManager as? GridLayoutManager)?.let {
            // The header takes the full row, items take one column each
            it.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int =
                    if (adapter.getItemViewType(position) == FavoriteViewType.HEADER.value) 2 else 1
            }
        }
        recyclerView.adapter = adapter
        // An empty list also gives the adapter zero rows, header included, so the placeholder is
        // all that shows.
        if (productsWithVariantId.isEmpty()) {
            placeholder.visible()
        } else {
            placeholder.gone()
        }
    }

    private fun progressObserver(isLoading: Boolean) {
        if (isLoading) {
            progressIndicator.visible()
        } else {
            progressIndicator.gone()
        }
    }
}
