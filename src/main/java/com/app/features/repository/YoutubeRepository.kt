/*
 * Fetches a list of YouTube videos from the backend and converts the reply into an Either. The
 * payload arrives as an escaped, quoted JSON string inside a ServerResponse envelope, so both
 * success and error bodies are unescaped and decoded a second time. Failures classed as 500 get
 * extra Crashlytics context (user id, HTTP code, message, the parsed result) before a non-fatal is
 * recorded. Offline gives Failure.NetworkConnection, and every caught exception becomes
 * Failure.ServerError.
 */
package com.app.features.repository

import com.app.core.exception.Failure
import com.app.core.functional.Either
import com.app.core.platform.NetworkHandler
import com.app.features.model.GetYouTubeVideosBody
import com.app.features.model.ServerBody
import com.app.features.model.ServerResponse
import com.app.features.model.YouTubeVideosResponse
import com.app.features.service.network.YoutubeService
import com.app.features.util.AppPreferences
import com.google.firebase.crashlytics.CustomKeysAndValues
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.gson.Gson

import javax.inject.Inject

import retrofit2.Response

interface YoutubeRepository {

    interface INetworkDatabase {
        fun getYoutubeVideos(getYouTubeVideosBody: GetYouTubeVideosBody): Either<Failure, YouTubeVideosResponse>
    }

    class NetworkDatabase @Inject constructor(private val networkHandler: NetworkHandler, private val youtubeService: YoutubeService) : INetworkDatabase {

        override fun getYoutubeVideos(getYouTubeVideosBody: GetYouTubeVideosBody): Either<Failure, YouTubeVideosResponse> {
            return when (networkHandler.isConnected) {
                true -> {
                    var response: Response<ServerResponse>? = null
                    var crashlytics: FirebaseCrashlytics? = null
                    try {
                        // If execute() throws, control jumps to the outermost catch, which returns
                        // Failure.ServerError without reporting to Crashlytics.
                        response = youtubeService.getYoutubeVideos(getYouTubeVideosBody).execute()
                        crashlytics = FirebaseCrashlytics.getInstance()
                        try {
                            // errorCode decides whether the extra report below runs. It stays 200
                            // on success and on decode failures, and it takes the server's
                            // responseCode on a parsed error. For example, a server-reported 404
                            // skips the report, while a 500 triggers it.
                            var errorCode = 200
                            val clientParsedResponse: Either<Failure, YouTubeVideosResponse> = when {
                                response?.body() != null -> {
                                    // Cleanup example: "{\"items\":[]}" loses every backslash to
                                    // become "{"items":[]}", then its outer quotes, leaving
                                    // {"items":[]} for Gson. A null body field makes the cast
                                    // throw, which ends in the last inner catch.
                                    Either.Right(
                                        Gson().fromJson(
                                            (response?.body()?.body as String).replace("\\", "").removePrefix("\"").removeSuffix("\""),
                                            YouTubeVideosResponse::class.java
                                        )
                                    )
                                }
                                // Retrofit fills errorBody for non-2xx replies. string() consumes
                                // that body, so it is read only this once.
                                response?.errorBody() != null -> {
                                    val responseString = response?.errorBody()?.string()
                                    val errorResponse = Gson().fromJson<ServerResponse>(responseString, ServerResponse::class.java)
                                    // If the error text decodes to null or has no body field, the
                                    // else branch reports a generic 500.
                                    if (errorResponse?.body != null) {
                                        val errorBodyString = (errorResponse.body as String).replace("\\", "").removePrefix("\"").removeSuffix("\"")
                                        try {
                                            // The body field is replaced in place, from the
                                            // escaped String to the decoded ServerBody, so the
                                            // casts that follow read the decoded form.
                                            errorResponse.body = Gson().fromJson(errorBodyString, ServerBody::class.java)
                                            errorCode = (errorResponse.body as ServerBody).responseCode
                                            Either.Left(Failure.ServerFailure((errorResponse.body as ServerBody).responseCode, (errorResponse.body as ServerBody).message))
                                        } catch (ex: Exception) {
                                            // errorCode stays 200 here, so this failure skips the
                                            // extra report below.
                                            crashlytics.recordException(ex)
                                            Either.Left(Failure.ServerError)
                                        }
                                    } else {
                                        crashlytics.log("Null response body - parseResponse()")
                                        crashlytics.setCustomKey("errorBody", responseString.toString())
                                        errorCode = 500
                                        Either.Left(Failure.ServerFailure(500, "Internal Server Error"))
                                    }
                                }
                                else -> {
                                    errorCode = 500
                                    Either.Left(Failure.ServerError)
                                }
                            }
                            if (clientParsedResponse is Either.Left<Failure> && errorCode == 500) {
                                // Attaches the stored user id, if there is one, so the report can
                                // be tied to an account.
                                AppPreferences.userId?.let { crashlytics.setUserId(it) } //track user
                                // If building the keys or serializing the result throws, the catch
                                // falls back to plain log lines with the same information.
                                try {
                                    val customKeysAndValues =
                                        CustomKeysAndValues.Builder()
                                            .putString("httpCode", response?.code().toString())
                                            .putString("message", response?.message())
                                            .build()
                                    crashlytics.setCustomKeys(customKeysAndValues)
                                    crashlytics.log(response.toString())
                                    crashlytics.setCustomKey("clientParsedResponse", Gson().toJson(clientParsedResponse))
                                } catch (ex: Exception) {
                                    crashlytics.log(response.toString())
                                    crashlytics.log(clientParsedResponse.toString())
                                }
                                // A synthetic exception is recorded so the keys and logs set above
                                // are sent as one non-fatal report.
                                crashlytics.recordException(Exception("ServerParserError"))
                            }
                            clientParsedResponse
                        } catch (ex: Exception) {
                            AppPreferences.userId?.let { crashlytics.setUserId(it) } //track user
                            crashlytics.recordException(ex)
                            Either.Left(Failure.ServerError)
                        }
                    } catch (ex: Exception) {
                        Either.Left(Failure.ServerError)
                    }
                }
                else -> Either.Left(Failure.NetworkConnection)
            }
        }

    }

}
