/*
 * Renders one tappable playlist row for a picker, showing a playlist icon, the playlist name, a
 * session count and a play icon. Tapping the row calls onClickListener. The play icon calls
 * onPlayListener only when showArrow is true; otherwise it stays in the layout but is fully
 * transparent, so the text column keeps the same width either way.
 */
package com.app.features.view.composables.items

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.app.R
import com.app.core.extension.clickableNoRipple
import com.app.features.model.PlaylistSessionItemList
import com.app.ui.theme.white10

import unnamed.LocalDim

@Composable
fun PlaylistPickerItem(
    modifier: Modifier,
    item: PlaylistSessionItemList,
    showArrow: Boolean = false,
    onPlayListener: () -> Unit,
    onClickListener: () -> Unit,
) {
    // The caller's modifier comes first, then the fixed 73dp height. Clip runs before background
    // so the white10 tint follows the 4dp rounded corners. Padding comes after clickableNoRipple,
    // so the 16dp side padding is part of the tap area.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .height(73.dp)
            .clip(RoundedCornerShape(4.dp))
            .background(white10)
            .clickableNoRipple {
                onClickListener.invoke()
            }
            .padding(horizontal = 16.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.SpaceBetween
    ) {
        Image(
            painter = painterResource(id = R.drawable.icon_playlist),
            contentDescription = stringResource(id = R.string.playlist_add_icon),
            modifier = Modifier.size(LocalDim.current.dimens_50)
        )

        Spacer(modifier = Modifier.width(13.dp))

        // weight(1f) gives this column all width left over by the two icons and spacers. A long
        // name therefore ellipsizes after two lines instead of pushing the play icon out of the
        // row.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .weight(1f),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = item.playlistItem.name,
                color = Color.White,
                fontSize = LocalDim.current.font_size_16,
                letterSpacing = (-0.01).sp,
                lineHeight = 18.sp,
                overflow = TextOverflow.Ellipsis,
                maxLines = 2
            )

            Text(
                text = "${item.sessionItems.size} ${if(item.sessionItems.size == 1) stringResource(id = R.string.session) else stringResource(id = R.string.SESSIONS)}",
                color = Color.White,
                fontSize = LocalDim.current.font_size_12,
                letterSpacing = 0.sp
            )
        }

        Spacer(modifier = Modifier.width(13.dp))

        Image(
            painter = painterResource(id = R.drawable.ic_play_1),
            contentDescription = stringResource(id = R.string.icon_play),
            modifier = Modifier
                .size(LocalDim.current.dimens_20)
                .clickableNoRipple { if (showArrow) onPlayListener() }
                .alpha(if (showArrow) 1f else 0f)
        )

    }
}
