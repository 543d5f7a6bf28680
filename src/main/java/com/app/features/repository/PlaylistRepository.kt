/*
 * Keeps the user's playlists in step between the server and the local database. Reads and plain
 * local edits touch only the database and always return Right, while getPlaylists first pulls the
 * server's list into the database when a connection exists. Calls that reach the server send the
 * stored email and pass and run under one lock shared by every instance. createPlaylist,
 * addSessionToPlaylist and removeSessionFromPlaylist save the returned ServerPlaylist locally.
 * Rename, delete and updatePlaylistSessionsOnServer return the server's reply and leave the
 * database to the separate local methods.
 */
package com.app.features.repository

import android.content.Context
import androidx.lifecycle.LiveData

import com.app.R
import com.app.core.exception.Failure
import com.app.core.functional.Either
import com.app.core.platform.NetworkHandler
import com.app.features.database.HarmonyDatabase
import com.app.features.model.CreatePlaylistBody
import com.app.features.model.DeletePlaylistBody
import com.app.features.model.LoginBody
import com.app.features.model.MessageResponse
import com.app.features.model.PlaylistItem
import com.app.features.model.PlaylistSessionBody
import com.app.features.model.PlaylistSessionItem
import com.app.features.model.PlaylistSessionItemList
import com.app.features.model.PlaylistsResponse
import com.app.features.model.RenamePlaylistBody
import com.app.features.model.ServerPlaylist
import com.app.features.model.SessionItemListJson
import com.app.features.model.UpdatePlaylistSessionsBody
import com.app.features.service.network.PlaylistService
import com.app.features.service.network.util.Parser
import com.app.features.util.AppPreferences

import dagger.hilt.android.qualifiers.ApplicationContext

import javax.inject.Inject

/**
 * The user's playlists: kept on the server, mirrored in the local database. Server changes that
 * return the playlist write the server's version back to the database.
 */
interface PlaylistRepository {

    interface INetworkDatabase {
        fun getPlaylists(): Either<Failure, List<PlaylistSessionItemList>>
        fun getAllPlaylists(): Either<Failure, List<PlaylistSessionItemList>>
        fun getPlaylist(id: Int): Either<Failure, PlaylistSessionItemList>
        fun getPlaylistSessionsById(id: Int): Either<Failure, LiveData<List<PlaylistSessionItem>>>
        fun insertSessionInPlaylist(item: PlaylistSessionItem): Either<Failure, Unit>
        fun deleteSessionFromPlaylist(item: PlaylistSessionItem): Either<Failure, Unit>
        fun updateSessionInPlaylist(item: PlaylistSessionItem): Either<Failure, Unit>
        fun renamePlaylist(id: Int, name: String): Either<Failure, Unit>
        fun deletePlaylist(id: Int): Either<Failure, Unit>
        fun createPlaylist(name: String): Either<Failure, PlaylistItem>
        fun addSessionToPlaylist(item: SessionItemListJson): Either<Failure, Unit>
        fun removeSessionFromPlaylist(item: PlaylistSessionItem): Either<Failure, Unit>
        fun updatePlaylistSessionsOnServer(playlist: PlaylistSessionItemList): Either<Failure, ServerPlaylist>
        fun renamePlaylistOnServer(name: String, externalId: Long): Either<Failure, ServerPlaylist>
        fun deletePlaylistFromServer(externalId: Long): Either<Failure, MessageResponse>
    }

