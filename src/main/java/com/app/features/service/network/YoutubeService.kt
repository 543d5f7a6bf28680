/*
 * Declares the single POST that fetches videos, returning the envelope for Parser to decode.
 */
package com.app.features.service.network

import com.app.features.model.GetYouTubeVideosBody
import com.app.features.model.ServerResponse

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

interface YoutubeService {

    @POST("videos")
    fun getYoutubeVideos(@Body getYouTubeVideosBody: GetYouTubeVideosBody): Call<ServerResponse>
}
