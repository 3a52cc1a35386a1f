package co.belvirex.base.utils.extensions

import android.arch.lifecycle.LifecycleOwner
import android.arch.lifecycle.LiveData
import android.arch.lifecycle.Observer

/**
 * Observes pair.first with pair.second; null values are skipped.
 */
fun <T> LifecycleOwner.setupObserver(pair: Pair<LiveData<out T?>, (T) -> Unit>) {
    @Suppress("UNCHECKED_CAST")
    (pair.first as LiveData<T?>).observe(this, Observer { value -> value?.let(pair.second) })
}

/**
 * For Unit events (SingleLiveEvent.call() sends null): every value is delivered.
 */
fun LifecycleOwner.setupSingleEventObserver(pair: Pair<LiveData<Unit>, () -> Unit>) {
    pair.first.observe(this, Observer { pair.second() })
}
