/*
 * Sends account and profile requests through UserService and turns each reply into an Either with
 * a Failure on the left. Most methods first ask NetworkHandler whether the device is connected,
 * and return Failure.NetworkConnection without making a request when it is not; addFcmToken and
 * setAchievementStatus skip that check. Each request runs synchronously with execute(), so callers
 * must be on a background thread. Replies are either handed to Parser.parseServerResponse or
 * checked inline for a successful status and a body.
 */
package com.app.features.repository

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.app.core.exception.Failure
import com.app.core.functional.Either
import com.app.core.platform.NetworkHandler
import com.app.features.model.DeleteBody
import com.app.features.model.FcmTokenBody
import com.app.features.model.ForgotPasswordBody
import com.app.features.model.GetUserProfileResponse
import com.app.features.model.LoginBody
import com.app.features.model.LoginSocialBody
import com.app.features.model.RegisterBody
import com.app.features.model.ServerResponse
import com.app.features.model.SetAchievementBody
import com.app.features.service.network.UserService
import com.app.features.service.network.util.Parser
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.gson.Gson

import javax.inject.Inject

interface AuthRepository {

    /**
     * Each call blocks until the server answers and reports problems as a Failure value.
     * getUserProfile is the only one whose success value is a LiveData rather than a
     * ServerResponse.
     */
    interface INetwork {
        fun login(loginBody: LoginBody): Either<Failure, ServerResponse>
        fun loginGoogle(loginSocialBody: LoginSocialBody): Either<Failure, ServerResponse>
        fun loginFacebook(loginSocialBody: LoginSocialBody): Either<Failure, ServerResponse>
        fun loginApple(loginSocialBody: LoginSocialBody): Either<Failure, ServerResponse>
        fun register(registerBody: RegisterBody): Either<Failure, ServerResponse>
        fun forgotPassword(forgotPasswordBody: ForgotPasswordBody): Either<Failure, ServerResponse>
        fun getUserProfile(loginBody: LoginBody): Either<Failure, LiveData<GetUserProfileResponse>>
        fun deleteUserProfile(deleteBody: DeleteBody): Either<Failure, ServerResponse>
        fun addFcmToken(fcmTokenBody: FcmTokenBody): Either<Failure, ServerResponse>
        fun setAchievementStatus(achievementBody: SetAchievementBody): Either<Failure, ServerResponse>
    }

    /**
     * Connectivity is read once per call, before the request, so a connection lost after that
     * check surfaces from execute() rather than as Failure.NetworkConnection.
     */
    class Network @Inject constructor(private val networkHandler: NetworkHandler, private val service: UserService) : INetwork {

        /**
         * Decoding of the reply, including how error statuses map to a Failure, is left to
         * Parser.parseServerResponse.
         */
        override fun login(loginBody: LoginBody): Either<Failure, ServerResponse> {
            return when (networkHandler.isConnected) {
                true -> Parser.parseServerResponse(service.login(loginBody).execute())
                else -> Either.Left(Failure.NetworkConnection)
            }
        }

        /**
         * The Google, Facebook and Apple logins take the same LoginSocialBody and differ only in
         * which UserService endpoint they call.
         */
        override fun loginGoogle(loginSocialBody: LoginSocialBody): Either<Failure, ServerResponse> {
            return when (networkHandler.isConnected) {
                true -> Parser.parseServerResponse(service.loginGoogle(loginSocialBody).execute())
                else -> Either.Left(Failure.NetworkConnection)
            }
        }

        override fun loginFacebook(loginSocialBody: LoginSocialBody): Either<Failure, ServerResponse> {
            return when (networkHandler.isConnected) {
                true -> Parser.parseServerResponse(service.loginFacebook(loginSocialBody).execute())
                else -> Either.Left(Failure.NetworkConnection)
            }
        }

