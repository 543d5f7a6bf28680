/*
 * Couples each bottom-bar tab with its navigation target, an icon and a label. The icon and label
 * are resource ids, and the @DrawableRes and @StringRes annotations let lint check them.
 */
package com.app.features.view.composables.navigation

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.app.R
import com.app.features.view.composables.destinations.BookDestination
import com.app.features.view.composables.destinations.DirectionDestination
import com.app.features.view.composables.destinations.HomeDestination
import com.app.features.view.composables.destinations.PlaylistsListScreenDestination
import com.app.features.view.composables.destinations.ProfileScreenDestination
import com.app.features.view.composables.destinations.SessionsScreenDestination

/** The tabs of the dashboard's bottom bar, in the order they are shown. */
enum class BottomBarDestination(
    val direction: DirectionDestination,
    @DrawableRes val icon: Int,
    @StringRes val label: Int,
) {
    /**
     * Declared first, so Home has ordinal 0 and is the first entry of entries.
     */
    Home(HomeDestination, R.drawable.ic_home, R.string.home),
    Sessions(SessionsScreenDestination, R.drawable.ic_sessions, R.string.sessions),
    Playlists(PlaylistsListScreenDestination, R.drawable.ic_playlists, R.string.playlists),
    Book(BookDestination, R.drawable.ic_book, R.string.book),
    /**
     * Each target is a DirectionDestination, a destination without navigation arguments, so a new
     * tab needs a screen that takes none.
     */
    Profile(ProfileScreenDestination, R.drawable.ic_profile, R.string.profile),
}
