// Stand-in for com.dokar.sheets.m3.BottomSheet / BottomSheetDefaults (compose-sheets-m3 by dokar3, not served
// here): a bottom sheet in its own dialog window that slides in to its peek or full height, follows drags, collapses
// on back and (if asked) on a tap outside.
package com.dokar.sheets.m3

import android.app.Activity
import androidx.compose.animation.core.Animatable
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.gestures.draggable
import androidx.compose.foundation.gestures.rememberDraggableState
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.compose.ui.window.DialogWindowProvider
import androidx.core.view.WindowCompat
import com.dokar.sheets.BottomSheetState
import com.dokar.sheets.PeekHeight
import com.dokar.sheets.SheetValue
import kotlinx.coroutines.launch
import kotlin.math.min
import kotlin.math.roundToInt

/** How the sheet's dialog window behaves; made by [BottomSheetDefaults.dialogSheetBehaviors]. */
class DialogSheetBehaviors internal constructor(
    val collapseOnClickOutside: Boolean,
    val extendsIntoStatusBar: Boolean,
    val extendsIntoNavigationBar: Boolean,
    val lightNavigationBar: Boolean,
    val navigationBarColor: Color,
)

object BottomSheetDefaults {
    fun dialogSheetBehaviors(
        collapseOnClickOutside: Boolean = true,
        extendsIntoStatusBar: Boolean = false,
        extendsIntoNavigationBar: Boolean = false,
        lightNavigationBar: Boolean = false,
        navigationBarColor: Color = Color.Unspecified,
    ): DialogSheetBehaviors = DialogSheetBehaviors(
        collapseOnClickOutside, extendsIntoStatusBar, extendsIntoNavigationBar, lightNavigationBar, navigationBarColor
    )
}

/**
 * Drawn while [state] is visible. [peekHeight] is the height [BottomSheetState.peek] shows (half the window when not
 * given); with [skipPeeked] the sheet always opens to its full (content) height and a drag down closes it.
 */
@Composable
fun BottomSheet(
    state: BottomSheetState,
    skipPeeked: Boolean = false,
    peekHeight: PeekHeight = PeekHeight.Default,
    shape: Shape = RoundedCornerShape(topStart = 28.dp, topEnd = 28.dp),
    backgroundColor: Color = MaterialTheme.colorScheme.surface,
    behaviors: DialogSheetBehaviors = BottomSheetDefaults.dialogSheetBehaviors(),
    dragHandle: @Composable () -> Unit,
    content: @Composable () -> Unit,
) {
    if (!state.visible) return
    val scope = rememberCoroutineScope()
    DisposableEffect(state) {
        state.attached = true
        onDispose {
            state.attached = false
            if (state.target == SheetValue.Collapsed) state.visible = false
        }
    }
    val extends = behaviors.extendsIntoStatusBar || behaviors.extendsIntoNavigationBar
    Dialog(
        onDismissRequest = { scope.launch { state.collapse() } }, // back
        properties = DialogProperties(
            dismissOnClickOutside = false,
            usePlatformDefaultWidth = false,
            decorFitsSystemWindows = !extends,
        ),
    ) {
        val view = LocalView.current
        SideEffect {
            val window = (view.parent as? DialogWindowProvider)?.window ?: (view.context as? Activity)?.window
            if (window != null) {
                if (behaviors.navigationBarColor != Color.Unspecified) {
                    @Suppress("DEPRECATION")
                    window.navigationBarColor = behaviors.navigationBarColor.toArgb()
                }
                WindowCompat.getInsetsController(window, view).isAppearanceLightNavigationBars =
                    behaviors.lightNavigationBar
            }
        }
        var boxModifier = Modifier.fillMaxSize()
        if (extends && !behaviors.extendsIntoStatusBar) boxModifier = boxModifier.statusBarsPadding()
        if (extends && !behaviors.extendsIntoNavigationBar) boxModifier = boxModifier.navigationBarsPadding()
        BoxWithConstraints(boxModifier) {
            val density = LocalDensity.current
            val peekPx = with(density) { peekHeight.resolve(maxHeight).toPx() }
            var sheetHeight by remember { mutableIntStateOf(0) }
            // How much of the sheet shows above the bottom edge, in px.
            val shown = remember { Animatable(0f) }

            fun goal(value: SheetValue): Float = when {
                value == SheetValue.Collapsed -> 0f
                value == SheetValue.Expanded || skipPeeked -> sheetHeight.toFloat()
                else -> min(peekPx, sheetHeight.toFloat())
            }

            LaunchedEffect(state.target, state.requests, sheetHeight, peekPx) {
                if (state.target != SheetValue.Collapsed && sheetHeight == 0) return@LaunchedEffect // not measured yet
                shown.animateTo(goal(state.target))
                if (state.target == SheetValue.Collapsed) state.visible = false
            }

            // Outside the sheet: taps collapse it if the behaviors say so.
            Box(
                Modifier
                    .fillMaxSize()
                    .clickable(
                        interactionSource = remember { MutableInteractionSource() },
                        indication = null,
                        enabled = behaviors.collapseOnClickOutside,
                    ) { scope.launch { state.collapse() } }
            )
            Surface(
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .fillMaxWidth()
                    .heightIn(max = maxHeight)
                    .onSizeChanged { sheetHeight = it.height }
                    .offset { IntOffset(0, (sheetHeight - shown.value).roundToInt()) }
                    .draggable(
                        orientation = Orientation.Vertical,
                        state = rememberDraggableState { delta ->
                            scope.launch { shown.snapTo((shown.value - delta).coerceIn(0f, sheetHeight.toFloat())) }
                        },
                        onDragStopped = {
                            // Settle on the nearest of collapsed / peeked / expanded.
                            val stops = listOf(SheetValue.Collapsed, SheetValue.Peeked, SheetValue.Expanded)
                                .filter { !(skipPeeked && it == SheetValue.Peeked) }
                            val nearest = stops.minBy { kotlin.math.abs(goal(it) - shown.value) }
                            if (nearest == SheetValue.Collapsed) state.collapse() else state.request(nearest)
                        },
                    ),
                shape = shape,
                color = backgroundColor,
            ) {
                Column {
                    dragHandle()
                    content()
                }
            }
        }
    }
}
