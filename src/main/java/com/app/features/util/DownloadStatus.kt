package com.app.features.util

/**
 * Where a session's offline download stands.
 */
sealed class DownloadStatus {
    /** Not downloaded (a failed download goes back here). */
    object Initial : DownloadStatus()

    /** In progress, [progress] 0..100. */
    data class Downloading(val progress: Int) : DownloadStatus()

    object Downloaded : DownloadStatus()
}
