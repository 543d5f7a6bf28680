/*
 * Draws a rounded, white-bordered row of icon tabs. The selected tab shows its active icon over a
 * white highlight, and the other tabs show inactive icons. Selection lives in the caller-owned
 * MutableIntState: a click writes the index there and then calls onTabClicked, and because the row
 * reads intValue it recomposes with the new choice.
 */
package com.app.features.view.composables.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.TabRowDefaults
import androidx.compose.material3.TabRowDefaults.tabIndicatorOffset
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.zIndex
import com.app.ui.theme.primaryBright

@Composable
fun ProfileTab(
    modifier: Modifier,
    iconsActive : List<Int>,
    iconsInactive : List<Int>,
    onTabClicked: (Int) -> Unit = {},
    selectedTab: MutableIntState
) {
    // The tab count comes from iconsActive alone, so iconsInactive needs at least as many entries
    // or the lookup for unselected tabs goes out of range.
    val items = iconsActive

    Box(
        modifier = modifier
            .clip(RoundedCornerShape(5.dp))
            .border(1.dp, Color.White, RoundedCornerShape(5.dp))
            .wrapContentHeight()
    ) {

        TabRow(
            selectedTabIndex = selectedTab.intValue,
            modifier = Modifier,
            containerColor = primaryBright,
            indicator = { tabPositions ->
                if (selectedTab.intValue < tabPositions.size) {
                    // Drawn only when the index is inside the row, so a stored index of 3 with
                    // three tabs shows no highlight. The negative zIndex keeps the full-size white
                    // fill behind the icon.
                    TabRowDefaults.Indicator(
                        modifier = Modifier
                            .tabIndicatorOffset(tabPositions[selectedTab.intValue])
                            .fillMaxSize()
                            .zIndex(-1f),
                        color = Color.White
                    )
                }
            },
            divider = {}
        ) {
            // The click writes the state before calling onTabClicked, so the callback already sees
            // the new selection.
            items.forEachIndexed { index, item ->
                Tab(
                    selected = selectedTab.intValue == index,
                    onClick = {
                        selectedTab.intValue = index
                        onTabClicked(index)
                    },
                    modifier = Modifier.height(30.dp),
                ) {
                    // Index 1 selected in a three-tab row gives active icon 1 and inactive icons 0
                    // and 2.
                    Image(
                        painter = painterResource(id = if (index == selectedTab.intValue) items[index] else iconsInactive[index]),
                        contentDescription = null
                    )
                }
            }
        }

    }
}
