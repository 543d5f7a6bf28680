/*
 * Keeps a single lazily created, process-wide AWS client. The object holds a nullable instance of
 * its nested class. initializeMobileClient builds that instance from a Context only when none is
 * held, and getClient and setClient read or replace it. Building the nested class creates a
 * Cognito caching credentials provider and a PushManager that share one ClientConfiguration, then
 * asks the FCM token helper to update.
 */
package com.app.features.util.aws

import android.content.Context

import com.amazonaws.ClientConfiguration
import com.amazonaws.auth.CognitoCachingCredentialsProvider
import com.app.features.util.AwsConstants

object AWSMobileClient {

  private var client: AWSMobileClient? = null

  fun getClient(): AWSMobileClient? {
      return client
  }

  fun setClient(client: AWSMobileClient?) {
      this.client = client
  }

  fun initializeMobileClient(context: Context) {
    // Repeated calls keep the first instance, and a later call builds a new one only after
    // setClient(null).
    if (client == null) {
      client = AWSMobileClient(context)
    }
  }

  class AWSMobileClient(context: Context) {

    private val fcmTokenHelper = FCMTokenHelper()

    private val clientConfiguration  = ClientConfiguration()
    var cognitoProvider : CognitoCachingCredentialsProvider = CognitoCachingCredentialsProvider(
      context, // Context
      "us-east-1:YOUR_IDENTITY_POOL_ID", // Identity pool ID
      AwsConstants.AMAZON_COGNITO_REGION, clientConfiguration
    )
    var pushManager: PushManager = PushManager(
      fcmTokenHelper,
      cognitoProvider, // AWS Credentials Provider
      "arn:aws:sns:us-east-1:YOUR_ACCOUNT_ID:app/GCM/ANDROID_HARMONY_NEW", // SNS Platform Application ARN
      clientConfiguration,
      "arn:aws:sns:us-east-1:YOUR_ACCOUNT_ID:ANDROID_HARMONY_NEW_TOPIC", // Topic ARN
      AwsConstants.AMAZON_SNS_TOPIC_ARNS
    )

    init {
      fcmTokenHelper.updateFCMToken()
    }
  }

}
