/*
 * Renders one achievement group as a tappable row. The row holds a thumbnail, then a column with
 * the group name and a completed/total counter, then a trailing arrow icon. The counter is
 * recomputed from the passed list on every composition, with nothing remembered, so it always
 * reflects the item the caller hands in.
 */
package com.app.features.view.composables.items

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import coil.size.Size

import com.app.R
import com.app.core.extension.clickableNoRipple
import com.app.features.util.asyncImageBuilder
import com.app.ui.theme.white50

import unnamed.LocalDim

/**
 * One achievement group row: image, name and how many of its achievements are completed. Tapping
 * the row calls onClick.
 */
@Composable
fun AchievementGroupItem(
    modifier: Modifier,
    item: com.app.features.model.AchievementGroupItem,
    onClick: () -> Unit
) {
    // Only an exact, case-sensitive status of "Completed" counts. For example, 5 achievements with
    // 2 marked "Completed" give the counter 2/5, and an empty list gives 0/0.
    val completed = item.achievements.count { it.status == "Completed" }

    // clickableNoRipple comes before padding, so the vertical padding is inside the tap area.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .clickableNoRipple(onClick)
            .padding(vertical = LocalDim.current.dimens_16),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Requests a 256×256 image through asyncImageBuilder. The placeholder shows while the
        // image loads and also replaces it if the load fails.
        AsyncImage(
            model = asyncImageBuilder(item.imageSmallUrl, Size(256, 256)),
            contentDescription = item.name,
            modifier = Modifier.size(LocalDim.current.dimens_50),
            placeholder = painterResource(R.drawable.ic_placeholder),
            error = painterResource(R.drawable.ic_placeholder)
        )
        Spacer(modifier = Modifier.width(15.dp))
        // weight(1f) gives the text column all the width left after the image, spacer and arrow,
        // which keeps the arrow at the end.
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = item.name,
                color = Color.White,
                fontSize = LocalDim.current.font_size_16
            )
            Text(
                text = "$completed/${item.achievements.size}",
                color = white50,
                fontSize = LocalDim.current.font_size_12,
                letterSpacing = 0.sp
            )
        }
        // Decorative, so it has no content description.
        Image(
            painter = painterResource(R.drawable.ic_arrow_left_white),
            contentDescription = null,
            modifier = Modifier.size(LocalDim.current.dimens_13)
        )
    }
}
