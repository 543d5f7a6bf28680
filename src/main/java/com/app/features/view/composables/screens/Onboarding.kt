/*
 * Runs a four-page onboarding pager whose bottom overlay holds page dots and a continue button
 * that advances the pages and, from the last one, navigates to the notifications prompt.
 * Onboarding mirrors the pager's settled page into currentPage and passes it, with one shared
 * button-enabled state, to OnboardingPage. OnboardingPage sends page 0 to InitialPage and pages 1
 * to 3 to InfoPage. Each page, when it becomes current, disables the shared button, reveals its
 * text in timed steps, then enables the button again. So the button stays locked until the visible
 * page's reveal has finished.
 */
package com.app.features.view.composables.screens

import androidx.activity.compose.BackHandler
import androidx.annotation.DrawableRes
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.ExitTransition
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.slideInVertically
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringArrayResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.app.R
import com.app.core.extension.findActivity
import com.app.core.extension.scaledHeight
import com.app.features.util.Constants
import com.app.features.view.composables.destinations.AskNotificationsDestination
import com.app.features.view.composables.navigation.StartNavGraph
import com.app.ui.theme.primaryBright
import com.ramcosta.composedestinations.navigation.DestinationsNavigator
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import unnamed.LocalDim

/**
 * Onboarding screen composable that displays a series of onboarding pages.
 *
 * This screen shows the initial welcome page followed by three information pages.
 * Users can navigate through pages by tapping the continue button or swiping horizontally
 * between pages. On the last page the button navigates to the notifications screen.
 *
 * Features:
 * - Horizontal pager navigation with page indicators
 * - Animated text reveals with staggered timing
 * - Back button handling to exit app
 *
 * @param navigator Navigator for screen navigation
 */
@StartNavGraph
@Composable
fun Onboarding(navigator: DestinationsNavigator) {
    // Used only by the back handler to reach the hosting activity.
    val context = LocalContext.current
    // Scope for the button's pager scrolls, which are suspend calls and cannot run directly inside
    // onClick.
    val coroutineScope = rememberCoroutineScope()

    // The page count of 4 must match OnboardingPage's split: page 0 plus three entries in each of
    // the images, titles and descriptions lists.
    val pagerState = rememberPagerState(
        initialPage = 0,
        pageCount = { 4 }
    )

    // Kept as a plain Int separate from pagerState, so pages receive a value that can key their
    // LaunchedEffects and restart each page's reveal whenever the settled page changes.
    var currentPage by remember { mutableIntStateOf(0) }
    // Starts false, so the button is locked on first display until InitialPage's sequence sets it
    // true about 2300 ms later; every page writes this one shared state.
    val isButtonEnabled = remember { mutableStateOf(false) }

    // Finishes the activity rather than popping back to an earlier screen, even when the pager is
    // past the first page.
    BackHandler(true) { context.findActivity().finish() }

    // Collects pagerState.currentPage as a flow and copies each new value into currentPage, which
    // recomposes every composed page with the new key.
    LaunchedEffect(pagerState) {
        snapshotFlow { pagerState.currentPage }
            .collect { page ->
                currentPage = page
            }
    }

    // Box stacking lets the indicator and button column draw on top of the full-screen pager
    // instead of taking space from it.
    Box(modifier = Modifier.fillMaxSize()) {
        HorizontalPager(
            state = pagerState,
            modifier = Modifier.fillMaxSize()
        ) { page ->
            OnboardingPage(page, currentPage, isButtonEnabled)
        }

        // Aligned to the bottom of the Box, so it overlays the lower part of each page; the tall
        // bottom spacers in the pages keep their text above it.
        Column(
            horizontalAlignment = Alignment.CenterHorizontally,
            modifier = Modifier
                .fillMaxWidth()
                .align(Alignment.BottomCenter)
        ) {
            Row(
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                // One dot per page, four here.
                repeat(pagerState.pageCount) { index ->
                    val dotFade by animateFloatAsState(
                        targetValue = if (pagerState.currentPage == index) 1f else 0.3f,
                        animationSpec = tween(500),
                        label = "dotFade"
                    )

                    // The alpha comes from the animation above, so the current page's dot fades to
                    // fully opaque over 500 ms and the others fade to 0.3.
                    Box(
                        modifier = Modifier
                            .padding(horizontal = LocalDim.current.dimens_3)
                            .clip(CircleShape)
                            .background(Color.White.copy(alpha = dotFade))
                            .size(LocalDim.current.dimens_10)
                    )
                }
            }
            // Gap between the dot row and the button.
            Spacer(Modifier.scaledHeight(44.dp))
            // Disabled while isButtonEnabled is false, so taps during a page's reveal are ignored
            // and the disabled container shows at 70% alpha.
            Button(
                onClick = {
                    if (pagerState.currentPage == 3) {
                        // With onlyIfResumed set, the navigator ignores the call unless the
                        // current entry is resumed, so repeated taps while the transition runs do
                        // not stack the destination twice.
                        navigator.navigate(
                            direction = AskNotificationsDestination,
                            onlyIfResumed = true,
                        )
                    } else {
                        // Reads pagerState.currentPage when the coroutine runs, not when the click
                        // was captured.
                        coroutineScope.launch {
                            if (pagerState.currentPage < pagerState.pageCount - 1) {
                                // Animates to the following page, for example from 1 to 2; the
                                // settled page then reaches currentPage through the snapshotFlow
                                // collector and starts that page's reveal.
                                pagerState.animateScrollToPage(pagerState.currentPage + 1)
                            } else {
                                // Jumps to the first page without animation.
                                pagerState.scrollToPage(0)
                            }
                        }
                    }
                },
                enabled = isButtonEnabled.value,
                colors = ButtonDefaults.buttonColors(
                    containerColor = primaryBright,
                    disabledContainerColor = primaryBright.copy(alpha = 0.7f)
                ),
                shape = RoundedCornerShape(LocalDim.current.dimens_14),
                modifier = Modifier
                    .height(LocalDim.current.dimens_44)
                    .width(LocalDim.current.dimens_150),
                content = {
                    Text(
                        buildAnnotatedString {
                            // Kotlin's uppercase() uses invariant-locale rules, so the label
                            // casing does not depend on the device locale.
                            append(stringResource(R.string.continuenow).uppercase())
                        },
                        color = Color.White,
                        fontSize = LocalDim.current.font_size_16,
                        letterSpacing = (-0.01).sp,
                        fontWeight = FontWeight.Bold,
                        textAlign = TextAlign.Center,
                        lineHeight = 23.sp
                    )
                }
            )

            // Bottom margin below the button.
            Spacer(Modifier.scaledHeight(53.dp))
        }
    }
}

