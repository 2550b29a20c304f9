package ch.quavivel.relaxsounds.ui.image

import android.content.Context
import android.graphics.drawable.PictureDrawable
import com.bumptech.glide.Glide
import com.bumptech.glide.Registry
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.module.AppGlideModule
import com.caverock.androidsvg.SVG
import java.io.File
import java.io.InputStream
import java.util.concurrent.TimeUnit
import okhttp3.Cache
import okhttp3.OkHttpClient
import svg.SvgDecoder
import svg.SvgDrawableTranscoder

/**
 * Glide module that loads images through an OkHttp client with an HTTP disk cache
 * and adds SVG support.
 */
class MyAppGlideModule : AppGlideModule() {

    /**
     * Creates an OkHttpClient with a 50 MB HTTP cache, 15 second timeouts and the cache interceptor.
     */
    private fun createOkHttpClient(context: Context): OkHttpClient {
        // The HTTP cache lives under the app cache directory, so the system may delete its files
        // when storage runs low.
        val cacheDirectory = File(context.cacheDir, "http_cache")
        // 50L * 1024 * 1024 = 52,428,800 bytes; the L suffix keeps the product a Long.
        val cache = Cache(cacheDirectory, 50L * 1024 * 1024)

        return OkHttpClient.Builder()
            .cache(cache)
            .connectTimeout(15L, TimeUnit.SECONDS)
            .readTimeout(15L, TimeUnit.SECONDS)
            .addInterceptor(CacheInterceptor())
            .build()
    }

    /**
     * Each call builds a new client and a new Cache over the same directory.
     */
    override fun registerComponents(context: Context, glide: Glide, registry: Registry) {
        // Configure network sources with cache
        registry.replace(
            GlideUrl::class.java,
            InputStream::class.java,
            OkHttpUrlLoader.Factory(createOkHttpClient(context))
        )
        
        // Register SVG support
        registry.register(SVG::class.java, PictureDrawable::class.java, SvgDrawableTranscoder())
            .append(InputStream::class.java, SVG::class.java, SvgDecoder())
    }
}
