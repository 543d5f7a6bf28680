/*
 * Draws a full-screen overlay that walks the user through three instruction steps, one tap per
 * step. A remembered counter picks which group of texts, images and thin white bars the single
 * ConstraintLayout lays out. Each tap advances the counter, and a tap on the last step calls
 * onFinish. Positions come from constraint helper functions that take refs and guidelines. The
 * guidelines come from fixed fractions or dp, from the offset parameter, and from offsets read
 * from ScreenOverlayManager, so the callouts can line up with controls drawn beneath the overlay.
 */
package com.app.features.view.composables.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.zIndex
import androidx.constraintlayout.compose.ConstraintLayout

import com.app.R
import com.app.core.extension.topPadding
import com.app.features.util.AppPreferences
import com.app.features.util.ScreenOverlayManager
import com.app.ui.theme.overlayColor

import unnamed.LocalDim

/**
 * onFinish runs on every tap made while the third step (counter 2) is shown. offset is the
 * distance from the top used for the step-1 guideline that places the download image and its text.
 */
@Composable
fun DashboardInfoOnboardingOverlay(
    onFinish: () -> Unit,
    offset: Dp
) {
    // Holds the current step, 0, 1 or 2. It is only remembered, not saved, so the overlay starts
    // again at step 0 if this composable leaves the composition and comes back.
    val clickCounter = remember { mutableIntStateOf(0) }

    // Keyed on Unit, so this runs once when the overlay enters the composition. It does not run
    // again on recomposition or when the step changes.
    LaunchedEffect(Unit) {
        AppPreferences.setOverlayDone(false)
    }

    // The background and click handler sit on the root, so every step is tinted the same way and a
    // tap anywhere on the screen counts.
    ConstraintLayout(
        modifier = Modifier
            .fillMaxWidth()
            .fillMaxHeight()
            .background(
                overlayColor
            )
            .clickable(
                // Each tap moves to the next step; a tap on the last step finishes the onboarding.
                onClick = remember(onFinish) {
                    {
                        // Taps go 0 to 1, then 1 to 2, and the third tap calls onFinish. The
                        // counter never goes past 2, so any later tap calls onFinish again.
                        if (clickCounter.intValue != 2) {
                            clickCounter.intValue++
                        } else {
                            if (clickCounter.intValue == 2) {
                                onFinish()
                            }
                        }
                    }
                }
            )
    ) {
        // Only the branch for the current step is composed, so changing the counter swaps the
        // whole set of elements at once.
        when (clickCounter.intValue) {

            0 -> {
                // The first text is pinned to the parent top, padded below the status bar and the top
                // bar that cover the overlay there. Each later element gets the previous
                // ref, giving the chain alingn, image, instruction1, instruction2.
                val (alingn, instruction1, image, instruction2) = createRefs()

                Text(
                    text = stringResource(R.string.swipe_instructions_1),
                    modifier = Modifier.topPadding().constrainAs(alingn) {
                        top.linkTo(parent.top)
                        start.linkTo(parent.start)
                        end.linkTo(parent.end)
                    },
                    color = Color.White,
                    fontSize = LocalDim.current.font_size_24,
                    fontWeight = FontWeight.Bold,
                    textAlign = TextAlign.Center,
                    lineHeight = 33.sp
                )

                Image(
                    painter = painterResource(R.drawable.info_swipe_witout_text),
                    contentDescription = stringResource(R.string.swipe_info_image),
                    modifier = Modifier.constrainAs(image, swipeImageConstraints(alingn))
                )

                Text(
                    text = stringResource(R.string.scrool_instructions_2),
                    modifier = Modifier.constrainAs(instruction1, scrollTextConstraints(image)),
                    color = Color.White,
                    fontSize = LocalDim.current.font_size_24,
                    fontWeight = FontWeight.Bold,
                    textAlign = TextAlign.Center,
                    lineHeight = 33.sp
                )

                Image(
                    painter = painterResource(R.drawable.info_scroll_without_text),
                    contentDescription = stringResource(R.string.scroll_info_image),
                    modifier = Modifier.constrainAs(instruction2, scrollImageConstraints(instruction1))
                )
            }

            1 -> {
                // All refs are created up front. That lets a constraint function name an element
                // whose composable is declared further down.
                val (alingn, playlistIcon, arrowRight, verticalBar, verticalHorisontalBar, text1, arrowDown, text2, arrowDownLeft, horisontalBar, connectorBar) = createRefs()
                // A Float guideline is a fraction of the layout width. On a 400dp-wide screen,
                // middle falls at 200dp and threeForth at 300dp.
                val middle = createGuidelineFromStart(.5f)
                // The Dp overload places this guideline at an absolute distance from the start
                // edge. That distance is ScreenOverlayManager's value at the moment of
                // composition.
                val downloadLeftSide = createGuidelineFromStart(ScreenOverlayManager.downloadImageLeftOffset.value)
                val threeForth = createGuidelineFromStart(.75f)
                // These two guidelines sit at fixed distances up from the bottom edge. guideline4
                // is dimens_68 from the bottom and guideline5 is 106dp from the bottom.
                val guideline4 = createGuidelineFromBottom(LocalDim.current.dimens_68)
                val guideline5 = createGuidelineFromBottom(106.dp)
                // Moving the caller's offset moves the download image and its text down or up
                // together, because both are constrained to this guideline.
                val guideline6 = createGuidelineFromTop(offset)
                val guideline7 = createGuidelineFromStart(.34f)

                Image(
                    painter = painterResource(id = R.drawable.ic_playlist_info),
                    contentDescription = stringResource(R.string.playlist_info_icon),
                    modifier = Modifier
                        .constrainAs(playlistIcon, playlistIconConstraints(middle, threeForth, guideline4))
                        .scale(1.1f)
                        .padding(end = LocalDim.current.dimens_6)
                )

                Image(
                    painter = painterResource(id = R.drawable.ic_arrow_info),
                    contentDescription = stringResource(R.string.arrow_info_icon),
                    modifier = Modifier
                        .constrainAs(arrowRight, playlistArrowConstraints(playlistIcon))
                        .width(LocalDim.current.dimens_16)
                        .rotate(180f)
                )

                Text(
                    text = stringResource(R.string.you_can_create_playlist),
                    modifier = Modifier.constrainAs(text1, playlistTextConstraints(guideline5)),
                    color = Color.White,
                    fontSize = LocalDim.current.font_size_24,
                    fontWeight = FontWeight.Bold,
                    lineHeight = 33.sp,
                )

                Image(
                    painter = painterResource(R.drawable.download), contentDescription = stringResource(R.string.download_info_icon),
                    modifier = Modifier
                        .constrainAs(arrowDown, downloadImageConstraints(downloadLeftSide, guideline6))
                        .padding(top = LocalDim.current.dimens_17)
                        .width(84.dp)
                        .height(19.dp)
                        .zIndex(2f)
                )

                Text(
                    text = stringResource(R.string.you_can_download_or_stream_sessions),
                    modifier = Modifier.constrainAs(text2, downloadTextConstraints(guideline6)),
                    color = Color.White,
                    fontSize = LocalDim.current.font_size_24,
                    fontWeight = FontWeight.Bold,
                    textAlign = TextAlign.Center,
                    lineHeight = 33.sp,
                )

                Image(
                    painter = painterResource(R.drawable.arrow__2_),
                    contentDescription = stringResource(R.string.arrow_info_icon),
                    modifier = Modifier
                        .constrainAs(arrowDownLeft, downloadArrowConstraints(arrowDown))
                        .width(LocalDim.current.dimens_18),
                    contentScale = ContentScale.Crop
                )

                // Only the bar's thickness is set here. An empty Box with no width measures zero
                // wide, so any visible length has to come from downloadBarConstraints.
                Box(
                    modifier = Modifier
                        .constrainAs(verticalBar, downloadBarConstraints(threeForth, arrowDownLeft))
                        .height(LocalDim.current.dimens_3)
                        .background(Color.White)
                )

                // This bar has a fixed width of dimens_3 and no height. Its length therefore
                // depends on downloadConnectorConstraints, which receives threeForth, text2 and
                // the first bar.
                Box(
                    modifier = Modifier
                        .constrainAs(verticalHorisontalBar, downloadConnectorConstraints(threeForth, text2, verticalBar))
                        .width(LocalDim.current.dimens_3)
                        .background(Color.White)
                )

                Box(
                    modifier = Modifier
                        .constrainAs(horisontalBar, playlistBarConstraints(arrowRight))
                        .height(LocalDim.current.dimens_3)
                        .background(Color.White)
                )
                // This connector is dimens_2 wide, thinner than the dimens_3 bars in this step. It
                // is constrained against middle, text1 and horisontalBar.
                Box(
                    modifier = Modifier
                        .constrainAs(connectorBar, playlistConnectorConstraints(middle, text1, horisontalBar))
                        .width(LocalDim.current.dimens_2)
                        .background(Color.White)
                )
            }

            2 -> {
                val (instruction, verticalBar, horisontalBar, arrowDown, addFavoritesButton) = createRefs()

                // Both guidelines follow ScreenOverlayManager's favorites offset. The second sits
                // 20dp further right, so an offset of 300dp puts oneRight at 300dp and threeRight
                // at 320dp.
                val oneRight = createGuidelineFromStart(ScreenOverlayManager.favoritesLeftOffset.value)
                val threeRight = createGuidelineFromStart(ScreenOverlayManager.favoritesLeftOffset.value + 20.dp)
                val divider = createGuidelineFromTop(.5f)
                // The text and the favorites image both hang off this top guideline, so they move
                // together when favoritesTopOffset changes.
                val threeTop = createGuidelineFromTop(ScreenOverlayManager.favoritesTopOffset.value)

                Text(
                    text = "And you can add sessions to favorites on your profile",
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(start = LocalDim.current.dimens_16, end = LocalDim.current.dimens_16)
                        .constrainAs(instruction, favoritesTextConstraints(threeTop)),
                    color = Color.White,
                    fontSize = 24.sp,
                    fontWeight = FontWeight.Bold,
                    textAlign = TextAlign.Center,
                    lineHeight = 33.sp,
                )

                // The background comes before the width, so it paints exactly the dimens_3-wide
                // box. The bar's length depends on favoritesVerticalBarConstraints, which refers
                // to arrowDown before arrowDown is declared.
                Box(
                    modifier = Modifier
                        .background(Color.White)
                        .width(LocalDim.current.dimens_3)
                        .constrainAs(verticalBar, favoritesVerticalBarConstraints(instruction, arrowDown, oneRight))
                )

                // The thickness is fixed at dimens_3. The span comes from
                // favoritesHorizontalBarConstraints, which is given verticalBar and arrowDown.
                Box(
                    modifier = Modifier
                        .background(Color.White)
                        .height(LocalDim.current.dimens_3)
                        .constrainAs(horisontalBar, favoritesHorizontalBarConstraints(verticalBar, arrowDown))
                )
                // Crop with a fixed dimens_18 width fills the box while keeping the image's aspect
                // ratio, clipping any overflow.
                Image(
                    painter = painterResource(R.drawable.arrow__3__cropped),
                    contentDescription = "ARROW_DOWN",
                    modifier = Modifier
                        .constrainAs(arrowDown, favoritesArrowConstraints(threeRight, addFavoritesButton))
                        .width(LocalDim.current.dimens_18),
                    contentScale = ContentScale.Crop
                )

                // The size is fixed at 56 by 20dp. Fit scales the image to lie entirely inside
                // that box without changing its aspect ratio.
                Image(
                    painter = painterResource(R.drawable.add_to_favorites__1_),
                    contentDescription = "ADD_BUTTON_IMAGE",
                    modifier = Modifier
                        .width(56.dp)
                        .height(20.dp)
                        .constrainAs(addFavoritesButton, favoritesImageConstraints(oneRight, threeTop)),
                    contentScale = ContentScale.Fit
                )
            }
        }
    }
}
