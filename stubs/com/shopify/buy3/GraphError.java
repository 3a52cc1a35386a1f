// Stand-in for the Shopify Mobile Buy SDK 3.2 (com.shopify.buy3): a failed GraphQL call.
package com.shopify.buy3;

public class GraphError extends Exception {
    public GraphError(String message) { super(message); }
    public GraphError(String message, Throwable cause) { super(message, cause); }
}
