/*
 * The HTTP client every payment-backend service shares: Retrofit with Gson over OkHttp, with the
 * API-key interceptor. Its base URL and timeout are settings, so it can point at any server.
 */
package com.fenlebex.repository.api

import com.fenlebex.repository.io.ErrorResponse
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

internal object ApiClient {

    /** System property with the backend's base URL. */
    const val BASE_URL_PROPERTY = "fenlebex.api.url"
    private const val DEFAULT_BASE_URL = "http://localhost:8099/"

    /** System property with the connect, read and write timeout in milliseconds. */
    const val TIMEOUT_PROPERTY = "fenlebex.api.timeoutMs"
    private const val DEFAULT_TIMEOUT_MS = 30_000L

    private var retrofit: Retrofit? = null
    private var settings: String? = null

    /**
     * The settings are read on every call, and the client is built again when they change, so a
     * service created earlier follows a server started later.
     */
    @Synchronized
    fun <T> create(service: Class<T>): T {
        val baseUrl = (System.getProperty(BASE_URL_PROPERTY) ?: DEFAULT_BASE_URL).let {
            if (it.endsWith("/")) it else "$it/"
        }
        val timeoutMs = System.getProperty(TIMEOUT_PROPERTY)?.toLongOrNull() ?: DEFAULT_TIMEOUT_MS
        if (retrofit == null || settings != "$baseUrl $timeoutMs") {
            val httpClient = OkHttpClient.Builder()
                .addInterceptor(ApiKeyInterceptor())
                .connectTimeout(timeoutMs, TimeUnit.MILLISECONDS)
                .readTimeout(timeoutMs, TimeUnit.MILLISECONDS)
                .writeTimeout(timeoutMs, TimeUnit.MILLISECONDS)
                .build()
            retrofit = Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(httpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
            settings = "$baseUrl $timeoutMs"
        }
        return retrofit!!.create(service)
    }

    /**
     * Reads the JSON error body { "status", "message", "exception" } of a non-2xx reply; see
     * ErrorResponse for the statuses whose message is a constant.
     */
    fun errorOf(response: Response<*>): ErrorResponse {
        val body = runCatching {
            JsonParser.parseString(response.errorBody()?.string()).asJsonObject
        }.getOrNull()
        val message = when (response.code()) {
            400 -> ErrorResponse.BAD_REQUEST_MESSAGE
            401, 403 -> ErrorResponse.HTTP_FORBIDDEN_MESSAGE
            500, 501 -> ErrorResponse.IMPLEMENTATION_ERROR_MESSAGE
            502, 503, 504 -> ErrorResponse.NO_NETWORK_MESSAGE
            else -> body.text("message") ?: response.message()
        }
        return ErrorResponse(response.code(), message, body.text("exception"))
    }

    private fun JsonObject?.text(name: String): String? =
        this?.get(name)?.takeIf { it.isJsonPrimitive }?.asString
}
