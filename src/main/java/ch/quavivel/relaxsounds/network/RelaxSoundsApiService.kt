/*
 * Declares the Retrofit endpoints for fetching sounds and scenes. Each call returns an RxJava
 * Observable, and the search term is sent as the query parameter.
 */
package ch.quavivel.relaxsounds.network

import io.reactivex.Observable
import ch.quavivel.relaxsounds.network.model.ApiScene
import ch.quavivel.relaxsounds.network.model.ApiSound
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

interface RelaxSoundsApiService {
    @GET("sounds")
    fun sounds(@Query("query") query: String): Observable<List<ApiSound>>

    @GET("sounds/{soundId}")
    fun sound(@Path("soundId") soundId: String): Observable<ApiSound>

    @GET("scenes")
    fun scenes(@Query("query") query: String): Observable<List<ApiScene>>
}