/**
 * Individual onboarding page composable.
 *
 * Handles both the initial page (with animated reveals) and subsequent info pages.
 *
 * @param index The page index (0-based)
 * @param currentPage The currently visible page
 * @param isButtonEnabled State controlling button enable/disable
 */
@Composable
private fun OnboardingPage(
    index: Int,
    currentPage: Int,
    isButtonEnabled: MutableState<Boolean>
) {
    // Title and description arrays are read on every recomposition; each must hold at least three
    // entries, because info pages index them from 0 to 2.
    val titles = stringArrayResource(R.array.onboarding_titles).toList()
    val descriptions = stringArrayResource(R.array.onboarding_descriptions).toList()
    // Backgrounds for pages 1 to 3; page 0 uses onboarding_background_1 inside InitialPage.
    val images = listOf(
        R.drawable.onboarding_background_2,
        R.drawable.onboarding_background_3,
        R.drawable.onboarding_background_4
    )

    // Page 0 has its own layout; every other index is shifted down by one into the lists, so page
    // 2 gets onboarding_background_3, titles[1] and descriptions[1].
    if (index == 0) {
        InitialPage(
            currentPage = currentPage,
            isButtonEnabled = isButtonEnabled
        )
    } else {
        InfoPage(
            image = images[index - 1],
            title = titles[index - 1],
            description = descriptions[index - 1],
            index = index,
            currentPage = currentPage,
            isButtonEnabled = isButtonEnabled
        )
    }
}

/**
 * Initial onboarding page with progressive text animations.
 *
 * Displays the main title first, followed by review text with staggered timing.
 * Controls button availability based on animation completion.
 *
 * @param currentPage The currently visible page
 * @param isButtonEnabled State controlling button enable/disable
 */
