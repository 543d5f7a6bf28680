/*
 * Fetches the explanation videos: run hands the request body straight to the YouTube repository
 * and returns its Either unchanged, with a Failure on the left or the videos response on the
 * right.
 */
package com.app.features.useCase

import com.app.core.exception.Failure
import com.app.core.functional.Either
import com.app.core.interactor.UseCase
import com.app.features.model.GetYouTubeVideosBody
import com.app.features.model.YouTubeVideosResponse
import com.app.features.repository.YoutubeRepository

import javax.inject.Inject

/**
 * The explanation videos.
 */
class GetYoutubeVideosUseCase @Inject constructor(
    private val youtubeRepository: YoutubeRepository.INetworkDatabase,
) : UseCase<YouTubeVideosResponse, GetYouTubeVideosBody>() {

    override suspend fun run(params: GetYouTubeVideosBody): Either<Failure, YouTubeVideosResponse> {
        return youtubeRepository.getYoutubeVideos(params)
    }
}
