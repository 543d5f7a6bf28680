// Stand-in for com.amazonaws.services.sns.AmazonSNSClient (AWS SNS client; the SNS service can't be reached here):
// keeps the platform endpoints and topic subscriptions it is asked to create, for the process, and answers with
// ARNs it makes, the way SNS does (the same token in the same platform application gets the same endpoint).
package com.amazonaws.services.sns

import android.util.Log
import com.amazonaws.AmazonServiceException
import com.amazonaws.ClientConfiguration
import com.amazonaws.auth.AWSCredentialsProvider
import com.amazonaws.services.sns.model.CreatePlatformEndpointRequest
import com.amazonaws.services.sns.model.CreatePlatformEndpointResult
import com.amazonaws.services.sns.model.SubscribeResult
import java.util.UUID

@Suppress("UNUSED_PARAMETER") // nothing is signed or sent: there is no service to send to
class AmazonSNSClient(credentialsProvider: AWSCredentialsProvider, clientConfiguration: ClientConfiguration) {

    fun createPlatformEndpoint(request: CreatePlatformEndpointRequest): CreatePlatformEndpointResult {
        val appArn = request.platformApplicationArn
        val token = request.token
        if (appArn == null || !appArn.contains(":app/")) invalid("PlatformApplicationArn")
        if (token.isNullOrBlank()) invalid("Token")
        val arn = synchronized(endpoints) {
            endpoints.getOrPut(appArn to token) { appArn.replace(":app/", ":endpoint/") + "/" + UUID.randomUUID() }
        }
        Log.i(TAG, "platform endpoint $arn for token $token")
        return CreatePlatformEndpointResult(arn)
    }

    fun subscribe(topicArn: String, protocol: String, endpoint: String): SubscribeResult {
        if (protocol != "application") invalid("Protocol")
        if (synchronized(endpoints) { endpoint !in endpoints.values }) invalid("Endpoint")
        val arn = synchronized(subscriptions) {
            subscriptions.getOrPut(topicArn to endpoint) { "$topicArn:${UUID.randomUUID()}" }
        }
        Log.i(TAG, "subscription $arn of $endpoint")
        return SubscribeResult(arn)
    }

    private fun invalid(parameter: String): Nothing =
        throw AmazonServiceException("Invalid parameter: $parameter").apply {
            errorCode = "InvalidParameter"
            serviceName = "AmazonSNS"
            statusCode = 400
        }

    private companion object {
        const val TAG = "AmazonSNSClient"
        /** (platform application ARN, token) -> endpoint ARN. */
        val endpoints = HashMap<Pair<String, String>, String>()
        /** (topic ARN, endpoint ARN) -> subscription ARN. */
        val subscriptions = HashMap<Pair<String, String>, String>()
    }
}
