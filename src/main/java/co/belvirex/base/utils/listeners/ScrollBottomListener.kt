/*
 * One callback for when a list is scrolled to its bottom.
 */
package co.belvirex.base.utils.listeners

interface ScrollBottomListener {
    fun onBottomReached()
}
