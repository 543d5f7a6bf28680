/*
 * Declares the Retrofit account endpoints. Each returns an unexecuted Call. When Parser handles
 * it, an error reply whose body holds a ServerBody becomes a ServerFailure carrying the server's
 * code and message.
 */
package com.app.features.service.network

import com.app.features.model.DeleteBody
import com.app.features.model.FcmTokenBody
import com.app.features.model.ForgotPasswordBody
import com.app.features.model.LoginBody
import com.app.features.model.LoginSocialBody
import com.app.features.model.RegisterBody
import com.app.features.model.ServerResponse
import com.app.features.model.SetAchievementBody

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * Account calls. Every reply is the backend envelope.
 */
interface UserService {

    @POST("user/login")
    fun login(@Body loginBody: LoginBody): Call<ServerResponse>

    /**
     * The Google, Facebook and Apple sign-ins share LoginSocialBody and differ only in path.
     */
    @POST("user/login/google")
    fun loginGoogle(@Body loginSocialBody: LoginSocialBody): Call<ServerResponse>

    @POST("user/login/facebook")
    fun loginFacebook(@Body loginSocialBody: LoginSocialBody): Call<ServerResponse>

    @POST("user/login/apple")
    fun loginApple(@Body loginSocialBody: LoginSocialBody): Call<ServerResponse>

    @POST("user/register")
    fun register(@Body registerBody: RegisterBody): Call<ServerResponse>

    @POST("user/forgot-password")
    fun forgotPassword(@Body forgotPasswordBody: ForgotPasswordBody): Call<ServerResponse>

    @POST("user/profile")
    fun getUserProfile(@Body loginBody: LoginBody): Call<ServerResponse>

    @POST("user/delete")
    fun deleteUserProfile(@Body deleteBody: DeleteBody): Call<ServerResponse>

    /**
     * AddFcmTokenUseCase sends the token with the stored e-mail and pass. It sends null for both
     * to register the token for no user.
     */
    @POST("user/fcm-token")
    fun addFcmToken(@Body fcmTokenBody: FcmTokenBody): Call<ServerResponse>

    @POST("user/achievement-status")
    fun setAchievementStatus(@Body achievementBody: SetAchievementBody): Call<ServerResponse>
}
