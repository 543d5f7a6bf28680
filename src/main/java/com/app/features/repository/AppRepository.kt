/*
 * Wraps four app-wide server calls: side menu, first-run migration, support message and gift code.
 * Each method checks connectivity through online and, when connected, hands the Retrofit call and
 * the expected response class to Parser.parseResponse. Callers get an Either: Left with a Failure,
 * or Right with the decoded payload.
 */
package com.app.features.repository

import com.app.core.exception.Failure
import com.app.core.functional.Either
import com.app.core.platform.NetworkHandler
import com.app.features.model.AppBody
import com.app.features.model.MessageResponse
import com.app.features.model.MigrationBody
import com.app.features.model.MigrationResponse
import com.app.features.model.NavDrawerResponse
import com.app.features.model.RedeemGiftBody
import com.app.features.model.SupportBody
import com.app.features.service.network.AppService
import com.app.features.service.network.util.Parser

import javax.inject.Inject

/**
 * App-wide server calls: side-menu configuration, first-run migration, support, gift codes.
 */
interface AppRepository {

    interface INetwork {
        fun getNavDrawer(appName: String): Either<Failure, NavDrawerResponse>
        fun firstTimeMigration(body: MigrationBody): Either<Failure, MigrationResponse>
        fun sendSupportEmail(body: SupportBody): Either<Failure, MessageResponse>
        fun redeemGift(body: RedeemGiftBody): Either<Failure, MessageResponse>
    }

    class Network @Inject constructor(private val networkHandler: NetworkHandler, private val service: AppService) : INetwork {

        /**
         * isConnected is read once per call. When it is false the lambda never runs, so no request
         * is even built, and the result is Left(Failure.NetworkConnection).
         */
        private fun <T> online(call: () -> Either<Failure, T>): Either<Failure, T> =
            when (networkHandler.isConnected) {
                true -> call()
                else -> Either.Left(Failure.NetworkConnection)
            }

        /**
         * Only this method builds its own body, wrapping appName in AppBody; the other three send
         * the body the caller passes.
         */
        override fun getNavDrawer(appName: String) = online {
            Parser.parseResponse(service.getNavDrawer(AppBody(appName)), NavDrawerResponse::class.java)
        }

        override fun firstTimeMigration(body: MigrationBody) = online {
            Parser.parseResponse(service.firstTimeMigration(body), MigrationResponse::class.java)
        }

        /**
         * Support and gift replies decode as MessageResponse, which carries only a text.
         */
        override fun sendSupportEmail(body: SupportBody) = online {
            Parser.parseResponse(service.sendSupportEmail(body), MessageResponse::class.java)
        }

        override fun redeemGift(body: RedeemGiftBody) = online {
            Parser.parseResponse(service.redeemGift(body), MessageResponse::class.java)
        }
    }
}
