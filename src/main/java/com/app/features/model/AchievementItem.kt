package com.app.features.model

import java.io.Serializable

/**
 * status is "Completed", "In progress", or anything else for a locked achievement. progress is
 * a percentage, 0 to 100.
 */
data class AchievementItem(
    val id: Int,
    val name: String,
    val description: String,
    val status: String,
    val imageSmallUrl: String?,
    val progress: Int?,
    val progressTitle: String?,
) : Serializable
