/*
 * Hilt module in the singleton component that builds one Gson, one default OkHttpClient and one
 * Retrofit from those two, then creates each backend service interface from that Retrofit. Dagger
 * builds the chain in dependency order: services need Retrofit, and Retrofit needs the client and
 * Gson. Each object is built once per process and shared by every injection site.
 */
package com.app.core.di

import com.app.BuildConfig
import com.app.features.service.network.AppService
import com.app.features.service.network.PlaylistService
import com.app.features.service.network.SessionService
import com.app.features.service.network.UserService
import com.app.features.service.network.YoutubeService
import com.google.gson.Gson

import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent

import javax.inject.Singleton

import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Retrofit for the backend. The base URL is the JVM system property "backend.url" when set (tests
 * and local runs point it at the stand-in server), else BuildConfig.URL_BASE.
 */
@Module
@InstallIn(SingletonComponent::class)
object NetworkModule {

    @Provides
    @Singleton
    fun provideGson(): Gson = Gson()

    @Provides
    @Singleton
    fun provideOkHttpClient(): OkHttpClient = OkHttpClient.Builder().build()

    /**
     * The base URL is read only once, when the singleton Retrofit is first built, so setting the
     * property afterwards changes nothing. Retrofit rejects a base URL whose path does not end in
     * a slash, so both sources need one.
     */
    @Provides
    @Singleton
    fun provideRetrofit(okHttpClient: OkHttpClient, gson: Gson): Retrofit =
        Retrofit.Builder()
            .baseUrl(System.getProperty("backend.url") ?: BuildConfig.URL_BASE)
            .client(okHttpClient)
            .addConverterFactory(GsonConverterFactory.create(gson))
            .build()

    @Provides
    @Singleton
    fun provideUserService(retrofit: Retrofit): UserService = retrofit.create(UserService::class.java)

    @Provides
    @Singleton
    fun provideYoutubeService(retrofit: Retrofit): YoutubeService = retrofit.create(YoutubeService::class.java)

    @Provides
    @Singleton
    fun provideSessionService(retrofit: Retrofit): SessionService = retrofit.create(SessionService::class.java)

    @Provides
    @Singleton
    fun providePlaylistService(retrofit: Retrofit): PlaylistService = retrofit.create(PlaylistService::class.java)

    @Provides
    @Singleton
    fun provideAppService(retrofit: Retrofit): AppService = retrofit.create(AppService::class.java)
}
