/*
 * Binds Storefront orders, set in bulk through setOrders, to rows that show the order number,
 * processed date and total price. A tap hands that row's order to the OnOrderClickListener.
 */
package co.belvirex.app.order.utils.adapters

import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup

import co.belvirex.app.R
import co.belvirex.app.order.utils.llisteners.OnOrderClickListener
import co.belvirex.base.utils.extensions.asCurrency
import co.belvirex.base.utils.extensions.inflate

import com.shopify.buy3.Storefront

import kotlinx.android.synthetic.main.item_order.view.*

import java.text.DateFormat

/**
 * Order rows: number, date and total.
 */
class OrderAdapter(private val listener: OnOrderClickListener) : RecyclerView.Adapter<OrderAdapter.OrderHolder>() {

    private var orders: List<Storefront.Order> = emptyList()

    fun setOrders(orders: List<Storefront.Order>) {
        this.orders = orders
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = OrderHolder(parent.inflate(R.layout.item_order))

    override fun getItemCount() = orders.size

    override fun onBindViewHolder(holder: OrderHolder, position: Int) {
        val order = orders[position]
        with(holder.itemView) {
            // The order number is turned into a string and placed in the order_number_format
            // resource.
            orderNumber.text = context.getString(R.string.order_number_format, order.orderNumber.toString())
            // A null processedAt leaves the date blank. Otherwise the date is formatted in the
            // device locale's MEDIUM date style.
            orderDate.text = order.processedAt?.let { DateFormat.getDateInstance(DateFormat.MEDIUM).format(it.toDate()) }
            // A null totalPrice gives null text, so the total field shows empty.
            orderTotal.text = order.totalPrice?.asCurrency
            // Set per bind so the tap reports the order now at this position.
            setOnClickListener { listener.onOrderClick(order) }
        }
    }

    class OrderHolder(view: View) : RecyclerView.ViewHolder(view)
}
