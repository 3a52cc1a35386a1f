package co.belvirex.base.utils.helpers

// Runs block only when both values are non-null; null otherwise.
inline fun <A : Any, B : Any, R> safeLet(a: A?, b: B?, block: (A, B) -> R): R? =
    if (a != null && b != null) block(a, b) else null
