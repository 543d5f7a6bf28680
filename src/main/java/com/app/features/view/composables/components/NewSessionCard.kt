/*
 * Draws a card for a featured new session: a translucent rounded panel holding the session image,
 * with its description and audio file name beside it, and a full-width button below. The text and
 * image come straight from the FeaturedNewSession, and tapping the button invokes the caller's
 * onClick. Heights follow the content through IntrinsicSize.Min. Weighted spacers split any extra
 * height so the content stays vertically centred.
 */
package com.app.features.view.composables.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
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

/**
 * The card holds no state of its own; each recomposition redraws it from session, and the button
 * forwards taps to onClick unchanged.
 */
@Composable
fun NewSessionCard(
    session: FeaturedNewSession,
    onClick: () -> Unit,
    onDismiss: () -> Unit,
    modifier: Modifier = Modifier
) {
    // Padding comes before background in the modifier chain, so the 10% white panel with 4dp
    // corners is drawn inset by dimens_16 on each side rather than spanning the full width.
    Box(
        modifier =
            modifier
                .fillMaxWidth()
                .height(IntrinsicSize.Min)
                .padding(horizontal = LocalDim.current.dimens_16)
                .background(
                    color = Color.White.copy(alpha = 0.1f),
                    shape = RoundedCornerShape(4.dp)
                ),
        contentAlignment = Alignment.TopStart
    ) {
        Column(
            modifier = Modifier.fillMaxWidth().padding(horizontal = LocalDim.current.dimens_16, vertical = LocalDim.current.dimens_20),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.Start
        ) {
            // Paired with the weighted spacer at the end of this column, both take equal shares of
            // any height beyond the content. They shrink to nothing when the card is only as tall
            // as its content.
            Spacer(modifier = Modifier.fillMaxHeight().weight(1f))
            // IntrinsicSize.Min makes the row as tall as its taller child, which gives the text
            // column a bounded height to fill and centre within.
            Row(
                modifier = Modifier.fillMaxWidth().height(IntrinsicSize.Min),
                horizontalArrangement = Arrangement.spacedBy(LocalDim.current.dimens_12),
                verticalAlignment = Alignment.Top
            ) {
                // Left: Session Icon
                AsyncImage(
                    modifier = Modifier.size(70.dp),
                    model = asyncImageBuilder(session.sessionImageUrl, Size(300, 300)),
                    contentDescription = null,
                    alignment = Alignment.Center,
                    contentScale = ContentScale.Fit
                )
                Column(
                    modifier = Modifier.fillMaxSize(),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    // Together with the spacer after the file name, this centres the two texts
                    // against the 70dp image. For a one-line description at default font scale the
                    // texts need 24 + 8 + 23 = 55, so the remaining 15 is split 7.5 above and 7.5
                    // below.
                    Spacer(modifier = Modifier.fillMaxHeight().weight(1f))
                    // Right: Session Description and Audio File Name (column)
                    Text(
                        text = session.description,
                        style =
                            TextStyle(
                                color = Color.White,
                                fontSize = LocalDim.current.font_size_20,
                                lineHeight = 24.sp
                            ),
                        maxLines = 2,
                        overflow = TextOverflow.Ellipsis
                    )

                    Spacer(modifier = Modifier.height(8.dp))
                    // A null file name is shown as empty text, which still reserves its 23sp line,
                    // so the block keeps the same height either way.
                    Text(
                        text = session.audioFileName ?: "",
                        style =
                            TextStyle(
                                color = Color.White.copy(alpha = 0.5f),
                                fontSize = LocalDim.current.font_size_12,
                                lineHeight = 23.sp,
                                letterSpacing = 0.sp
                            ),
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis
                    )
                    Spacer(modifier = Modifier.fillMaxHeight().weight(1f))
                }
            }
            Spacer(modifier = Modifier.height(16.dp))
            // The button is fixed at 40dp tall and spans the width. The velvet container color
            // replaces the theme's default button color.
            androidx.compose.material3.Button(
                onClick = onClick,
                modifier = Modifier.fillMaxWidth().height(40.dp),
                shape = RoundedCornerShape(LocalDim.current.dimens_14),
                colors = ButtonDefaults.buttonColors(containerColor = velvet)
            ) {
                // The label is white and extra bold so it reads against the velvet background.
                androidx.compose.material3.Text(
                    text = "Begin Session",
                    style =
                        TextStyle(
                            color = Color.White,
                            fontWeight = FontWeight.ExtraBold,
                            fontSize = LocalDim.current.font_size_16,
                            letterSpacing = 0.2.sp
                        )
                )
            }
            // This spacer closes the pair started at the top of the column.
            Spacer(
                modifier = Modifier.fillMaxHeight().weight(1f)
            )
        }
    }
}
