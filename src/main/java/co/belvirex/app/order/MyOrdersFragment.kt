/*
 * Shows the user's orders in a list, with a placeholder when the list is empty and a progress
 * indicator while loading. On view creation it binds the adapter and observes the orders and
 * loading flag of its own view model. It also observes the login state of an activity-scoped
 * account view model. It then starts the session check and the order fetch. Tapping an order opens
 * the order's status URL in a web view screen.
 */
package co.belvirex.app.order

import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import co.belvirex.app.R as BaseR
import co.belvirex.app.account.modules.AccountViewModel
import co.belvirex.app.order.utils.adapters.OrderAdapter
import co.belvirex.app.order.utils.llisteners.OnOrderClickListener
import co.belvirex.base.modules.BaseFragment
import co.belvirex.base.utils.BelvirexConfiguration
import co.belvirex.base.utils.extensions.gone
import co.belvirex.base.utils.extensions.asColor
import co.belvirex.base.utils.extensions.setupObserver
import co.belvirex.base.utils.extensions.visible

import com.shopify.buy3.Storefront

import io.ckl.webview.WebViewActivity

import kotlinx.android.synthetic.main.fragment_my_orders.view.*

class MyOrdersFragment : BaseFragment(), OnOrderClickListener {

    private var accountViewModel: AccountViewModel? = null
    // Lazy so the fragment-scoped view model is looked up only on first use, after the fragment is
    // attached.
    private val viewModel by lazy { ViewModelProviders.of(this).get(MyOrdersViewModel::class.java) }
    private val adapter = OrderAdapter(this)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_my_orders, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Scoped to the activity, so this instance is shared with other screens of the same
        // activity; it stays null if the activity is not an AppCompatActivity, and every login
        // step here is then skipped.
        accountViewModel = (activity as? AppCompatActivity)?.let { ViewModelProviders.of(it).get(AccountViewModel::class.java) }
        setupView()
        registerObservers()
        accountViewModel?.checkSession()
        // Observers are registered before these calls start the session check and the fetch.
        viewModel.fetchOrders()
    }

    private fun setupView() {
        // The non-null view is only guaranteed because this runs from onViewCreated.
        view!!.recyclerView.adapter = adapter
        // The title keeps its layout colour unless a configured colour exists and converts.
        BelvirexConfiguration.color2?.asColor?.let { view!!.noOrdersTitle.setTextColor(it) }
    }

    private fun registerObservers() {
        viewModel.apply {
            setupObserver(ordersLiveData to ::ordersObserver)
            setupObserver(progressLiveData to ::progressObserver)
        }

        accountViewModel?.apply {
            setupObserver(isLoggedLiveData to ::isLoggedObserver)
        }
    }

    private fun isLoggedObserver(isLogged: Boolean) {
        // A logged-out state asks the account view model to show login; a logged-in state does
        // nothing.
        if (!isLogged) {
            accountViewModel?.showLogin()
        }
    }

    private fun ordersObserver(orders: List<Storefront.Order>) {
        adapter.setOrders(orders)

        // An empty result, such as a user with no orders, shows the placeholder over the list.
        if (orders.isEmpty()) {
            view!!.placeholder.visible()
        } else {
            view!!.placeholder.gone()
        }
    }

    private fun progressObserver(isLoading: Boolean) {
        if (isLoading) {
            view!!.progressIndicator.visible()
        } else {
            view!!.progressIndicator.gone()
        }
    }

    override fun onOrderClick(order: Storefront.Order) {
        val url = order.statusUrl
        // Upper-cased with the device's default locale.
        val title = getString(BaseR.string.order).toUpperCase()
        val intent = Intent(context, WebViewActivity::class.java)
        // The status URL and title are passed under the keys "url" and "title".
        intent.putExtra("url", url)
        intent.putExtra("title", title)
        startActivity(intent)
    }
}
