/*
 * Declares the Retrofit endpoints for a user's playlists. Each method only builds a Call with a
 * body and sends nothing until the caller executes it. Parser.parseResponse then turns the
 * ServerResponse envelope into a typed result or a Failure.
 */
package com.app.features.service.network

import com.app.features.model.CreatePlaylistBody
import com.app.features.model.DeletePlaylistBody
import com.app.features.model.LoginBody
import com.app.features.model.PlaylistSessionBody
import com.app.features.model.RenamePlaylistBody
import com.app.features.model.ServerResponse
import com.app.features.model.UpdatePlaylistSessionsBody

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

interface PlaylistService {

    /**
     * Reads use POST too, because the user is identified by the LoginBody (e-mail, pass, app name)
     * in the request body rather than by a header or query.
     */
    @POST("playlists/get")
    fun getPlaylists(@Body loginBody: LoginBody): Call<ServerResponse>

    @POST("playlists/create")
    fun createPlaylist(@Body createPlaylistBody: CreatePlaylistBody): Call<ServerResponse>

    @POST("playlists/add-session")
    fun addSessionToPlaylist(@Body playlistSessionBody: PlaylistSessionBody): Call<ServerResponse>

    @POST("playlists/update-sessions")
    fun updatePlaylistSessions(@Body updatePlaylistSessionsBody: UpdatePlaylistSessionsBody): Call<ServerResponse>

    @POST("playlists/rename")
    fun renamePlaylist(@Body renamePlaylistBody: RenamePlaylistBody): Call<ServerResponse>

    @POST("playlists/delete")
    fun deletePlaylist(@Body deletePlaylistBody: DeletePlaylistBody): Call<ServerResponse>
}