        override fun loginApple(loginSocialBody: LoginSocialBody): Either<Failure, ServerResponse> {
            return when (networkHandler.isConnected) {
                true -> Parser.parseServerResponse(service.loginApple(loginSocialBody).execute())
                else -> Either.Left(Failure.NetworkConnection)
            }
        }

        override fun register(registerBody: RegisterBody): Either<Failure, ServerResponse> {
            return when (networkHandler.isConnected) {
                true -> Parser.parseServerResponse(service.register(registerBody).execute())
                else -> Either.Left(Failure.NetworkConnection)
            }
        }

        override fun forgotPassword(forgotPasswordBody: ForgotPasswordBody): Either<Failure, ServerResponse> {
            return when (networkHandler.isConnected) {
                true -> Parser.parseServerResponse(service.forgotPassword(forgotPasswordBody).execute())
                else -> Either.Left(Failure.NetworkConnection)
            }
        }

        override fun getUserProfile(loginBody: LoginBody): Either<Failure, LiveData<GetUserProfileResponse>> {
            return when (networkHandler.isConnected) {
                true -> {
                    // Exceptions from execute() are outside the try below and reach the caller;
                    // only the decoding of the reply is guarded.
                    val response = service.getUserProfile(loginBody).execute()
                    var serverResponse: GetUserProfileResponse? = null
                    try {
                        if (response.body() != null) {
                            // The envelope's body field holds the profile as JSON text, so it is
                            // cast to String and decoded a second time. A null or non-String field
                            // makes the cast throw, which the catch below absorbs.
                            serverResponse = Gson().fromJson(
                                response.body()?.body as String,
                                GetUserProfileResponse::class.java
                            )
                        }
                    }
                    catch (ex: java.lang.Exception){
                        // After the exception is recorded, serverResponse stays null, so the
                        // result below becomes Failure.ServerError.
                        FirebaseCrashlytics.getInstance().recordException(ex)
                    }

                    // A missing body or a decode failure is reported as Failure.ServerError; only
                    // offline gives Failure.NetworkConnection.
                    return if (serverResponse != null) {
                        // The parsed profile is wrapped in a LiveData that already holds it, so
                        // observers receive it at once; this class posts no later update.
                        Either.Right(MutableLiveData(serverResponse))
                    }
                    else Either.Left(Failure.ServerError)
                }
                else -> Either.Left(Failure.NetworkConnection)
            }
        }

        /** When offline, this returns Failure.NetworkConnection before any request is made. */
        override fun deleteUserProfile(deleteBody: DeleteBody): Either<Failure, ServerResponse> {
            return if (!networkHandler.isConnected) Either.Left(Failure.NetworkConnection) else run {
                val response = service.deleteUserProfile(deleteBody).execute()
                // Any non-2xx status becomes Failure.ServerError, and the error body is not
                // inspected. A 2xx without a body (204 No Content) is a success with none.
                if (response.isSuccessful)
                    Either.Right(response.body() ?: ServerResponse(null)) else
                    Either.Left(Failure.ServerError)
            }
        }


        override fun addFcmToken(fcmTokenBody: FcmTokenBody): Either<Failure, ServerResponse> {
            return run {
                // No connectivity check is made here. Success needs both a 2xx status and a
                // non-null body, so an empty 2xx reply yields Failure.ServerError, unlike in
                // deleteUserProfile.
                val response = service.addFcmToken(fcmTokenBody).execute()
                if (response.isSuccessful && response.body() != null)
                    Either.Right(response.body()!!) else
                    Either.Left(Failure.ServerError)
            }
        }

        override fun setAchievementStatus(achievementBody: SetAchievementBody): Either<Failure, ServerResponse> {
            return run {
                // The same rule as addFcmToken applies: there is no connectivity check, and a 2xx
                // reply without a body counts as Failure.ServerError.
                val response = service.setAchievementStatus(achievementBody).execute()
                if (response.isSuccessful && response.body() != null)
                    Either.Right(response.body()!!) else
                    Either.Left(Failure.ServerError)
            }
        }

    }


}
