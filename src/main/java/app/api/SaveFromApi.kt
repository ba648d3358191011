package app.api

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Query

/**
 * Link-info API: answers with the page text whose script hands the media links to the JS bridge.
 */
interface SaveFromApi {
    @GET("info")
    fun getDownloadInfo(@Query("url") url: String, @Query("submit") submit: String, @Query("new") new: Int,
                        @Query("lang") lang: String, @Query("app") app: String): Call<String>
}