@Composable
private fun InitialPage(currentPage: Int, isButtonEnabled: MutableState<Boolean>) {
    // Remembered per composition of the page, so the reveal flags survive recomposition but start
    // false again if the pager disposes and later recreates this page.
    val isTitleVisible = remember { mutableStateOf(false) }
    // Flags for the three review rows, each flipped in order by the effect below.
    val textAnimations = remember { mutableStateListOf(false, false, false) }

    // Runs each time the welcome page becomes the current page, as InfoPage's sequence does; a page
    // composed only while dragging leaves the shared button alone. The button unlocks after
    // 300 + 800 + 400 + 400 + 400 = 2300 ms. The flags are never reset, so revealed text stays
    // visible while this state is remembered.
    LaunchedEffect(currentPage) {
        if (currentPage != 0) return@LaunchedEffect
        isButtonEnabled.value = false
        delay(300)
        isTitleVisible.value = true
        // This 800 ms wait matches the title's 800 ms fade and slide, so the first review starts
        // only after the title has settled.
        delay(800)
        textAnimations[0] = true
        delay(400)
        textAnimations[1] = true
        delay(400)
        textAnimations[2] = true
        delay(400)
        isButtonEnabled.value = true
    }

    Box(modifier = Modifier.fillMaxSize()) {
        Image(
            painter = painterResource(R.drawable.onboarding_background_1),
            contentDescription = null,
            modifier = Modifier.fillMaxSize(),
            alignment = Alignment.Center,
            contentScale = ContentScale.Crop
        )
        Column(
            horizontalAlignment = Alignment.CenterHorizontally,
            modifier = Modifier
                .fillMaxSize()
                .padding(horizontal = LocalDim.current.dimens_16)
        ) {
            Spacer(Modifier.scaledHeight(60.dp))

            AnimatedVisibility(
                visible = isTitleVisible.value,
                enter = fadeIn(animationSpec = tween(800)) +
                        slideInVertically(
                            animationSpec = tween(800),
                            initialOffsetY = { fullHeight -> fullHeight / 2 }
                        ),
                exit = ExitTransition.None
            ) {
                Text(
                    buildAnnotatedString {
                        append(stringResource(R.string.onboarding_title_1))
                    },
                    color = Color.White,
                    fontSize = LocalDim.current.font_size_20,
                    letterSpacing = (-0.01).sp,
                    fontWeight = FontWeight.ExtraBold,
                    textAlign = TextAlign.Center,
                    lineHeight = 23.sp
                )
            }

            // The weighted spacer takes all free height, pinning the review rows to the bottom of
            // the column while the title stays at the top.
            Spacer(Modifier
                .fillMaxHeight()
                .weight(1f))
            // This card has no fixed-height wrapper; when it appears, the weighted spacer above
            // shrinks to make room, so nothing below it moves.
            AnimatedVisibility(
                visible = textAnimations[0],
                enter = Constants.ONBOARDING_FADE_SLIDE_IN,
                exit = ExitTransition.None
            ) {
                ReviewButton(
                    stringResource(R.string.onboarding_card_1_review_1),
                    stringResource(R.string.onboarding_card_1_reviewer_1)
                )
            }
            Spacer(Modifier.scaledHeight(21.dp))

            // A fixed 75 dp box reserves the row's height before it is revealed, so the first card
            // above does not jump upward when this row appears.
            Box(
                modifier = Modifier.height(75.dp)
            ) {
                androidx.compose.animation.AnimatedVisibility(
                    visible = textAnimations[1],
                    modifier = Modifier.height(75.dp),
                    enter = Constants.ONBOARDING_FADE_SLIDE_IN,
                    exit = ExitTransition.None
                ) {
                    // Both cards take weight 1, so they split the width evenly around the 8-unit
                    // gap.
                    Row(
                        modifier = Modifier.fillMaxSize()
                    ) {
                        ReviewButton(
                            stringResource(R.string.onboarding_card_1_review_2),
                            stringResource(R.string.onboarding_card_1_reviewer_2), Modifier.weight(1f)
                        )
                        Spacer(Modifier
                            .width(LocalDim.current.dimens_8)
                            .fillMaxHeight())
                        ReviewButton(
                            stringResource(R.string.onboarding_card_1_review_3),
                            stringResource(R.string.onboarding_card_1_reviewer_3), Modifier.weight(1f)
                        )
                    }
                }
            }
            Spacer(Modifier.scaledHeight(16.dp))

            // Reserves the third row's height for the same reason, keeping the two rows above
            // still when it appears.
            Box(
                modifier = Modifier.height(75.dp)
            ) {
                androidx.compose.animation.AnimatedVisibility(
                    visible = textAnimations[2],
                    enter = Constants.ONBOARDING_FADE_SLIDE_IN,
                    exit = ExitTransition.None
                ) {
                    ReviewButton(
                        stringResource(R.string.onboarding_card_1_review_4),
                        stringResource(R.string.onboarding_card_1_reviewer_4)
                    )
                }
            }
            // Leaves room for the dot row and button that Onboarding overlays on the bottom of the
            // page.
            Spacer(Modifier.scaledHeight(195.dp))
        }
    }
}

/**
 * Information-focused onboarding page with sequential text animations.
 *
 * Animates title and description text only when the page becomes current.
 * Controls button enable/disable based on animation completion.
 *
 * @param image Background image resource ID
 * @param title Page title text
 * @param description Page description text
 * @param index The page index for animation timing
 * @param currentPage The currently visible page
 * @param isButtonEnabled State controlling button enable/disable
 */
