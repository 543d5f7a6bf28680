/*
 * Shows the session categories as a horizontal pager of square cards, with the centred card fully
 * opaque and its neighbours faded. Both view models belong to the hosting activity, so the pager
 * page kept in the app-state model survives when this composable leaves and later returns. Each
 * time the pager's current page changes, that page is saved back to app state and its item is
 * passed to the caller's callback.
 */
package com.app.features.view.composables.components

import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PageSize
import androidx.compose.foundation.pager.PagerDefaults
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.compose.viewModel
import com.app.core.extension.findActivity
import com.app.features.model.CategoryItem
import com.app.features.view.composables.items.CategoryItem
import com.app.features.viewModel.AppStateViewModel
import com.app.features.viewModel.SessionsViewModel
import kotlinx.coroutines.launch
import unnamed.Dimensions
import unnamed.LocalDim
import kotlin.math.abs

@Composable
fun CategoryPickerRow(modifier: Modifier, initItemFun: (CategoryItem) -> Unit) {
    val context = LocalContext.current
    // Scoping to the activity makes these the same instances other composables in that activity
    // get.
    val appState: AppStateViewModel = viewModel(context.findActivity() as ViewModelStoreOwner)
    val categoryViewModel: SessionsViewModel =
        viewModel(context.findActivity() as ViewModelStoreOwner)

    val items = categoryViewModel.categoryList.collectAsState().value

    // The pager reopens on the page saved in app state, and its page count reads the latest list
    // on each recomposition.
    val pagerState = rememberPagerState(initialPage = appState.sessionsPagerPage, pageCount = { items.size })

    // Keying on items restarts the collector with the new list, so it never indexes a stale
    // capture; snapshotFlow also emits the starting page, so the callback fires once on launch.
    LaunchedEffect(pagerState, items) {
        snapshotFlow { pagerState.currentPage }.collect { page ->
            if (items.isNotEmpty()) {
                appState.updateSessionsPagerPage(page)
                initItemFun(items[page])
            }
        }
    }

    val contentPadding = Dimensions.NONE
    // The page takes 0.47 of the screen width and each side padding 0.265, which together make
    // exactly 1.0. On a 400dp screen that is 188dp per page and 106dp per side, which centres the
    // current page.
    val pageWidth = LocalConfiguration.current.screenWidthDp * 0.47f
    val sidesPadding = LocalConfiguration.current.screenWidthDp * 0.265f
    val pageSpacing = LocalDim.current.dimens_21

    val scope = rememberCoroutineScope()


    HorizontalPager(
        state = pagerState,
        pageSize = PageSize.Fixed(pageWidth.dp),
        contentPadding = PaddingValues(start = sidesPadding.dp, top = contentPadding, end = sidesPadding.dp, bottom = contentPadding),
        pageSpacing = pageSpacing,
        modifier = modifier,
        userScrollEnabled = true,
        pageNestedScrollConnection = PagerDefaults.pageNestedScrollConnection(pagerState, Orientation.Horizontal),
    ) { page ->
        CategoryItem(
            modifier = Modifier
                .width(pageWidth.dp)
                .height(pageWidth.dp)
                .graphicsLayer {
                    // Fade pages out as they move away from the centered position
                    val pageOffsetFraction = (pagerState.getOffsetDistanceInPages(page))

                    val absOffset = abs(pageOffsetFraction).coerceAtMost(1f)

                    // Alpha is 1.0 for the centred page and falls to 0.6 once a page is a full
                    // page away. At an offset of 0.5 it is 0.6 + 0.5 × 0.4 = 0.8.
                    alpha = 0.6f + (1f - absOffset) * (1f - 0.6f)
                },
            item = items[page],
            onItemClick = {
                scope.launch {
                    // This is an instant jump without animation. If the page changes, the
                    // collector above also fires for it.
                    pagerState.scrollToPage(page)
                    appState.updateSessionsPagerPage(page)
                }
            },
        )
    }
}
