/*
 * Declares the Retrofit endpoints for app-wide calls. Each POSTs its body through the configured
 * converter to a path relative to the base URL. Each returns an unexecuted Call of the
 * ServerResponse envelope, which AppRepository.Network hands to Parser.parseResponse for decoding.
 */
package com.app.features.service.network

import com.app.features.model.AppBody
import com.app.features.model.MigrationBody
import com.app.features.model.RedeemGiftBody
import com.app.features.model.ServerResponse
import com.app.features.model.SupportBody

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * App-wide calls: the side-menu configuration, the first-run migration, support messages and gift
 * codes.
 */
interface AppService {

    @POST("app/nav-drawer")
    fun getNavDrawer(@Body appBody: AppBody): Call<ServerResponse>

    @POST("app/migration")
    fun firstTimeMigration(@Body migrationBody: MigrationBody): Call<ServerResponse>

    @POST("support/send")
    fun sendSupportEmail(@Body supportBody: SupportBody): Call<ServerResponse>

    @POST("purchase/redeem-gift")
    fun redeemGift(@Body redeemGiftBody: RedeemGiftBody): Call<ServerResponse>
}
