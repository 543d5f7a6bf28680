package com.app.features.view.composables.screens

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.requiredWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.app.R
import com.app.features.util.PaymentManager
import com.app.features.util.getScreenWidthDp
import com.app.ui.theme.darkGrey
import com.app.ui.theme.primaryBright
import kotlinx.coroutines.delay
import unnamed.LocalDim

@Composable
private fun UserRatings() {
    val currentPage = remember { mutableIntStateOf(0) }

    // ratingList must not be empty, because the initial page, the page-to-rating mapping and the
    // dot index all divide by its size.
    val ratingList = PaymentManager.userRatings

    // Start in the middle of a very large page range, aligned to the list size, so the ratings loop
    val initialPage = (256000 / 2) / ratingList.size * ratingList.size
    // Worked example: with 3 ratings, 128000 / 3 * 3 = 127998, so the first page shows rating 0.
    // About 128000 pages lie on each side, so swiping or auto-advancing at 4 s a page takes about
    // 142 hours to reach either end.
    val pagerState = rememberPagerState(
        initialPage = initialPage,
        pageCount = { 256000 },
    )
    val imageState = pagerState.settledPage

    // Mirrors currentPage into state so the auto-advance loop targets the page after the one
    // currently shown.
    LaunchedEffect(pagerState) {
        // Collect from the pager state a snapshotFlow reading the currentPage
        snapshotFlow { pagerState.currentPage }.collect { page ->
            currentPage.intValue = page
        }
    }


    //Scrolling to the Next page other than the current page.
    LaunchedEffect(imageState) {
        // This effect is keyed on settledPage, so every settle, whether from a swipe or an
        // auto-advance, cancels and restarts the loop. The first 4-second wait therefore always
        // counts from the latest settle.
        delay(4000)
        while (true) {
            // Skips this tick while a drag or fling is running, so the auto-advance never fights
            // the user's gesture.
            if (!pagerState.isScrollInProgress) {
                pagerState.animateScrollToPage(
                    page = currentPage.intValue + 1,
                    animationSpec = tween(500)
                )
            }
            delay(4000)
        }
    }

    Column(
        modifier = Modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // requiredWidth ignores the parent's width constraint, so the pager always spans the full
        // screen width.
        HorizontalPager(state = pagerState,
            modifier = Modifier
                .fillMaxWidth()
                .requiredWidth(getScreenWidthDp().dp)) { index ->
            val currentItem = index

            // The fixed height keeps every page the same size, so the dots below do not shift
            // between ratings.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(200.dp)
                    .padding(
                        horizontal = LocalDim.current.dimens_16,
                        vertical = 0.dp
                    ),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // Maps the virtual page to a rating. Because initialPage is a multiple of the list
                // size, page index matches rating index at the start.
                val rating = ratingList[currentItem % ratingList.size]
                Text(
                    text = stringResource(id = rating.first),
                    style = TextStyle.Default.copy(
                        color = primaryBright,
                        fontSize = LocalDim.current.font_size_16,
                        fontWeight = FontWeight.Bold,
                        letterSpacing = (-0.01).sp,
                        textAlign = TextAlign.Center,
                        lineHeight = 23.sp
                    ),
                )

                Spacer(modifier = Modifier.height(LocalDim.current.dimens_14))

                Row(
                    modifier = Modifier,
                    horizontalArrangement = Arrangement.spacedBy(LocalDim.current.dimens_2),
                    verticalAlignment = Alignment.Top,
                ) {
                    // Always draws five stars, whatever the rating entry holds.
                    repeat(5) {
                        Image(
                            painter = painterResource(id = R.drawable.payment_star),
                            modifier = Modifier.height(LocalDim.current.dimens_18),
                            contentDescription = null)
                    }

                }

                Spacer(modifier = Modifier.height(LocalDim.current.dimens_14))

                Text(
                    text = stringResource(id = rating.second),
                    style = TextStyle.Default.copy(
                        color = darkGrey,
                        fontSize = LocalDim.current.font_size_12,
                        letterSpacing = 0.sp,
                        textAlign = TextAlign.Center,
                        lineHeight = 16.sp
                    ),
                )

                Spacer(modifier = Modifier.height(LocalDim.current.dimens_24))

                Text(
                    text = stringResource(id = rating.third),
                    style = TextStyle.Default.copy(
                        color = primaryBright,
                        fontSize = LocalDim.current.font_size_16,
                        fontWeight = FontWeight.Bold,
                        letterSpacing = (-0.01).sp,
                        lineHeight = 23.sp
                    ),
                )
            }
        }

        Spacer(modifier = Modifier.height(LocalDim.current.dimens_24))

        Row(
            modifier = Modifier
                .fillMaxWidth(),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.Top,
        ) {
            // One dot per rating. The active dot uses the same modulo as the page content, and its
            // alpha fades between 0.3 and 1.0 over 500 ms.
            repeat(ratingList.size) { index ->
                val alpha = animateFloatAsState(
                    targetValue = if (pagerState.currentPage % ratingList.size == index) 1.0f else 0.3f,
                    animationSpec = tween(durationMillis = 500),
                    label = "dotFade"
                )
                Box( modifier = Modifier
                    .padding(LocalDim.current.dimens_3, vertical = 0.dp)
                    .clip(CircleShape)
                    .background(primaryBright.copy(alpha = alpha.value))
                    .size(LocalDim.current.dimens_10))
            }
        }
    }
}
