/*
 * Declares endpoints for the user's continue-watching list and watchlist, free-form YQL queries,
 * notification unsubscribe, and asset or update lookups. Most queries are fixed and pre-encoded
 * inside the URL, so changing one means editing the encoded string. Every call returns an
 * Observable that sends the request on subscription.
 */
package com.yahoo.mobile.client.android.plus7.api

import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Query

interface OAuthApiService {

    @POST("/v1/yql?q=SELECT%20*%20FROM%20cdp.lists%20where%20property%20%3D%20%27tv%27%20and%20device%20%3D%20%27play%27%20and%20list%20%3D%20%27continue-watching%27&format=json&jsonCompat=new&crossProduct=optimized")
    fun continueWatch(@Header("Cookie") authCookie: String): Observable<ContinueWatchResponse>

    @POST("/v1/yql?q=SELECT%20*%20FROM%20cdp.lists%20where%20property%20%3D%20%27tv%27%20and%20device%20%3D%20%27play%27%20and%20list%20%3D%20%27watchlist%27&format=json&jsonCompat=new&crossProduct=optimized")
    fun watchlist(@Header("Cookie") authCookie: String): Observable<WatchlistResponse>

    /**
     * The query text goes in the q parameter, and Retrofit encodes it, so callers pass it
     * unencoded.
     */
    @POST("/v1/yql?format=json&jsonCompat=new&crossProduct=optimized")
    fun plus7YQL(@Query("q") query: String, @Header("Cookie") authCookie: String): Observable<YQLResponse>

    /**
     * Sends the token and appId as query parameters with the user's cookie. The body is mapped
     * into YQLResponse, which keeps no fields.
     */
    @POST("/v1/notifications/app/unsubscribe?format=json&jsonCompat=new&crossProduct=optimized")
    fun plus7YQLUnsubscribe(
        @Query("token") token: String,
        @Query("appId") appId: String,
        @Header("Cookie") authCookie: String
    ): Observable<YQLResponse>

    /**
     * asset and updateCheck use the same URL and differ only in the type the body is mapped into,
     * AssetResponse or UpdateResponse.
     */
    @GET("/v1/yql?q=select%20*%20from%20al-asset%20where%20assetid%3D%40assetId%20and%20include%20%3D%20%22files%2Clinks%22%3B&format=json&jsonCompat=new&crossProduct=optimized")
    fun asset(@Query("assetId") assetId: String): Observable<AssetResponse>

    @GET("/v1/yql?q=select%20*%20from%20al-asset%20where%20assetid%3D%40assetId%20and%20include%20%3D%20%22files%2Clinks%22%3B&format=json&jsonCompat=new&crossProduct=optimized")
    fun updateCheck(@Query("assetId") assetId: String): Observable<UpdateResponse>
}
