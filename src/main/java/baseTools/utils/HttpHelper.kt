/*
 * Wraps one shared OkHttpClient to send GET requests and reports every outcome as a ResponseData.
 * The callback form enqueues on the client's dispatcher, the blocking form runs inline, and the
 * suspend form runs the blocking one on the IO dispatcher. cancelAll reaches calls started by any
 * of them.
 */
package baseTools.utils

import java.io.IOException

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import okhttp3.Call
import okhttp3.Callback
import okhttp3.Headers
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody

import org.json.JSONObject

object HttpHelper {
    private val httpClient = OkHttpClient()

    suspend fun getContentString(url: String, headers: JSONObject? = null): String? = withContext(Dispatchers.IO){
        // The body is returned whether or not the request succeeded
        return@withContext get(url, headers).response?.body?.string()
    }

    fun get(
        url: String,
        headers: JSONObject? = null,
        callback: (ResponseData) -> Unit){
        // Errors thrown while building the request, such as a malformed URL, reach the callback at
        // once on the calling thread with a null response.
        try {
            val request = Request.Builder().url(url).tag(url).headers(jsonToHeaders(headers)).build()
            httpClient.newCall(request).enqueue(
                object : Callback {
                    override fun onFailure(call: Call, e: IOException) {
                        // A network failure becomes a made-up response with code 0, the exception
                        // text as its message (or "null") and a JSON failure body, so callers on
                        // this path still get a body to read.
                        val response = Response.Builder().
                        request(request).protocol(Protocol.HTTP_1_1).code(0).message(e.message.toString()).body(
                            // TODO: Подумать на счет кода
                            "{\"success\":false}".toResponseBody("application/json".toMediaType())
                        ).addHeader("Content-Type", "application/json").build()
                        callback(ResponseData(response, e, false))
                    }

                    override fun onResponse(call: Call, response: Response) {
                        // The body closes when the callback returns, so read it there.
                        response.use {
                            callback(ResponseData(response, null, response.isSuccessful))
                        }
                    }
                },
            )
        }catch (e: Exception){
            callback(ResponseData(null, e, false))
        }
    }

    /**
     * Blocks the calling thread. The caller owns the returned Response and must close it, and
     * success is false for non-2xx codes too.
     */
    fun get(
        url: String,
        headers: JSONObject? = null
    ): ResponseData{
        return try {
            val response = httpClient.newCall(
                Request.Builder().url(url).tag(url).headers(jsonToHeaders(headers)).build()
            ).execute()
            ResponseData(response, null, response.isSuccessful)
        }catch (e: Exception){
            ResponseData(null, e, false)
        }
    }

    fun cancel(tag: String){
    }

    fun cancelAll(){
        httpClient.dispatcher.cancelAll()
    }

    /**
     * Each key becomes one header; Headers.Builder.add throws on names or values OkHttp rejects,
     * which both get methods catch.
     */
    fun jsonToHeaders(jsonObject: JSONObject?): Headers {
        val headersBuilder = Headers.Builder()
        jsonObject?.let {
            for (key in it.keys()) {
                val value = it.getString(key)
                headersBuilder.add(key, value)
            }
        }
        return headersBuilder.build()
    }
}
