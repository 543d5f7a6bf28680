package com.app.features.useCase

/**
 * The new name of a playlist and its server (external) id.
 */
data class UpdatePlaylistNameUseCaseParams(
    val name: String,
    val externalId: Long,
)