    class NetworkDatabase @Inject constructor(
        @ApplicationContext private val context: Context,
        private val networkHandler: NetworkHandler,
        private val service: PlaylistService,
        private val database: HarmonyDatabase,
    ) : INetworkDatabase {

        /**
         * Both are read from AppPreferences on each access, so each request carries whatever
         * credentials are stored when it is sent.
         */
        private val email get() = AppPreferences.email ?: ""
        private val pass get() = AppPreferences.pass ?: ""

        // One server call with its database write at a time, so that a sync fetched before an edit
        // can't write its older list over the edit.
        private fun <T> online(call: () -> Either<Failure, T>): Either<Failure, T> = synchronized(lock) {
            // The connectivity check runs inside the lock, so even an offline call waits for a
            // running call to finish before it returns.
            when (networkHandler.isConnected) {
                true -> call()
                else -> Either.Left(Failure.NetworkConnection)
            }
        }

        /**
         * Loads the server's playlists into the database and returns the database's. Without a
         * connection the database's playlists are returned as they are.
         */
        override fun getPlaylists(): Either<Failure, List<PlaylistSessionItemList>> = synchronized(lock) {
            // Uses the lock directly instead of online, because offline this falls back to the
            // database instead of failing with NetworkConnection.
            if (!networkHandler.isConnected) getAllPlaylists()
            else Parser.parseResponse(
                service.getPlaylists(LoginBody(email, pass, context.getString(R.string.app_name_server))),
                PlaylistsResponse::class.java
            ).fold({ Either.Left(it) }, {
                // Runs only on a successful decode; on a failure the Left is returned and the
                // database is left untouched.
                database.savePlaylists(it.playlists)
                // The result is read back from the database instead of built from the reply, so
                // callers get rows with their local ids.
                getAllPlaylists()
            })
        }

        override fun getAllPlaylists(): Either<Failure, List<PlaylistSessionItemList>> =
            Either.Right(database.getPlaylists())

        /**
         * A missing row is reported as ServerFailure(404, ...) even though no server call was
         * made, so callers see the same shape as a server-side not-found.
         */
        override fun getPlaylist(id: Int): Either<Failure, PlaylistSessionItemList> =
            database.getPlaylist(id)?.let { Either.Right(it) } ?: Either.Left(Failure.ServerFailure(404, "Playlist not found"))

        override fun getPlaylistSessionsById(id: Int): Either<Failure, LiveData<List<PlaylistSessionItem>>> =
            Either.Right(database.observePlaylistSessions(id))

        /**
         * The local edits from here to deletePlaylist always return Right and never contact the
         * server.
         */
        override fun insertSessionInPlaylist(item: PlaylistSessionItem): Either<Failure, Unit> =
            Either.Right(database.insertPlaylistSession(item))

        override fun deleteSessionFromPlaylist(item: PlaylistSessionItem): Either<Failure, Unit> =
            Either.Right(database.deletePlaylistSession(item))

        override fun updateSessionInPlaylist(item: PlaylistSessionItem): Either<Failure, Unit> =
            Either.Right(database.updatePlaylistSession(item))

        override fun renamePlaylist(id: Int, name: String): Either<Failure, Unit> =
            Either.Right(database.renamePlaylist(id, name))

        override fun deletePlaylist(id: Int): Either<Failure, Unit> =
            Either.Right(database.deletePlaylist(id))

        /**
         * The server creates the playlist first and the database is written only on success. The
         * PlaylistItem takes the value savePlaylist returns as its first argument, plus the
         * server's name and id; for example, a reply with id 57 and name "Sleep" gives
         * PlaylistItem(<savePlaylist result>, "Sleep", 57).
         */
        override fun createPlaylist(name: String): Either<Failure, PlaylistItem> = online {
            Parser.parseResponse(service.createPlaylist(CreatePlaylistBody(email, pass, name)), ServerPlaylist::class.java)
                .fold({ Either.Left(it) }, { Either.Right(PlaylistItem(database.savePlaylist(it), it.name, it.id)) })
        }

        override fun addSessionToPlaylist(item: SessionItemListJson): Either<Failure, Unit> = online {
            // playlistId is the local id; the local row is looked up to get the externalId the
            // server needs. Both ids are narrowed with toInt, so they must fit in an Int. An
            // unknown local id returns the 404 Left without a request.
            getPlaylist(item.playlistId.toInt()).fold({ Either.Left(it) }, { playlist ->
                Parser.parseResponse(
                    service.addSessionToPlaylist(PlaylistSessionBody(email, pass, playlist.playlistItem.externalId, item.sessionItemId.toInt())),
                    ServerPlaylist::class.java
                ).fold({ Either.Left(it) }, { database.savePlaylist(it); Either.Right(Unit) })
            })
        }

        /**
         * Removal is done by sending the whole remaining list, not a single delete. Every entry
         * whose own id equals item.id is dropped; for example, entries with ids 1, 2 and 3,
         * removing 2, send the session ids of entries 1 and 3 in that order.
         */
        override fun removeSessionFromPlaylist(item: PlaylistSessionItem): Either<Failure, Unit> = online {
            // updatePlaylistSessionsOnServer enters online again while this thread already holds
            // the lock; JVM monitors are reentrant, so the thread does not block itself.
            getPlaylist(item.playlistId).fold({ Either.Left(it) }, { playlist ->
                updatePlaylistSessionsOnServer(playlist.copy(sessionItems = playlist.sessionItems.filter { it.id != item.id }))
                    .fold({ Either.Left(it) }, { database.savePlaylist(it); Either.Right(Unit) })
            })
        }

        /** Makes the server's session list of the playlist the given one, in the given order. */
        override fun updatePlaylistSessionsOnServer(playlist: PlaylistSessionItemList): Either<Failure, ServerPlaylist> = online {
            // Entries whose session id is null are dropped by mapNotNull, so they vanish from the
            // server's list. The rest keep their order.
            Parser.parseResponse(
                service.updatePlaylistSessions(
                    UpdatePlaylistSessionsBody(email, pass, playlist.playlistItem.externalId, playlist.sessionItems.mapNotNull { it.sessionItem.id })
                ),
                ServerPlaylist::class.java
            )
        }

        /**
         * Changes only the server; the local name stays as it was until renamePlaylist is called.
         */
        override fun renamePlaylistOnServer(name: String, externalId: Long): Either<Failure, ServerPlaylist> = online {
            Parser.parseResponse(service.renamePlaylist(RenamePlaylistBody(email, pass, externalId, name)), ServerPlaylist::class.java)
        }

        /**
         * Deletes only on the server; the local row stays until deletePlaylist is called.
         */
        override fun deletePlaylistFromServer(externalId: Long): Either<Failure, MessageResponse> = online {
            Parser.parseResponse(service.deletePlaylist(DeletePlaylistBody(email, pass, externalId)), MessageResponse::class.java)
        }

        private companion object {
            /**
             * The lock lives in the companion object, so it is shared by every NetworkDatabase in
             * the process, not held per instance.
             */
            val lock = Any()
        }
    }
}
