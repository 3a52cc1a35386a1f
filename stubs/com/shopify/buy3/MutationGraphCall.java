// Stand-in for the Shopify Mobile Buy SDK 3.2 (com.shopify.buy3): a mutation call.
package com.shopify.buy3;

import com.google.gson.JsonObject;

public final class MutationGraphCall extends GraphCall<Storefront.Mutation> {
    MutationGraphCall(GraphClient client, String query) { super(client, query); }

    @Override Storefront.Mutation parse(JsonObject data) { return Storefront.read(data, Storefront.Mutation.class); }
}
