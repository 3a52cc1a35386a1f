/*
 * Shows the customer's name, email and address, plus a button that leads to orders. Two view
 * models work together. MyAccountViewModel, scoped to this fragment, loads the customer and
 * publishes it along with a loading flag and a color. The activity-scoped AccountViewModel
 * receives the orders click. Observers are attached to the view lifecycle before getUserInfo is
 * called, so the results of the load reach the view.
 */
package co.belvirex.app.account.modules.myAccount

import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import co.belvirex.app.account.modules.AccountViewModel
import co.belvirex.app.account.modules.login.R
import co.belvirex.base.modules.BaseFragment
import co.belvirex.base.utils.extensions.asColor
import co.belvirex.base.utils.extensions.gone
import co.belvirex.base.utils.extensions.inflate
import co.belvirex.base.utils.extensions.readableAddress
import co.belvirex.base.utils.extensions.setDrawableColor
import co.belvirex.base.utils.extensions.setupObserver
import co.belvirex.base.utils.extensions.visible
import com.shopify.buy3.Storefront
import kotlinx.android.synthetic.main.fragment_my_account.view.*

class MyAccountFragment: BaseFragment() {

    private var accountViewModel: AccountViewModel? = null

    // Created on first access, which happens in setupObservers, and then kept for this fragment's
    // lifetime.
    private val viewModel: MyAccountViewModel by lazy {
        ViewModelProviders.of(this).get(MyAccountViewModel::class.java)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return container.inflate(R.layout.fragment_my_account, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        accountViewModel = (activity as? AppCompatActivity)?.run {
            ViewModelProviders.of(this).get(AccountViewModel::class.java)
        }

        setupObservers()

        viewModel.getUserInfo()

        setupClicks()
    }

    private fun setupClicks() {
        view!!.ordersButton.setOnClickListener { accountViewModel?.ordersClicked() }
    }

    private fun setupObservers() {

        viewModel.run {
            viewLifecycleOwner.setupObserver(color2LiveData to ::color2Observer)
            viewLifecycleOwner.setupObserver(customerLiveData to ::customerObserver)
            viewLifecycleOwner.setupObserver(progressLiveData to ::progressObserver)
        }
    }

    private fun progressObserver(isLoading: Boolean) {
        // The indicator is set to gone rather than invisible, so it frees its layout space when
        // loading ends.
        if(isLoading) view!!.progressIndicator.visible()
        else view!!.progressIndicator.gone()
    }

    private fun customerObserver(customer: Storefront.Customer) {
        view!!.name.text = customer.displayName
        view!!.email.text = customer.email
        // When the customer has no readable address, the no_address text is shown instead.
        view!!.address.text = customer.readableAddress ?: getText(co.belvirex.app.R.string.no_address)

    }

    // The drawables of the email and address views always take color2. The orders button is tinted
    // only when asColor can turn the string into a color.
    private fun color2Observer(color2: String) {
        view!!.email.setDrawableColor(color2)
        view!!.address.setDrawableColor(color2)

        color2.asColor?.let {
            view!!.ordersButton.setBackgroundColor(it)
        }
    }
}
