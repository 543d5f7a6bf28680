/*
 * Renders a featured session as a translucent rounded card that stacks three things: a description
 * of at most two lines, a row pairing a small remote image with the audio file name, and a
 * full-width play button that calls onClick. The card fills the available width and takes its
 * height from its content through IntrinsicSize.Min. Most spacing and font sizes come from
 * LocalDim.current.
 */
package com.app.features.view.composables.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import coil.compose.AsyncImage
import coil.size.Size

import com.app.features.model.FeaturedNewSession
import com.app.features.util.asyncImageBuilder
import com.app.ui.theme.velvet

import unnamed.LocalDim

@Composable
fun FeaturedSessionCard(
    session: FeaturedNewSession,
    onClick: () -> Unit,
    onDismiss: () -> Unit,
    modifier: Modifier = Modifier
) {
    // Padding comes before background in the chain, so the 10% white fill and its 4dp corners are
    // inset by dimens_16 on each side. Swapping the two modifiers would paint the fill under the
    // padding as well.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .height(IntrinsicSize.Min)
            .padding(horizontal = LocalDim.current.dimens_16)

            .background(
                Color.White.copy(alpha = 0.1f),
                RoundedCornerShape(4.dp)
            )
    ) {

        // The inner horizontal and vertical padding keeps the text and button away from the edges
        // of the translucent fill.
        Column(
            verticalArrangement = Arrangement.Center,
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = LocalDim.current.dimens_16, vertical = LocalDim.current.dimens_20)
        ) {
            // This spacer and the one after the button both have weight 1f, so they split any
            // extra height in the Column equally and keep the content between them vertically
            // centered.
            Spacer(modifier = Modifier
                .fillMaxHeight()
                .weight(weight = 1f))

            // The description is capped at two lines with an ellipsis. Its line height is fixed at
            // 24sp, while the font size comes from LocalDim.
            Text(
                text = session.description,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
                style = TextStyle(
                    color = Color.White, fontSize = LocalDim.current.font_size_20,
                    lineHeight = 24.sp,
                )
            )
            Spacer(modifier = Modifier.height(9.dp))

            // The two padding modifiers add up. Start ends up at 4dp and end at 4dp + 20dp = 24dp,
            // so the row content stops 24dp short of the right edge.
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(LocalDim.current.dimens_10),
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = LocalDim.current.dimens_4, vertical = 0.dp)
                    .padding(start = 0.dp, top = 0.dp, end = 20.dp, bottom = 0.dp),

            ) {

                // The image is requested at 150 by 150 but drawn in a 30dp square.
                // ContentScale.Fit shows the whole image without cropping it.
                AsyncImage(
                    model = asyncImageBuilder(
                        data = session.sessionImageUrl,
                        size = Size(150, 150)
                    ),
                    contentDescription = null,
                    contentScale = ContentScale.Fit,
                    alignment = Alignment.Center,
                    modifier = Modifier
                        .size(30.dp)
                )

                // A null audioFileName is shown as an empty string, so this Text keeps its slot
                // beside the image. Its 32dp end padding adds to the row's 24dp end padding.
                Text(
                    text = session.audioFileName ?: "",
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis,
                    style = TextStyle(
                        color = Color.White.copy(alpha = 0.5f),
                        lineHeight = 16.sp, fontSize = LocalDim.current.font_size_12
                    ),
                    modifier = Modifier
                        .padding(start = 0.dp, top = 0.dp, end = 32.dp, bottom = 0.dp)
                )
            }
            Spacer(Modifier.height(23.dp))

            // Clicks are forwarded to onClick. The container uses the theme's velvet color, and
            // the corner radius comes from dimens_14.
            Button(
                onClick = {
                    onClick()
                },
                shape = RoundedCornerShape(LocalDim.current.dimens_14),
                colors = ButtonDefaults.buttonColors(
                    containerColor = velvet
                ),
                modifier = Modifier
                    .fillMaxWidth()
                    .height(40.dp)
            ) {
                Text(" Play session ", fontWeight = FontWeight.Bold)
            }

            Spacer(modifier = Modifier
                .fillMaxHeight()
                .weight(weight = 1f))

        }
    }
}
