/*
 * Renders a playlist row whose layout depends on the shared isReordering flag. In normal mode it
 * shows the thumbnail, name and play-time button; in reorder mode it adds a leading remove icon
 * and a trailing reorder icon. The delete confirmation flag is remembered separately for each row,
 * so this item owns it rather than the list. The play time is formatted from the session duration
 * on every composition.
 */
package com.app.features.view.composables.items

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage

import com.app.R
import com.app.core.extension.clickableNoRipple
import com.app.features.model.PlaylistSessionItem
import com.app.features.util.AppPreferences
import com.app.features.util.asyncImageBuilder
import com.app.features.view.composables.dialogs.DeleteSessionDialog
import com.app.ui.theme.primary30

import unnamed.LocalDim

/**
 * One session row of a playlist. Outside reordering the row only plays (onClick). While the
 * playlist is being reordered the row shows a remove icon, which asks first and calls
 * onSecondAction on confirm, and a drag icon; the drag handle itself comes with [modifier].
 */
@Composable
fun PlaylistItem(
    item: PlaylistSessionItem,
    modifier: Modifier,
    onClick: () -> Unit,
    onSecondAction: () -> Unit,
    isReordering: MutableState<Boolean>
) {
    val session = item.sessionItem
    // A missing duration counts as 0. toInt drops the fraction, so 125.9 seconds becomes 125.
    val duration = (session.duration ?: 0f).toInt()
    // Minutes and seconds, each zero-padded to two digits: 125 seconds gives "02:05". Minutes are
    // not capped, so 3725 seconds gives "62:05".
    val time = "%02d:%02d".format(duration / 60, duration % 60)
    // remember keeps this flag across recompositions of the row; it starts false whenever the row
    // enters composition.
    val showDeleteDialog = remember { mutableStateOf(false) }

    if (showDeleteDialog.value) {
        // Composed only while the flag is true. The flag itself and a lambda that calls
        // onSecondAction are handed to DeleteSessionDialog.
        DeleteSessionDialog(showDeleteDialog) { onSecondAction() }
    }

    // isReordering is read at tap time, so a tap during reordering does nothing instead of
    // starting playback.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .height(75.dp)
            .drawBehind { sessionItemDrawBehind() }
            .clickableNoRipple { if (!isReordering.value) onClick() },
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        if (isReordering.value) {
            // Tapping the icon only raises the delete confirmation flag; the row's own tap is
            // inert while reordering.
            Image(
                painter = painterResource(R.drawable.ic_remove),
                contentDescription = stringResource(R.string.remove),
                modifier = Modifier
                    .size(LocalDim.current.dimens_20)
                    .clickableNoRipple { showDeleteDialog.value = true }
            )
            Spacer(modifier = Modifier.width(13.dp))
        }
        // A null audioFileName leaves the image without a content description.
        AsyncImage(
            model = asyncImageBuilder(session.sessionImageUrl),
            contentDescription = session.audioFileName,
            modifier = Modifier.size(LocalDim.current.dimens_50),
            placeholder = painterResource(R.drawable.ic_placeholder),
            error = painterResource(R.drawable.ic_placeholder)
        )
        Spacer(modifier = Modifier.width(13.dp))
        // A null name shows as empty text, and weight(1f) lets it take the space between the image
        // and the play-time button.
        Text(
            text = session.audioFileName ?: "",
            modifier = Modifier.weight(1f),
            color = Color.White,
            fontSize = LocalDim.current.font_size_14,
            overflow = TextOverflow.Ellipsis,
            maxLines = 2
        )
        Spacer(modifier = Modifier.width(8.dp))
        // Unlocked when free is exactly true (null counts as locked) or when the user is
        // subscribed. The subscription check is called again on every composition.
        PlayTimeButton(
            isUnlocked = session.free == true || AppPreferences.isUserSubscribed(),
            time = time,
            background = primary30
        )
        if (isReordering.value) {
            Spacer(modifier = Modifier.width(13.dp))
            // Decorative: it has no content description and no gesture of its own.
            Image(
                painter = painterResource(R.drawable.ic_reorder),
                contentDescription = null,
                modifier = Modifier.size(LocalDim.current.dimens_20)
            )
        }
    }
}
