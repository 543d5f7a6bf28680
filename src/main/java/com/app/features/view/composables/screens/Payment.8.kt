package com.app.features.view.composables.screens

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.RadioButton
import androidx.compose.material3.RadioButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.app.ui.theme.backgroundWhite
import com.app.ui.theme.paymentPink
import com.app.ui.theme.primaryBright
import unnamed.LocalDim

/**
 * One selectable plan card. The caller owns the selection: tapping the row or the radio button
 * only calls onSelect, and the highlight follows isSelected.
 */
@Composable
private fun PlanOption(
    plan: Plan,
    isSelected: Boolean = false,
    onSelect: () -> Unit
) {
    // A selected card grows to 106% over 300 ms. Scale is applied before border and background so
    // the outline and fill grow with it. Scale does not change the measured size, so a selected
    // card overlaps its neighbours instead of pushing them.
    var targetScale = if (isSelected) 1.06f else 1f
    val scale = animateFloatAsState(
        targetValue = targetScale, label = "optionScale", animationSpec = tween(300)
    )

    // clickable comes before padding, so taps inside the padded margin still select the card. An
    // unselected card keeps a faint border at 10% alpha, which becomes opaque on selection.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .scale(scale.value)
            .border(
                width = 2.dp,
                color = primaryBright.copy(alpha = if (!isSelected) .1f else 1f),
                shape = RoundedCornerShape(LocalDim.current.dimens_8)
            )
            .background(
                color = if (isSelected) paymentPink else backgroundWhite,
                shape = RoundedCornerShape(LocalDim.current.dimens_8)
            )
            .clickable { onSelect() }
            .padding(LocalDim.current.dimens_16),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // weight(1f) gives the text column all width left after the radio button, keeping the
        // button at the trailing edge.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .weight(1f),
            verticalArrangement = Arrangement.SpaceBetween,
            horizontalAlignment = Alignment.Start
        ) {
            Row(
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = plan.type,
                    style = TextStyle(
                        color = primaryBright,
                        fontSize = LocalDim.current.font_size_20,
                        fontWeight = FontWeight.Bold,
                        lineHeight = 23.sp,
                        letterSpacing = -0.01.sp
                    )
                )
                // The trial badge appears only when trial is non-null. The empty fallback below
                // only satisfies the String type.
                if (plan.trial != null) {
                    Spacer(Modifier.width(LocalDim.current.dimens_8))
                    Box(
                        modifier = Modifier
                            .background(primaryBright, RoundedCornerShape(LocalDim.current.dimens_5))
                            .padding(
                                start = LocalDim.current.dimens_8,
                                end = LocalDim.current.dimens_8,
                                top = LocalDim.current.dimens_4,
                                bottom = LocalDim.current.dimens_4,
                            ),
                        contentAlignment = Alignment.TopStart
                    ) {
                        Text(
                            text = plan.trial ?: "",
                            style = TextStyle(
                                color = Color.White,
                                fontSize = LocalDim.current.font_size_16,
                                fontWeight = FontWeight.Bold,
                                lineHeight = 23.sp,
                                letterSpacing = -0.01.sp
                            )
                        )
                    }
                }
            }
            Spacer(Modifier.height(LocalDim.current.dimens_8))
            Row(
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                // The check is an exact, case-sensitive match. A Lifetime plan shows only its
                // price, while every other type gets the weekly breakdown plus the period price.
                if (plan.type == "Lifetime") {
                    Text(
                        text = plan.price,
                        style = TextStyle(
                            color = primaryBright,
                            fontSize = LocalDim.current.font_size_16,
                            lineHeight = 23.sp,
                            letterSpacing = -0.01.sp
                        )
                    )
                } else {
                    Column(
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start
                    ) {
                        Row(
                            horizontalArrangement = Arrangement.Start,
                            verticalAlignment = Alignment.Top
                        ) {
                            // perWeek is shown as given with a suffix, so "$1.99" reads "$1.99 /
                            // week".
                            Text(
                                text = plan.perWeek + " / week",
                                style = TextStyle(
                                    color = primaryBright,
                                    fontSize = LocalDim.current.font_size_16,
                                    lineHeight = 23.sp,
                                    letterSpacing = -0.01.sp
                                )
                            )
                            Spacer(modifier = Modifier.width(LocalDim.current.dimens_8))
                            Text(
                                text = plan.savePercent,
                                style = TextStyle(
                                    color = primaryBright,
                                    fontSize = LocalDim.current.font_size_16,
                                    fontWeight = FontWeight.Bold,
                                    lineHeight = 23.sp,
                                    letterSpacing = -0.01.sp
                                )
                            )
                        }
                        Spacer(modifier = Modifier.height(LocalDim.current.dimens_8))
                        // Only the exact string "Monthly" gets "/ mo". Every other non-Lifetime
                        // type, including unknown ones, is labelled "/ yr". For example, price
                        // "$9.99" on Monthly gives "$9.99 / mo".
                        Text(
                            text = plan.price + " " + if (plan.type == "Monthly")"/ mo" else "/ yr",
                            style = TextStyle(
                                color = primaryBright,
                                fontSize = LocalDim.current.font_size_12,
                                lineHeight = 23.sp,
                                letterSpacing = -0.01.sp
                            )
                        )
                    }
                }
            }
        }
        // Both radio states use the same colour, so the card fill and border carry most of the
        // selected look.
        RadioButton(
            selected = isSelected,
            onClick = onSelect,
            colors = RadioButtonDefaults.colors(
                selectedColor = primaryBright,
                unselectedColor = primaryBright
            )
        )
    }
}
