package com.app.features.service.network.util

import com.app.core.exception.Failure
import com.app.core.functional.Either
import com.app.features.model.ServerBody
import com.app.features.model.ServerResponse
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.gson.Gson

import java.io.IOException

import retrofit2.Call
import retrofit2.Response

/**
 * Maps the backend envelope to Either. A success carries the payload as a JSON string in body; an
 * error carries a ServerBody (responseCode, message) the same way.
 */
object Parser {

    fun parseServerResponse(response: Response<ServerResponse>): Either<Failure, ServerResponse> {
        return try {
            when {
                response.body() != null -> Either.Right(response.body()!!)
                response.errorBody() != null -> {
                    val responseString = response.errorBody()?.string()
                    val errorResponse = Gson().fromJson(responseString, ServerResponse::class.java)
                    if (errorResponse?.body != null) {
                        val serverBody = Gson().fromJson(errorResponse.body as String, ServerBody::class.java)
                        Either.Left(Failure.ServerFailure(serverBody.responseCode, serverBody.message))
                    } else {
                        FirebaseCrashlytics.getInstance().log("Null response body - parseResponse()")
                        Either.Left(Failure.ServerFailure(500, "Internal Server Error"))
                    }
                }
                else -> Either.Left(Failure.ServerError)
            }
        } catch (ex: Exception) {
            FirebaseCrashlytics.getInstance().recordException(ex)
            Either.Left(Failure.ServerError)
        }
    }

    /**
     * Runs the call and decodes the payload string of a success into type. A transport error is a
     * NetworkConnection failure.
     */
    fun <T> parseResponse(call: Call<ServerResponse>, type: Class<T>): Either<Failure, T> {
        val response = try {
            call.execute()
        } catch (ex: IOException) {
            return Either.Left(Failure.NetworkConnection)
        }
        return parseServerResponse(response).fold({ Either.Left(it) }, { parseBody(it, type) })
    }

    /** Decodes the payload string of a success into type. */
    fun <T> parseBody(serverResponse: ServerResponse, type: Class<T>): Either<Failure, T> =
        try {
            Either.Right(Gson().fromJson(serverResponse.body as String, type))
        } catch (ex: Exception) {
            FirebaseCrashlytics.getInstance().recordException(ex)
            Either.Left(Failure.ServerError)
        }
}
