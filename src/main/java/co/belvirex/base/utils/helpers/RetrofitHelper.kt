package co.belvirex.base.utils.helpers

import okhttp3.OkHttpClient

import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object RetrofitHelper {

    // Replaceable (the test/start harness points the services elsewhere through it).
    var httpClient: OkHttpClient = OkHttpClient()

    /**
     * Null when baseUrl is not a valid URL. A key is sent as the X-Api-Key header.
     */
    fun createClient(baseUrl: String, key: String? = null): Retrofit? {
        val client = if (key == null) httpClient else httpClient.newBuilder()
            .addInterceptor { chain -> chain.proceed(chain.request().newBuilder().header("X-Api-Key", key).build()) }
            .build()
        return try {
            Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
        } catch (e: IllegalArgumentException) {
            null
        }
    }
}

/**
 * Enqueues the call: a successful response with a body goes to success, anything else to error
 * (nothing when the call was cancelled). Callbacks arrive on the main thread.
 */
fun <T> Call<T>.runService(success: (T) -> Unit, error: (Throwable) -> Unit = {}) {
    enqueue(object : Callback<T> {
        override fun onResponse(call: Call<T>, response: Response<T>) {
            val body = response.body()
            if (response.isSuccessful && body != null) success(body) else error(HttpException(response))
        }

        override fun onFailure(call: Call<T>, t: Throwable) {
            if (!call.isCanceled) error(t)
        }
    })
}
