/*
 * Serves session data for the app. It syncs the catalogue into the database and passes Home feed,
 * feeling and favorites calls straight to the server. It records listens and keeps an offline
 * queue that is uploaded later, merges server activity pages with local unsynced rows, and
 * downloads audio into app files. Server methods go through online, which fails with
 * NetworkConnection without calling when offline; local methods always return Right.
 * addOfflineSession and addOfflineSeconds fill the queue and uploadOfflineSessionsAndSeconds
 * drains it, and only a full drain marks activities synced, which stops getActivities from adding
 * them. A download's file is named by session id, and an AppPreferences flag tracks it.
 */
package com.app.features.repository

import android.content.Context

import com.app.R
import com.app.core.exception.Failure
import com.app.core.functional.Either
import com.app.core.platform.NetworkHandler
import com.app.features.database.HarmonyDatabase
import com.app.features.model.ActivitiesBody
import com.app.features.model.ActivitiesResponse
import com.app.features.model.ActivitySessionItem
import com.app.features.model.AddSecondsBody
import com.app.features.model.AddSessionBody
import com.app.features.model.AddUserSecondsListenResponse
import com.app.features.model.AddUserSessionResponse
import com.app.features.model.AppBody
import com.app.features.model.CategoriesResponse
import com.app.features.model.CategoryDbItem
import com.app.features.model.DownloadedSessionItem
import com.app.features.model.FavoriteBody
import com.app.features.model.FeaturedInteractionBody
import com.app.features.model.FeaturedNewSessionsResponse
import com.app.features.model.FeaturedSessionsBody
import com.app.features.model.FeelingResponse
import com.app.features.model.LoginBody
import com.app.features.model.MessageResponse
import com.app.features.model.OfflineSessionListened
import com.app.features.model.OfflineSessionsBody
import com.app.features.model.PopularSessionsBody
import com.app.features.model.SessionItem
import com.app.features.model.SessionsResponse
import com.app.features.model.SetFeelingBody
import com.app.features.model.TimeFrameType
import com.app.features.service.network.SessionService
import com.app.features.service.network.util.Parser
import com.app.features.util.AppPreferences

import dagger.hilt.android.qualifiers.ApplicationContext

import java.io.File

import javax.inject.Inject

import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Catalogue, Home feed, listens, favorites, activity and downloads: the server calls and the
 * local database behind them.
 */
interface SessionsRepository {

    interface INetworkDatabase {
        fun syncCatalogue(): Either<Failure, Unit>
        fun getAllSessions(): Either<Failure, List<CategoryDbItem>>
        fun getPopularSessions(timeFrame: TimeFrameType): Either<Failure, SessionsResponse>
        fun getFreeSessions(): Either<Failure, SessionsResponse>
        fun getPopularCategories(): Either<Failure, CategoriesResponse>
        fun getFeaturedNewSessions(email: String?): Either<Failure, FeaturedNewSessionsResponse>
        fun setFeaturedInteraction(body: FeaturedInteractionBody): Either<Failure, MessageResponse>
        fun getFeeling(body: LoginBody): Either<Failure, FeelingResponse>
        fun setFeeling(body: SetFeelingBody): Either<Failure, SessionsResponse>
        fun addSessionListened(sessionId: Int, body: AddSessionBody): Either<Failure, AddUserSessionResponse>
        fun addUserSecondsListen(body: AddSecondsBody): Either<Failure, AddUserSecondsListenResponse>
        fun addOfflineSession(session: OfflineSessionListened): Either<Failure, Unit>
        fun addOfflineSeconds(body: AddSecondsBody): Either<Failure, Unit>
        fun uploadOfflineSessionsAndSeconds(): Either<Failure, Unit>
        fun getFavorites(body: LoginBody): Either<Failure, SessionsResponse>
        fun addFavorite(body: FavoriteBody): Either<Failure, SessionsResponse>
        fun removeFavorite(body: FavoriteBody): Either<Failure, SessionsResponse>
        fun getActivities(body: ActivitiesBody): Either<Failure, List<ActivitySessionItem>>
        fun insertActivity(item: ActivitySessionItem): Either<Failure, Unit>
        fun downloadSession(session: SessionItem, onProgress: (Int) -> Unit): Either<Failure, DownloadedSessionItem>
        fun insertDownload(item: DownloadedSessionItem): Either<Failure, Unit>
        fun removeDownload(session: SessionItem): Either<Failure, Unit>
    }

