/*
 * Posts the current value again so that observers are notified once more.
 */
package co.belvirex.base.utils.extensions

import android.arch.lifecycle.MutableLiveData

fun <T> MutableLiveData<T>.refresh() {
    postValue(value)
}
