package com.app.features.view.composables.components

import androidx.compose.foundation.gestures.snapping.rememberSnapFlingBehavior
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import kotlinx.coroutines.flow.distinctUntilChanged

/**
 * A wheel of [count] rows, [itemSize] tall each, showing [visibleItemsCount] of them; a fling
 * settles on a row. The row at [state]'s first visible index rests in the middle, and
 * [onIndexChange] reports the middle row whenever it changes.
 */
@Composable
fun VerticalWheelPicker(
    modifier: Modifier = Modifier,
    count: Int,
    state: LazyListState,
    itemSize: Dp,
    visibleItemsCount: Int,
    onIndexChange: (Int) -> Unit,
    content: @Composable (index: Int) -> Unit,
) {
    val currentOnIndexChange = rememberUpdatedState(onIndexChange)
    val itemSizePx = with(LocalDensity.current) { itemSize.toPx() }
    LaunchedEffect(state, itemSizePx) {
        snapshotFlow {
            // The middle row is the first visible one, or the next once it has scrolled more than
            // half out.
            state.firstVisibleItemIndex + if (state.firstVisibleItemScrollOffset > itemSizePx / 2) 1 else 0
        }.distinctUntilChanged().collect { currentOnIndexChange.value(it) }
    }
    LazyColumn(
        modifier = modifier.height(itemSize * visibleItemsCount),
        state = state,
        contentPadding = PaddingValues(vertical = itemSize * (visibleItemsCount / 2)),
        flingBehavior = rememberSnapFlingBehavior(lazyListState = state),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        items(count) { index ->
            // Rows are as wide as their content: a full-width row would leave no room for a
            // second wheel beside this one (the reminder's minutes).
            Box(
                modifier = Modifier.height(itemSize),
                contentAlignment = Alignment.Center
            ) {
                content(index)
            }
        }
    }
}
