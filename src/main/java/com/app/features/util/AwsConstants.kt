package com.app.features.util

import com.amazonaws.regions.Regions

/** The AWS settings of the app's push registration (Cognito identity and SNS topics). */
object AwsConstants {
    val AMAZON_COGNITO_REGION: Regions = Regions.US_EAST_1

    /** The SNS topics every device subscribes to. */
    val AMAZON_SNS_TOPIC_ARNS: Array<String> = arrayOf(
        "arn:aws:sns:us-east-1:YOUR_ACCOUNT_ID:ANDROID_HARMONY_NEW_TOPIC"
    )
}
