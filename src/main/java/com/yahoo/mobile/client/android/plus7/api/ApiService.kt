/*
 * Declares Retrofit endpoints for the show catalogue, episode lists, live streams, recommendations
 * and analytics pings. The catalogue, live and recommendation calls return Observables, which
 * issue the request when subscribed. The analytics calls return Call objects, which the caller
 * must execute or enqueue itself.
 */
package com.yahoo.mobile.client.android.plus7.api

import io.reactivex.Observable
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.QueryMap

interface ApiService {

    /**
     * The path is inserted without encoding, so any slashes it holds stay as path separators. The
     * key is added after the fixed device parameter.
     */
    @GET("v1/plus7{path}?device=play")
    fun plus7(
        @Path(value = "path", encoded = true) path: String,
        @Query("key") key: String,
        @Header("Cookie") authCookie: String): Observable<EpisodeListResponse>

    /**
     * Works like plus7, with an extra offset query parameter.
     */
    @GET("/v1/plus7{path}?device=play")
    fun plus7WithOffset(
        @Path(value = "path", encoded = true) path: String,
        @Query("key") key: String,
        @Query("offset") offset: Long,
        @Header("cookie") cookie: String): Observable<EpisodeListResponse>

    @GET("v1/plus7/shows{path}?device=play")
    fun plus7Showlist(
        @Path(value = "path", encoded = true) path: String,
        @Header("Cookie") authCookie: String): Observable<ShowListResponse>

    /**
     * The postcode fills a single path segment and is percent-encoded, unlike the encoded paths
     * above.
     */
    @POST("/v1/livestream/postcode/{postcode}")
    fun live(@Path("postcode") postcode: String): Observable<LiveResponse>

    @GET("/v1/recommendations/plus7")
    fun recommendations(
        @Query("asset_id") assetId: String,
        @Query("exclude.json") watchedEpisode: String): Observable<RecommendationsResponse>

    /**
     * The map's keys and values are sent as given, without further encoding, so callers must
     * encode them first.
     */
    @GET("/analytics/event")
    fun analytics_event(
        @Query("player") player: String,
        @Query("uid") uid: String,
        @Query("type") type: String,
        @QueryMap(encoded = true) data: Map<String, String>): Call<UselessResponse>

    @GET("/analytics/video/ad/s")
    fun analytics_ad_start(
        @Query("player") player: String,
        @Query("uid") uid: String,
        @QueryMap(encoded = true) data: Map<String, String>): Call<UselessResponse>

    @GET("/analytics/video/ad/c")
    fun analytics_ad_complete(
        @Query("player") player: String,
        @Query("uid") uid: String,
        @QueryMap(encoded = true) data: Map<String, String>): Call<UselessResponse>

    /**
     * Shares its endpoint with analytics_ad_error_detail. This variant sends the ad and asset ids
     * as fixed parameters, while the other passes extra fields as an already encoded map.
     */
    @GET("/analytics/video/ad/e")
    fun analytics_ad_error(
        @Query("player") player: String,
        @Query("uid") uid: String,
        @Query("adId") adId: String,
        @Query("assetId") assetId: String,
        @Query("error") error: String): Call<UselessResponse>

    @GET("/analytics/video/ad/e")
    fun analytics_ad_error_detail(
        @Query("player") player: String,
        @Query("uid") uid: String,
        @Query("error") error: String,
        @QueryMap(encoded = true) data: Map<String, String>): Call<UselessResponse>
}
