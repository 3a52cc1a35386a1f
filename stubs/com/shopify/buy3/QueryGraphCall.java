// Stand-in for the Shopify Mobile Buy SDK 3.2 (com.shopify.buy3): a query call.
package com.shopify.buy3;

import com.google.gson.JsonObject;

public final class QueryGraphCall extends GraphCall<Storefront.QueryRoot> {
    QueryGraphCall(GraphClient client, String query) { super(client, query); }

    @Override Storefront.QueryRoot parse(JsonObject data) { return Storefront.read(data, Storefront.QueryRoot.class); }

    /** Every call goes to the network (no cache here). */
    public QueryGraphCall cachePolicy(HttpCachePolicy.Policy policy) { return this; }
}
