/*
 * Stacks a header over a child that slides open and closed; the caller owns the expanded flag and
 * changes it to toggle the row.
 */
package com.app.features.view.composables.components

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.expandVertically
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

/** One row of AnimatedExpandableList: the header, and below it the child while expanded. */
@Composable
fun AnimatedExpandableItem(
    modifier: Modifier,
    headerComposable: @Composable () -> Unit,
    childComposable: @Composable () -> Unit,
    isExpanded: Boolean,
) {
    Column(modifier = modifier) {
        headerComposable()
        // The header is always laid out; only the child animates, growing downward on expand and
        // shrinking back on collapse, so rows below move smoothly.
        AnimatedVisibility(
            visible = isExpanded,
            enter = expandVertically(),
            exit = shrinkVertically()
        ) {
            childComposable()
        }
    }
}
