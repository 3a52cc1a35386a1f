// Stand-in for the Shopify Mobile Buy SDK 3.2 (com.shopify.buy3): cache policies; the stand-in never caches.
package com.shopify.buy3;

public final class HttpCachePolicy {
    public static final Policy NETWORK_ONLY = new Policy();

    public static final class Policy { }
}
