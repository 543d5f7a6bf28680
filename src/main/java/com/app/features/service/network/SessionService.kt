/*
 * Declares the Retrofit endpoints for session content, listening data, favorites and activity.
 * Every method returns an unexecuted Call whose reply is the ServerResponse envelope. A caller
 * runs it through Parser.parseResponse, which calls execute() and so blocks; the call therefore
 * belongs off the main thread. A failed reply becomes a Failure, and a success is decoded from the
 * payload string into the type the caller asks for.
 */
package com.app.features.service.network

import com.app.features.model.ActivitiesBody
import com.app.features.model.AddSecondsBody
import com.app.features.model.AddSessionBody
import com.app.features.model.AppBody
import com.app.features.model.FavoriteBody
import com.app.features.model.FeaturedInteractionBody
import com.app.features.model.FeaturedSessionsBody
import com.app.features.model.LoginBody
import com.app.features.model.OfflineSessionsBody
import com.app.features.model.PopularSessionsBody
import com.app.features.model.ServerResponse
import com.app.features.model.SetFeelingBody

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Path

/**
 * Catalogue, Home feed, listens, favorites and activity calls.
 */
interface SessionService {

    @POST("sessions/catalogue")
    fun getCatalogue(@Body appBody: AppBody): Call<ServerResponse>

    @POST("sessions/popular")
    fun getPopularSessions(@Body popularSessionsBody: PopularSessionsBody): Call<ServerResponse>

    @POST("sessions/free")
    fun getFreeSessions(@Body appBody: AppBody): Call<ServerResponse>

    @POST("sessions/popular-categories")
    fun getPopularCategories(@Body appBody: AppBody): Call<ServerResponse>

    @POST("sessions/featured")
    fun getFeaturedNewSessions(@Body featuredSessionsBody: FeaturedSessionsBody): Call<ServerResponse>

    @POST("sessions/featured/interaction")
    fun setFeaturedInteraction(@Body featuredInteractionBody: FeaturedInteractionBody): Call<ServerResponse>

    @POST("feeling/get")
    fun getFeeling(@Body loginBody: LoginBody): Call<ServerResponse>

    @POST("feeling/set")
    fun setFeeling(@Body setFeelingBody: SetFeelingBody): Call<ServerResponse>

    /**
     * sessionId is placed in the URL path and the AddSessionBody in the request body, so id 42
     * posts to sessions/42/listened.
     */
    @POST("sessions/{sessionId}/listened")
    fun addSessionListened(@Path("sessionId") sessionId: Int, @Body addSessionBody: AddSessionBody): Call<ServerResponse>

    @POST("sessions/seconds")
    fun addUserSecondsListen(@Body addSecondsBody: AddSecondsBody): Call<ServerResponse>

    /**
     * Uploads in one batch body the listens that were queued on the device because sending them
     * failed.
     */
    @POST("sessions/listened/offline")
    fun addOfflineSessions(@Body offlineSessionsBody: OfflineSessionsBody): Call<ServerResponse>

    @POST("favorites/get")
    fun getFavorites(@Body loginBody: LoginBody): Call<ServerResponse>

    /**
     * Add and remove share FavoriteBody and differ only in path. AddFavoriteUseCase fills that
     * body with the stored e-mail, the pass and the session id.
     */
    @POST("favorites/add")
    fun addFavorite(@Body favoriteBody: FavoriteBody): Call<ServerResponse>

    @POST("favorites/remove")
    fun removeFavorite(@Body favoriteBody: FavoriteBody): Call<ServerResponse>

    @POST("activity/list")
    fun getActivities(@Body activitiesBody: ActivitiesBody): Call<ServerResponse>
}
