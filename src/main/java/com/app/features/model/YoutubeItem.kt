package com.app.features.model

import java.io.Serializable

/**
 * An explanation video. videoId is the YouTube video id. Serializable, because it is a navigation
 * argument.
 */
data class YoutubeItem(
    val videoId: String,
    val videoName: String?,
    val description: String?,
) : Serializable
