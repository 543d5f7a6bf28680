/*
 * A named group of achievements, with an optional description and small image.
 */
package com.app.features.model

import java.io.Serializable

data class AchievementGroupItem(
    val id: Int,
    val name: String,
    val description: String?,
    val imageSmallUrl: String?,
    val achievements: List<AchievementItem>,
) : Serializable
