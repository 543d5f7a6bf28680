package com.app.features.util.aws

import android.util.Log
import com.amazonaws.AmazonClientException
import com.amazonaws.ClientConfiguration
import com.amazonaws.auth.AWSCredentialsProvider
import com.amazonaws.services.sns.AmazonSNSClient
import com.amazonaws.services.sns.model.CreatePlatformEndpointRequest
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Registers this device with AWS SNS for push: for each FCM token it creates the device's platform
 * endpoint in [platformApplicationArn] and subscribes it to the default topic and [topicArns].
 */
class PushManager(
    fcmTokenHelper: FCMTokenHelper,
    credentialsProvider: AWSCredentialsProvider,
    private val platformApplicationArn: String,
    clientConfiguration: ClientConfiguration,
    private val defaultTopicArn: String,
    private val topicArns: Array<String>
) : FCMTokenHelper.TokenUpdateObserver {

    private val snsClient = AmazonSNSClient(credentialsProvider, clientConfiguration)

    /** The device's SNS endpoint, once registered. */
    private var endpointArn: String? = null

    init {
        fcmTokenHelper.addTokenUpdateObserver(this)
    }

    override fun onTokenUpdated(token: String) {
        // SNS calls block on the network.
        CoroutineScope(Dispatchers.IO).launch { registerDevice(token) }
    }

    private fun registerDevice(token: String) {
        try {
            val request = CreatePlatformEndpointRequest()
                .withPlatformApplicationArn(platformApplicationArn)
                .withToken(token)
            val endpoint = snsClient.createPlatformEndpoint(request).endpointArn
            endpointArn = endpoint
            (listOf(defaultTopicArn) + topicArns).distinct().forEach { topicArn ->
                snsClient.subscribe(topicArn, "application", endpoint)
            }
        } catch (e: AmazonClientException) {
            Log.e(TAG, "Push registration failed", e)
        }
    }

    private companion object {
        const val TAG = "PushManager"
    }
}