@Composable
private fun InfoPage(
    @DrawableRes image: Int,
    title: String,
    description: String,
    index: Int,
    currentPage: Int,
    isButtonEnabled: MutableState<Boolean>
) {
    // Title and description flags; like InitialPage's, they are never reset while remembered, so
    // returning to a page shows its text at once.
    val textAnimations = remember { mutableStateListOf(false, false) }

    // Keyed on currentPage, so every info page restarts this block on each page change. A change
    // cancels any running sequence before it can re-enable the button, and only the page whose
    // index matches writes the shared state.
    LaunchedEffect(currentPage) {
        // For example, after swiping to page 2, pages 1 and 3 (if composed) skip the block, and
        // page 2 locks the button and re-enables it 150 + 400 + 400 = 950 ms later. The full wait
        // applies even when its text is already visible.
        if (index == currentPage) {
            isButtonEnabled.value = false
            delay(150)
            textAnimations[0] = true
            delay(400)
            textAnimations[1] = true
            delay(400)
            isButtonEnabled.value = true
        }
    }

    Box(modifier = Modifier.fillMaxSize()) {
        Image(
            painter = painterResource(image),
            contentDescription = null,
            modifier = Modifier.fillMaxSize(),
            alignment = Alignment.Center,
            contentScale = ContentScale.Crop
        )
        Column(
            horizontalAlignment = Alignment.CenterHorizontally,
            modifier = Modifier
                .fillMaxSize()
                .padding(horizontal = LocalDim.current.dimens_16)
        ) {
            // Pushes the title and description to the lower part of the screen.
            Spacer(Modifier
                .fillMaxHeight()
                .weight(1f))
            AnimatedVisibility(
                visible = textAnimations[0],
                enter = Constants.ONBOARDING_FADE_SLIDE_IN,
                exit = ExitTransition.None
            ) {
                Text(
                    title,
                    style = TextStyle.Default.copy(
                        color = Color.White,
                        fontSize = LocalDim.current.font_size_20,
                        letterSpacing = (-0.01).sp,
                        fontWeight = FontWeight.ExtraBold,
                        textAlign = TextAlign.Center,
                        lineHeight = 23.sp
                    )
                )
            }
            Spacer(Modifier.scaledHeight(22.dp))
            // The fixed 42 dp height reserves the description's space, so the title does not shift
            // upward when the description appears; longer descriptions must fit this height.
            Box(
                modifier = Modifier.height(42.dp)
            ) {
                androidx.compose.animation.AnimatedVisibility(
                    visible = textAnimations[1],
                    enter = Constants.ONBOARDING_FADE_SLIDE_IN,
                    exit = ExitTransition.None
                ) {
                    Text(
                        description,
                        style = TextStyle.Default.copy(
                            color = Color.White,
                            fontSize = LocalDim.current.font_size_16,
                            letterSpacing = (-0.01).sp,
                            textAlign = TextAlign.Center,
                            lineHeight = 23.sp
                        )
                    )
                }
            }
            // Keeps the text above the overlaid dot row and button.
            Spacer(Modifier.scaledHeight(242.dp))
        }
    }
}

/**
 * Review button component displaying customer reviews.
 *
 * Shows review text and reviewer information in a bordered button container.
 * Used to display social proof on the initial onboarding page.
 *
 * @param title Review text content
 * @param reviewer Reviewer name attribution
 */
@Composable
private fun ReviewButton(title: String, reviewer: String, modifier: Modifier = Modifier) {
    // The caller's modifier comes first in the chain, so a weight from the Row sizes the card
    // before fillMaxWidth and the fixed 75 dp height apply. That height matches the 75 dp boxes
    // reserved in InitialPage.
    Column(
        verticalArrangement = Arrangement.spacedBy(LocalDim.current.dimens_10),
        horizontalAlignment = Alignment.CenterHorizontally,
        modifier = modifier
            .fillMaxWidth()
            .height(75.dp)
            .background(color = Color.Transparent)
            .border(
                width = 1.dp,
                color = primaryBright,
                shape = RoundedCornerShape(size = LocalDim.current.dimens_50)
            )
            .padding(vertical = LocalDim.current.dimens_16)
    ) {
        // Review text, bold and centred.
        Text(
            title,
            style = TextStyle.Default.copy(
                color = Color.White,
                fontSize = LocalDim.current.font_size_16,
                letterSpacing = (-0.01).sp,
                textAlign = TextAlign.Center,
                fontWeight = FontWeight.Bold,
                lineHeight = 23.sp
            )
        )
        // Reviewer line, smaller and drawn at half opacity to sit below the review text.
        Text(
            reviewer,
            style = TextStyle.Default.copy(
                color = Color.White.copy(alpha = 0.5f),
                fontSize = LocalDim.current.font_size_12,
                letterSpacing = 0.sp,
                textAlign = TextAlign.Center,
                lineHeight = 16.sp
            )
        )
    }
}
