/*
 * Builds the Retrofit client and unpacks each backend reply from its JSON envelope. retrofit is
 * rebuilt only when the base URL or the shared timeout changes, so a new baseUrl takes effect on
 * the next access to api. request sends the call asynchronously. It turns an empty body, a failure
 * flag, a malformed envelope or a dropped connection into onError, and a successful reply into
 * onResult, delivered to the observer with its owner.
 */
package com.gm.grasp.selfshop.net

import androidx.lifecycle.LifecycleOwner
import com.gm.grasp.selfshop.net.api.PosApi
import com.gm.grasp.selfshop.net.observer.HttpObserver
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.hx.thirdpartyframework.net.NetManager
import okhttp3.OkHttpClient
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.lang.reflect.Type
import java.util.concurrent.TimeUnit

object HttpClient {
    /**
     * Can be set through a JVM system property; otherwise a local default is used.
     */
    var baseUrl: String = System.getProperty("selfshop.server", "http://127.0.0.1:8686/")
    private val gson = Gson()
    private var built: Pair<String, Retrofit>? = null

    val retrofit: Retrofit
        /**
         * Synchronized, so concurrent callers share one built instance. Example: the same URL and
         * timeout return the cached Retrofit, but after baseUrl changes the key differs and a new
         * client is built.
         */
        @Synchronized get() {
            val key = baseUrl + "|" + NetManager.DEFAULT_TIMEOUT
            built?.let { if (it.first == key) return it.second }
            val client = OkHttpClient.Builder()
                    .connectTimeout(NetManager.DEFAULT_TIMEOUT, TimeUnit.SECONDS)
                    .readTimeout(NetManager.DEFAULT_TIMEOUT, TimeUnit.SECONDS)
                    .writeTimeout(NetManager.DEFAULT_TIMEOUT, TimeUnit.SECONDS)
                    .build()
            val r = Retrofit.Builder().baseUrl(baseUrl).client(client)
                    .addConverterFactory(GsonConverterFactory.create(gson)).build()
            built = Pair(key, r)
            return r
        }

    /**
     * Makes a new service proxy on each access, over the cached Retrofit.
     */
    val api: PosApi get() = retrofit.create(PosApi::class.java)

    /** Reads the backend envelope {success, result, error{code, message}} into [type]. */
    fun <T> request(owner: LifecycleOwner, call: Call<JsonObject>, type: Type, observer: HttpObserver<T>) {
        call.enqueue(object : Callback<JsonObject> {
            override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                try {
                    val body = response.body()
                    // Retrofit gives a null body for non-2xx replies, so an HTTP error lands here
                    // with its status code in the message.
                    if (body == null) {
                        observer.deliver(owner) { onError(ErrorCode.NET_ERROR, "网络请求失败(${response.code()})") }
                    } else if (body.get("success")?.asBoolean == true) {
                        val result: T = gson.fromJson(body.get("result"), type)
                        observer.deliver(owner) { onResult(result) }
                    } else {
                        // An envelope without an error object makes this throw, and the catch
                        // below then reports NET_ERROR with the exception text.
                        val error = body.getAsJsonObject("error")
                        observer.deliver(owner) { onError(error.get("code").asInt, error.get("message").asString) }
                    }
                } catch (e: Exception) {
                    observer.deliver(owner) { onError(ErrorCode.NET_ERROR, e.toString()) }
                }
            }

            // Transport failures, such as timeouts or no connection, arrive here.
            override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                observer.deliver(owner) { onError(ErrorCode.NET_ERROR, "网络连接失败: ${t.message}") }
            }
        })
    }
}
