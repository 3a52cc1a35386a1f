// Stand-in for the Shopify Mobile Buy SDK 3.2 (com.shopify.buy3): retries a call with exponential back-off while a
// condition on its response or error holds, up to maxCount attempts in all.
package com.shopify.buy3;

import com.shopify.graphql.support.AbstractResponse;

import java.util.concurrent.TimeUnit;

public final class RetryHandler {
    public interface Condition<T> { boolean check(T t); }

    final long delayMs;
    final float multiplier;
    final int maxCount;
    @SuppressWarnings("rawtypes") final Condition onResponse;
    final Condition<GraphError> onError;

    private RetryHandler(Builder b) {
        delayMs = b.delayMs; multiplier = b.multiplier; maxCount = b.maxCount; onResponse = b.onResponse; onError = b.onError;
    }

    public static Builder exponentialBackoff(long delay, TimeUnit unit, float multiplier) {
        return new Builder(unit.toMillis(delay), multiplier);
    }

    @SuppressWarnings("unchecked")
    boolean retry(int attempt, GraphResponse<?> response, GraphError error) {
        if (attempt >= maxCount) return false;
        if (error != null) return onError != null && onError.check(error);
        return onResponse != null && onResponse.check(response);
    }

    /** Delay before attempt number attempt + 1: delay, delay * multiplier, ... */
    long delayAfter(int attempt) { return (long) (delayMs * Math.pow(multiplier, attempt - 1)); }

    public static final class Builder {
        final long delayMs;
        final float multiplier;
        int maxCount = 3;
        @SuppressWarnings("rawtypes") Condition onResponse;
        Condition<GraphError> onError;

        Builder(long delayMs, float multiplier) { this.delayMs = delayMs; this.multiplier = multiplier; }

        public <T extends AbstractResponse> Builder whenResponse(Condition<GraphResponse<T>> condition) { onResponse = condition; return this; }
        public Builder whenError(Condition<GraphError> condition) { onError = condition; return this; }
        public Builder maxCount(int count) { maxCount = count; return this; }
        public RetryHandler build() { return new RetryHandler(this); }
    }
}
