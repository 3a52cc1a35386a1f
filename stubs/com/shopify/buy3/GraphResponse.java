// Stand-in for the Shopify Mobile Buy SDK 3.2 (com.shopify.buy3): a GraphQL answer (data and errors).
package com.shopify.buy3;

import com.shopify.graphql.support.Error;

import java.util.List;

public final class GraphResponse<T> {
    private final T data;
    private final List<Error> errors;

    GraphResponse(T data, List<Error> errors) { this.data = data; this.errors = errors; }

    public T data() { return data; }
    public List<Error> errors() { return errors; }
    public boolean hasErrors() { return !errors.isEmpty(); }
}
