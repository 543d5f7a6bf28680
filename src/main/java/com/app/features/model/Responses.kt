package com.app.features.model

import com.app.features.useCase.UserAchievementActivity

// The backend's envelope and the payloads decoded from its "body" string.

/** body holds the payload as a JSON string. */
data class ServerResponse(
    var body: Any?,
)

/** The payload of an error reply. */
data class ServerBody(
    val responseCode: Int,
    val message: String,
)

/** password is set only by the social log-ins: the account's secret, sent with later calls. */
data class LoginResponse(
    val userId: Int,
    val email: String,
    val password: String?,
)

data class GetUserProfileResponse(
    val userId: Int,
    val email: String,
    val userActivity: UserAchievementActivity,
    val achievementGroups: List<AchievementGroupItem>,
)

/** The user's counters after the listen, and what it earned. */
data class AddUserSessionResponse(
    val userActivity: UserAchievementActivity,
    val streakFreezeUsed: Boolean,
    val streakFreezeIncreased: Int,
    val newAchievements: List<AchievementItem>,
)

/** seconds: the user's total listened seconds after the addition. */
data class AddUserSecondsListenResponse(
    val seconds: Int,
)

data class SessionsResponse(
    val sessions: List<SessionItem>,
)

data class CategoriesResponse(
    val categories: List<CategoryItem>,
)

data class FeaturedNewSessionsResponse(
    val sessions: List<FeaturedNewSession>,
)

data class FeelingResponse(
    val feeling: FeelingTag,
    val sessions: List<SessionItem>,
)

data class ActivitiesResponse(
    val activities: List<ActivitySessionItem>,
)

/** A playlist as the server keeps it; id is its external id. */
data class ServerPlaylist(
    val id: Long,
    val name: String,
    val sessions: List<SessionItem>,
)

data class PlaylistsResponse(
    val playlists: List<ServerPlaylist>,
)

data class NavDrawerResponse(
    val items: List<MenuItem>,
)

data class MigrationResponse(
    val paidApps: List<String>,
)

data class YouTubeVideosResponse(
    val videos: List<YoutubeItem>,
)

/** Replies that carry only a text. */
data class MessageResponse(
    val message: String,
)
