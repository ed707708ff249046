/*
 * Adds the integrator's API key to every request to the payment backend, while a key is set.
 * FenlebexPos sets it; the payment-link cancellation switches it off for one request, which then
 * authenticates with the caller's login token, and sets it back afterwards.
 */
package com.fenlebex.repository.api

import okhttp3.Interceptor
import okhttp3.Response

class ApiKeyInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val key = apiKey
        val request = if (key.isNullOrEmpty()) {
            chain.request()
        } else {
            chain.request().newBuilder().header(HEADER, key).build()
        }
        return chain.proceed(request)
    }

    companion object {
        const val HEADER = "X-Api-Key"

        @Volatile
        private var apiKey: String? = null

        /** Sets the key and switches the header on; a null or empty key leaves it off. */
        fun setApiKey(key: String?) {
            apiKey = key
        }

        /** Switches the header off until setApiKey is called again. */
        fun disableApiKey() {
            apiKey = null
        }
    }
}
