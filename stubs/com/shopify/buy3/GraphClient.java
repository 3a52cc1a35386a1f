// Stand-in for the Shopify Mobile Buy SDK 3.2 (com.shopify.buy3): the Storefront client. Posts {"query": text} to
// System property "buy3.endpoint" when set, else to https://<shopDomain>/api/graphql.
package com.shopify.buy3;

import android.content.Context;

import com.google.gson.JsonObject;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

public final class GraphClient {
    static final OkHttpClient HTTP = new OkHttpClient();
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private final String shopDomain;
    private final String accessToken;

    private GraphClient(String shopDomain, String accessToken) { this.shopDomain = shopDomain; this.accessToken = accessToken; }

    /**
     * The context is ignored; the SDK's builder reads the app's package name from it.
     */
    public static Builder builder(Context context) { return new Builder(); }

    public QueryGraphCall queryGraph(Storefront.QueryRootQuery query) { return new QueryGraphCall(this, query.toString()); }

    public MutationGraphCall mutateGraph(Storefront.MutationQuery query) { return new MutationGraphCall(this, query.toString()); }

    Request request(String query) {
        JsonObject body = new JsonObject();
        body.addProperty("query", query);
        return new Request.Builder()
            .url(System.getProperty("buy3.endpoint", "https://" + shopDomain + "/api/graphql"))
            .header("X-Shopify-Storefront-Access-Token", accessToken)
            .post(RequestBody.create(JSON, body.toString()))
            .build();
    }

    public static final class Builder {
        private String shopDomain;
        private String accessToken;

        public Builder shopDomain(String shopDomain) { this.shopDomain = shopDomain; return this; }
        public Builder accessToken(String accessToken) { this.accessToken = accessToken; return this; }
        /**
         * Unlike the SDK, whose build() throws when shopDomain or accessToken is blank, this
         * build() checks neither.
         */
        public GraphClient build() { return new GraphClient(shopDomain, accessToken); }
    }
}
