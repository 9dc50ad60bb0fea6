/*
 * Provides the app's two Retrofit services as singletons, each built against its own base URL from
 * Config but with the same Jackson and RxJava2 setup.
 */
package com.yahoo.mobile.client.android.plus7.api

import com.fasterxml.jackson.databind.DeserializationFeature
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.module.kotlin.KotlinModule
import com.yahoo.mobile.client.android.plus7.Config

import dagger.Module
import dagger.Provides

import javax.inject.Singleton

import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.jackson.JacksonConverterFactory

/**
 * The backend's two services: JSON read with Jackson (the Kotlin replies through their
 * constructors, unknown fields ignored), calls returned as Rx Observables.
 */
@Module
class ApiModule {

    @Singleton
    @Provides
    fun apiService(): ApiService = retrofit(Config.apiBaseUrl()).create(ApiService::class.java)

    @Singleton
    @Provides
    fun oauthApiService(): OAuthApiService = retrofit(Config.oauthApiBaseUrl()).create(OAuthApiService::class.java)

    /**
     * Called once per service, so each gets its own Retrofit and ObjectMapper; Retrofit requires
     * the base URL to end in "/", which Config's defaults do.
     */
    private fun retrofit(baseUrl: String): Retrofit = Retrofit.Builder()
            .baseUrl(baseUrl)
            .addConverterFactory(JacksonConverterFactory.create(ObjectMapper()
                    .registerModule(KotlinModule())
                    .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)))
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build()
}
