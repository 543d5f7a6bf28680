// Stand-in for the request/result classes of the AWS SNS client (com.amazonaws.services.sns.model) that
// com.amazonaws.services.sns.AmazonSNSClient's stand-in takes and gives.
package com.amazonaws.services.sns.model

class CreatePlatformEndpointRequest {
    var platformApplicationArn: String? = null
    var token: String? = null

    fun withPlatformApplicationArn(platformApplicationArn: String): CreatePlatformEndpointRequest =
        apply { this.platformApplicationArn = platformApplicationArn }

    fun withToken(token: String): CreatePlatformEndpointRequest = apply { this.token = token }
}

class CreatePlatformEndpointResult(val endpointArn: String)

class SubscribeResult(val subscriptionArn: String)