    /**
     * Server calls block on execute(), so callers run these off the main thread (use cases do).
     */
    class NetworkDatabase @Inject constructor(
        @ApplicationContext private val context: Context,
        private val networkHandler: NetworkHandler,
        private val service: SessionService,
        private val database: HarmonyDatabase,
        private val okHttpClient: OkHttpClient,
    ) : INetworkDatabase {

        /**
         * Resolved from the string resource on each access and sent in the bodies that name which
         * app is asking.
         */
        private val appName get() = context.getString(R.string.app_name_server)

        /**
         * isConnected is read once; when it is false the lambda, and with it the request, never
         * runs.
         */
        private fun <T> online(call: () -> Either<Failure, T>): Either<Failure, T> =
            when (networkHandler.isConnected) {
                true -> call()
                else -> Either.Left(Failure.NetworkConnection)
            }

        /** Replaces the local catalogue with the server's. */
        override fun syncCatalogue(): Either<Failure, Unit> = online {
            // On a failed call or decode the local catalogue is kept as it was; replaceCategories
            // runs only with a decoded reply.
            Parser.parseResponse(service.getCatalogue(AppBody(appName)), CategoriesResponse::class.java)
                .fold({ Either.Left(it) }, { Either.Right(database.replaceCategories(it.categories)) })
        }

        /**
         * Reads only the database, so it works offline, converting each stored category with
         * CategoryDbItem.fromCategoryItem.
         */
        override fun getAllSessions(): Either<Failure, List<CategoryDbItem>> =
            Either.Right(database.getCategories().map { CategoryDbItem.fromCategoryItem(it) })

        override fun getPopularSessions(timeFrame: TimeFrameType) = online {
            Parser.parseResponse(service.getPopularSessions(PopularSessionsBody(appName, timeFrame)), SessionsResponse::class.java)
        }

        override fun getFreeSessions() = online {
            Parser.parseResponse(service.getFreeSessions(AppBody(appName)), SessionsResponse::class.java)
        }

        override fun getPopularCategories() = online {
            Parser.parseResponse(service.getPopularCategories(AppBody(appName)), CategoriesResponse::class.java)
        }

        /**
         * email may be null and is passed through as is inside FeaturedSessionsBody.
         */
        override fun getFeaturedNewSessions(email: String?) = online {
            Parser.parseResponse(service.getFeaturedNewSessions(FeaturedSessionsBody(email, appName)), FeaturedNewSessionsResponse::class.java)
        }

        override fun setFeaturedInteraction(body: FeaturedInteractionBody) = online {
            Parser.parseResponse(service.setFeaturedInteraction(body), MessageResponse::class.java)
        }

        override fun getFeeling(body: LoginBody) = online {
            Parser.parseResponse(service.getFeeling(body), FeelingResponse::class.java)
        }

        override fun setFeeling(body: SetFeelingBody) = online {
            Parser.parseResponse(service.setFeeling(body), SessionsResponse::class.java)
        }

        /**
         * sessionId goes to the service as its own argument, apart from the body.
         */
        override fun addSessionListened(sessionId: Int, body: AddSessionBody) = online {
            Parser.parseResponse(service.addSessionListened(sessionId, body), AddUserSessionResponse::class.java)
        }

        override fun addUserSecondsListen(body: AddSecondsBody) = online {
            Parser.parseResponse(service.addUserSecondsListen(body), AddUserSecondsListenResponse::class.java)
        }

        /**
         * Both queue methods only write rows and need no connection; the rows wait for
         * uploadOfflineSessionsAndSeconds.
         */
        override fun addOfflineSession(session: OfflineSessionListened): Either<Failure, Unit> =
            Either.Right(database.insertOfflineListen(session))

        override fun addOfflineSeconds(body: AddSecondsBody): Either<Failure, Unit> =
            Either.Right(database.insertOfflineSeconds(body))

        /**
         * Sends the queued listens in one call and the queued seconds one by one, removing what
         * the server took. Once the queue is empty the local activity rows count as synced.
         */
        override fun uploadOfflineSessionsAndSeconds(): Either<Failure, Unit> = online {
            // Each entry is a pair: first is the row key used for deletion and second is the
            // payload that is sent.
            val listens = database.getOfflineListens()
            if (listens.isNotEmpty()) {
                // All queued listens go in one request. If it fails, nothing is deleted and the
                // seconds are not tried.
                val sent = Parser.parseResponse(service.addOfflineSessions(OfflineSessionsBody(listens.map { it.second })), MessageResponse::class.java)
                if (sent is Either.Left) return@online sent
                // Only the keys read above are deleted, so listens queued after that read stay for
                // the next upload.
                database.deleteOfflineListens(listens.map { it.first })
            }
            // Each seconds row is sent and deleted on its own. For example, with three rows where
            // the second fails, the first is deleted, the second and third stay, the Left is
            // returned and markActivitiesSynced is skipped.
            database.getOfflineSeconds().forEach { (id, seconds) ->
                val sent = Parser.parseResponse(service.addUserSecondsListen(seconds), AddUserSecondsListenResponse::class.java)
                if (sent is Either.Left) return@online sent
                database.deleteOfflineSeconds(id)
            }
            // Reached only when both queues were empty or every send succeeded.
            Either.Right(database.markActivitiesSynced())
        }

        override fun getFavorites(body: LoginBody) = online {
            Parser.parseResponse(service.getFavorites(body), SessionsResponse::class.java)
        }

        override fun addFavorite(body: FavoriteBody) = online {
            Parser.parseResponse(service.addFavorite(body), SessionsResponse::class.java)
        }

        override fun removeFavorite(body: FavoriteBody) = online {
            Parser.parseResponse(service.removeFavorite(body), SessionsResponse::class.java)
        }

        /** One page of the server's activity; the first page also holds the local unsynced rows. */
        override fun getActivities(body: ActivitiesBody): Either<Failure, List<ActivitySessionItem>> = online {
            // If the server page fails, the Left is returned and the local rows are not shown
            // either.
            Parser.parseResponse(service.getActivities(body), ActivitiesResponse::class.java).fold({ Either.Left(it) }, { response ->
                val local = if (body.page == 0) database.getUnsyncedActivities() else emptyList()
                // Merged list is newest first; for example, a local row at 500 and server rows at
                // 700 and 300 give 700, 500, 300.
                Either.Right((local + response.activities).sortedByDescending { it.timePlayed })
            })
        }

        override fun insertActivity(item: ActivitySessionItem): Either<Failure, Unit> =
            Either.Right(database.insertActivity(item))

        /**
         * Fetches the session's audio into filesDir/<sessionId>, where the player looks for it,
         * reporting progress 0..100, and marks the session downloaded.
         */
        override fun downloadSession(session: SessionItem, onProgress: (Int) -> Unit): Either<Failure, DownloadedSessionItem> = online {
            // Without an id there is no file name, so this fails with ServerError before any
            // request.
            val id = session.id ?: return@online Either.Left(Failure.ServerError)
            // For session 42 this is filesDir/42. outputStream truncates any file already there.
            val file = context.getFileStreamPath(id.toString())
            try {
                // A null URL becomes an empty string, which the request builder rejects with an
                // exception; the catch below turns that into NetworkConnection. use closes the
                // response on every path, including the early return.
                okHttpClient.newCall(Request.Builder().url(session.audioFileUrl.orEmpty()).build()).execute().use { response ->
                    val body = response.body
                    // Non-success HTTP status or no body gives ServerFailure with the HTTP code
                    // and message. The output file has not been opened yet, so nothing is left
                    // behind.
                    if (!response.isSuccessful || body == null) return@online Either.Left(Failure.ServerFailure(response.code, response.message))
                    // contentLength is -1 when the server sends no length; progress is then never
                    // reported.
                    val length = body.contentLength()
                    body.byteStream().use { input ->
                        file.outputStream().use { output ->
                            val buffer = ByteArray(8192)
                            var total = 0L
                            var read = input.read(buffer)
                            while (read >= 0) {
                                output.write(buffer, 0, read)
                                total += read
                                // The percent is floored and computed in Long, so large files do
                                // not overflow: 50,000 of 200,000 bytes gives 25.
                                if (length > 0) onProgress((total * 100 / length).toInt())
                                read = input.read(buffer)
                            }
                        }
                    }
                }
            } catch (ex: Exception) {
                // Any failure while fetching or writing removes the partial file, reports
                // NetworkConnection and leaves the downloaded flag unset.
                file.delete()
                return@online Either.Left(Failure.NetworkConnection)
            }
            // The flag is set only after the whole body is copied. No database row is written
            // here; the returned item goes to insertDownload for that.
            AppPreferences.setIsFileDownloaded(id, true)
            Either.Right(DownloadedSessionItem(session, file.path))
        }

        override fun insertDownload(item: DownloadedSessionItem): Either<Failure, Unit> =
            Either.Right(database.insertDownload(item))

        /**
         * Not wrapped in online, so removal works offline. It clears the flag, deletes the file
         * (the result of delete is ignored, so a missing file is no error) and removes the
         * database row.
         */
        override fun removeDownload(session: SessionItem): Either<Failure, Unit> {
            val id = session.id ?: return Either.Left(Failure.ServerError)
            AppPreferences.setIsFileDownloaded(id, false)
            File(context.getFileStreamPath(id.toString()).path).delete()
            return Either.Right(database.deleteDownload(id))
        }
    }
}
