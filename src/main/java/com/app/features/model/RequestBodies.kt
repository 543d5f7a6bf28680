package com.app.features.model

// Request bodies sent to the backend. Gson writes the property names as they are here; the paths
// and replies are those of the backend stand-in (stubs/backend).

/** Credentials of the signed-in user; also the body of every read of the user's own data. */
data class LoginBody(
    val email: String,
    val password: String,
    val appName: String,
)

/** socialId is the provider's id of the account (Google, Facebook or Apple), token its sign-in token. */
data class LoginSocialBody(
    val socialId: String,
    val token: String,
    val email: String?,
    val appName: String,
)

data class RegisterBody(
    val email: String,
    val password: String,
    val appName: String,
)

data class ForgotPasswordBody(
    val email: String,
    val appName: String,
)

data class DeleteBody(
    val email: String,
    val password: String,
)

/** email and password are null when the device registers its token with no user signed in. */
data class FcmTokenBody(
    val token: String,
    val email: String?,
    val password: String?,
    val platform: String = "android",
)

/** enabled: whether achievement messages are shown to the user. */
data class SetAchievementBody(
    val email: String,
    val password: String,
    val appName: String,
    val enabled: Boolean,
)

data class AddSecondsBody(
    val email: String,
    val password: String,
    val appName: String,
    val time: Int,
)

data class AddSessionBody(
    val email: String,
    val password: String,
    val appName: String,
    val listenDate: String,
    val percent: Int,
)

data class OfflineSessionsBody(
    val sessions: List<OfflineSessionListened>,
)

/** For calls that need only the app's server name. */
data class AppBody(
    val appName: String,
)

/** email is null for a guest. */
data class MigrationBody(
    val email: String?,
    val appName: String,
)

data class PopularSessionsBody(
    val appName: String,
    val timeFrame: TimeFrameType,
)

/** email is null for a guest. */
data class FeaturedSessionsBody(
    val email: String?,
    val appName: String,
)

data class FeaturedInteractionBody(
    val email: String,
    val password: String,
    val featuredId: Int,
    val interactionType: InteractionType,
)

data class SetFeelingBody(
    val email: String,
    val password: String,
    val appName: String,
    val feeling: FeelingTag,
)

data class FavoriteBody(
    val email: String,
    val password: String,
    val sessionId: Int,
)

/** page counts from 0. */
data class ActivitiesBody(
    val email: String,
    val password: String,
    val page: Int,
    val pageSize: Int,
)

data class CreatePlaylistBody(
    val email: String,
    val password: String,
    val name: String,
)

/** playlistId is the server's id (PlaylistItem.externalId). */
data class PlaylistSessionBody(
    val email: String,
    val password: String,
    val playlistId: Long,
    val sessionId: Int,
)

data class UpdatePlaylistSessionsBody(
    val email: String,
    val password: String,
    val playlistId: Long,
    val sessionIds: List<Int>,
)

data class RenamePlaylistBody(
    val email: String,
    val password: String,
    val playlistId: Long,
    val name: String,
)

data class DeletePlaylistBody(
    val email: String,
    val password: String,
    val playlistId: Long,
)

data class SupportBody(
    val email: String,
    val message: String,
    val header: String,
    val appName: String,
)

/** email is null for a guest. */
data class RedeemGiftBody(
    val code: String,
    val email: String?,
    val appName: String,
)

data class GetYouTubeVideosBody(
    val appName: String,
)
