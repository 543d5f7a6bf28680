/*
 * Renders a lazily composed vertical list with one PlaylistPickerItem per playlist, using spacing
 * and side padding from LocalDim. Each row sits in a Box so that an optional check mark can be
 * drawn over its right end. Taps on a row and on its play control go to the caller's lambdas, with
 * the playlist itself or with that playlist's session list. The check mark depends only on whether
 * the given session appears in that playlist.
 */
package com.app.features.view.composables.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import com.app.R
import com.app.features.model.PlaylistSessionItem
import com.app.features.model.PlaylistSessionItemList
import com.app.features.model.SessionItem
import com.app.features.view.composables.items.PlaylistPickerItem
import unnamed.LocalDim

/**
 * The user's playlists, one PlaylistPickerItem each. A tap on a row calls [onPlaylistClick]; with
 * [isClickable] the row's play icon shows and plays the playlist's sessions. Given a
 * [sessionItem], the playlists that already hold it are ticked.
 */
@Composable
fun PlaylistListColumn(
    playlists: List<PlaylistSessionItemList>,
    modifier: Modifier = Modifier,
    isClickable: Boolean = true,
    sessionItem: SessionItem? = null,
    onPlaylistClick: (PlaylistSessionItemList) -> Unit,
    onPlayClick: (List<PlaylistSessionItem>) -> Unit = {},
) {
    // Padding is horizontal only, and spacedBy puts the 8 gap between rows, not before the first
    // row or after the last one.
    LazyColumn(
        modifier = modifier,
        contentPadding = PaddingValues(horizontal = LocalDim.current.dimens_16),
        verticalArrangement = Arrangement.spacedBy(LocalDim.current.dimens_8)
    ) {
        items(playlists) { item ->
            Box {
                // Both listeners read `item` when they are tapped, so a play tap sends that row's
                // current sessionItems list, even when it is empty.
                PlaylistPickerItem(
                    modifier = Modifier,
                    item = item,
                    showArrow = isClickable,
                    onPlayListener = { onPlayClick(item.sessionItems) },
                    onClickListener = { onPlaylistClick(item) }
                )
                // The match uses SessionItem's equals. For example, a playlist holding [A, B] with
                // sessionItem B gets a check, and an empty playlist never does. The Image comes
                // after PlaylistPickerItem in the Box, so it is drawn on top of the row, pinned to
                // CenterEnd.
                if (sessionItem != null && item.sessionItems.any { it.sessionItem == sessionItem }) {
                    Image(
                        painter = painterResource(R.drawable.ic_check_white),
                        contentDescription = null,
                        modifier = Modifier
                            .align(Alignment.CenterEnd)
                            .padding(end = LocalDim.current.dimens_16)
                            .size(LocalDim.current.dimens_20)
                    )
                }
            }
        }
    }
}
