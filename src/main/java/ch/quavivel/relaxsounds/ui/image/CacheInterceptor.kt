package ch.quavivel.relaxsounds.ui.image

import logging.Logger
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Interceptor for OkHttp that adds cache control headers to requests and responses
 * and falls back to cached responses when the network request fails.
 */
class CacheInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val originalRequest = chain.request()

        // 86400 seconds is 24 hours.
        val requestBuilder = originalRequest.newBuilder()
            .header("Cache-Control", "public, max-age=86400")
        val request = requestBuilder.build()

        try {
            val response = chain.proceed(request)
            return response.newBuilder().apply {
                header("Cache-Control", "public, max-age=86400")
                removeHeader("Pragma")
            }.build()
        } catch (e: Exception) {
            Logger.tree.loge(e, "Network request failed, attempting to serve from cache")
            // On network error, use only cached response
            val cachedRequest = request.newBuilder()
                .header("Cache-Control", "public, only-if-cached, max-stale=${Int.MAX_VALUE}")
                .build()
            return chain.proceed(cachedRequest)
        }
    }
}
