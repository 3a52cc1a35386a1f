// Stand-in for the Shopify Mobile Buy SDK 3.2 (com.shopify.buy3): one GraphQL call sent with OkHttp. Callbacks come
// on the given Handler, else on the main looper; none after cancel().
package com.shopify.buy3;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.shopify.graphql.support.Error;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Response;

/**
 * An abstract class with no execute(), isCanceled() or clone(), and its enqueue calls return
 * nothing; in the SDK, GraphCall is an interface that has these, and its enqueue calls return the
 * call.
 */
public abstract class GraphCall<T> {
    public interface Callback<T> {
        void onResponse(GraphResponse<T> response);
        void onFailure(GraphError error);
    }

    private static final ScheduledExecutorService TIMER = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "buy3-retry");
        t.setDaemon(true);
        return t;
    });

    private final GraphClient client;
    private final String query;
    private volatile boolean canceled;
    private volatile Call http;

    GraphCall(GraphClient client, String query) { this.client = client; this.query = query; }

    abstract T parse(JsonObject data);

    public void cancel() {
        canceled = true;
        Call h = http;
        if (h != null) h.cancel();
    }

    public void enqueue(Callback<T> callback) { enqueue(callback, null, null); }

    public void enqueue(Callback<T> callback, Handler handler, RetryHandler retryHandler) {
        send(callback, handler != null ? handler : new Handler(Looper.getMainLooper()), retryHandler, 1);
    }

    private void send(Callback<T> callback, Handler handler, RetryHandler retry, int attempt) {
        if (canceled) return;
        http = GraphClient.HTTP.newCall(client.request(query));
        http.enqueue(new okhttp3.Callback() {
            @Override public void onFailure(Call call, IOException e) {
                done(callback, handler, retry, attempt, null, new GraphError(e.toString(), e));
            }

            @Override public void onResponse(Call call, Response r) {
                GraphResponse<T> response = null;
                GraphError error = null;
                try {
                    String body = r.body() != null ? r.body().string() : "";
                    if (!r.isSuccessful()) {
                        error = new GraphError("HTTP " + r.code() + ": " + body);
                    } else {
                        JsonObject json = new JsonParser().parse(body).getAsJsonObject();
                        List<Error> errors = new ArrayList<>();
                        if (json.has("errors") && json.get("errors").isJsonArray()) {
                            for (JsonElement e : json.getAsJsonArray("errors")) errors.add(new Error(e.getAsJsonObject()));
                        }
                        if (!errors.isEmpty()) System.err.println("buy3: GraphQL errors " + errors + " for " + query);
                        JsonElement data = json.get("data");
                        response = new GraphResponse<>(data != null && data.isJsonObject() ? parse(data.getAsJsonObject()) : null, errors);
                    }
                } catch (Exception e) {
                    error = new GraphError("Bad response: " + e, e);
                } finally {
                    r.close();
                }
                done(callback, handler, retry, attempt, response, error);
            }
        });
    }

    private void done(Callback<T> callback, Handler handler, RetryHandler retry, int attempt, GraphResponse<T> response, GraphError error) {
        if (canceled) return;
        if (retry != null && retry.retry(attempt, response, error)) {
            TIMER.schedule(() -> send(callback, handler, retry, attempt + 1), retry.delayAfter(attempt), TimeUnit.MILLISECONDS);
            return;
        }
        handler.post(() -> {
            if (canceled) return;
            if (error != null) callback.onFailure(error);
            else callback.onResponse(response);
        });
    }
}
