/*
 * Reified shortcuts that get the ViewModel of type T scoped to a fragment or activity, the same
 * instance each time for that owner.
 */
package co.belvirex.base.utils.extensions

import android.arch.lifecycle.ViewModel
import android.arch.lifecycle.ViewModelProviders
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity

inline fun <reified T : ViewModel> Fragment.getViewModel(): T = ViewModelProviders.of(this).get(T::class.java)

inline fun <reified T : ViewModel> FragmentActivity.getViewModel(): T = ViewModelProviders.of(this).get(T::class.java)
