/*
 * Renders one selectable session row: a thumbnail, the session name and a check box, with a gray
 * bottom divider drawn by sessionItemDrawBehind. The row keeps no selection state of its own.
 * isSelected comes from the caller, and both the row tap and the check box forward to the same
 * onClick, so the caller's state alone decides the new value.
 */
package com.app.features.view.composables.items

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CheckboxDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage

import com.app.R
import com.app.core.extension.clickableNoRipple
import com.app.features.model.SessionItem
import com.app.features.util.asyncImageBuilder

import unnamed.LocalDim

/**
 * One session row of the multiple-add list. The check box shows whether the session is selected;
 * tapping the row or the box calls onClick, which toggles the selection.
 */
@Composable
fun PlaylistAddItem(
    modifier: Modifier,
    item: SessionItem,
    onClick: () -> Unit,
    isSelected: Boolean
) {
    // The fixed 75 dp height and the divider match PlaylistItem, so both kinds of session list
    // space their rows alike.
    Row(
        modifier = modifier
            .height(75.dp)
            .drawBehind { sessionItemDrawBehind() }
            .clickableNoRipple(onClick),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // A null audioFileName leaves the image without a content description.
        AsyncImage(
            model = asyncImageBuilder(item.sessionImageUrl),
            contentDescription = item.audioFileName,
            modifier = Modifier.size(LocalDim.current.dimens_50),
            placeholder = painterResource(R.drawable.ic_placeholder),
            error = painterResource(R.drawable.ic_placeholder)
        )
        Spacer(modifier = Modifier.width(13.dp))
        // A null name shows as empty text. Names longer than two lines end in an ellipsis, and
        // weight(1f) keeps the check box visible at the end.
        Text(
            text = item.audioFileName ?: "",
            modifier = Modifier.weight(1f),
            color = Color.White,
            fontSize = LocalDim.current.font_size_14,
            overflow = TextOverflow.Ellipsis,
            maxLines = 2
        )
        // The checked value passed to onCheckedChange is ignored. The caller flips its own state
        // in onClick and passes it back through isSelected.
        Checkbox(
            checked = isSelected,
            onCheckedChange = { onClick() },
            colors = CheckboxDefaults.colors(checkedColor = Color.White, checkmarkColor = Color.Black, uncheckedColor = Color.White)
        )
    }
}
