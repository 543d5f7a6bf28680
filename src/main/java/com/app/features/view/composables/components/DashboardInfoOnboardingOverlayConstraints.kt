package com.app.features.view.composables.components

import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference
import androidx.constraintlayout.compose.ConstraintLayoutBaseScope
import androidx.constraintlayout.compose.Dimension

// Placement of the pieces of DashboardInfoOnboardingOverlay, one builder per piece, by step.

// Step 0: the swipe text, its image, the scroll text and its image, stacked and centred.

fun swipeImageConstraints(alingn: ConstrainedLayoutReference): ConstrainScope.() -> Unit = {
    top.linkTo(alingn.bottom, margin = 16.dp)
    start.linkTo(parent.start)
    end.linkTo(parent.end)
}

fun scrollTextConstraints(image: ConstrainedLayoutReference): ConstrainScope.() -> Unit = {
    top.linkTo(image.bottom, margin = 32.dp)
    start.linkTo(parent.start)
    end.linkTo(parent.end)
}

fun scrollImageConstraints(instruction1: ConstrainedLayoutReference): ConstrainScope.() -> Unit = {
    top.linkTo(instruction1.bottom, margin = 16.dp)
    start.linkTo(parent.start)
    end.linkTo(parent.end)
}

// Step 1: the playlist tab in the bottom bar, with text1 above it joined by a connector and a bar
// to the arrow over the tab; the download button of the second session row, with an arrow and
// bars leading down to text2.

/** The playlist tab's icon, in the bottom bar band between the middle and three quarters. */
fun playlistIconConstraints(
    middle: ConstraintLayoutBaseScope.VerticalAnchor,
    threeForth: ConstraintLayoutBaseScope.VerticalAnchor,
    guideline4: ConstraintLayoutBaseScope.HorizontalAnchor,
): ConstrainScope.() -> Unit = {
    top.linkTo(guideline4)
    bottom.linkTo(parent.bottom)
    start.linkTo(middle)
    end.linkTo(threeForth)
}

/** The arrow, just over the playlist icon. */
fun playlistArrowConstraints(playlistIcon: ConstrainedLayoutReference): ConstrainScope.() -> Unit = {
    bottom.linkTo(playlistIcon.top)
    start.linkTo(playlistIcon.start)
    end.linkTo(playlistIcon.end)
}

/** The playlist text, across the screen above guideline5. */
fun playlistTextConstraints(guideline5: ConstraintLayoutBaseScope.HorizontalAnchor): ConstrainScope.() -> Unit = {
    bottom.linkTo(guideline5, margin = 24.dp)
    start.linkTo(parent.start, margin = 16.dp)
    end.linkTo(parent.end, margin = 16.dp)
    width = Dimension.fillToConstraints
}

/** The download picture, where the session row's download button was measured. */
fun downloadImageConstraints(
    downloadLeftSide: ConstraintLayoutBaseScope.VerticalAnchor,
    guideline6: ConstraintLayoutBaseScope.HorizontalAnchor,
): ConstrainScope.() -> Unit = {
    start.linkTo(downloadLeftSide)
    top.linkTo(guideline6)
}

/** The download text, centred well below the download button. */
fun downloadTextConstraints(guideline6: ConstraintLayoutBaseScope.HorizontalAnchor): ConstrainScope.() -> Unit = {
    top.linkTo(guideline6, margin = 140.dp)
    start.linkTo(parent.start, margin = 16.dp)
    end.linkTo(parent.end, margin = 16.dp)
    width = Dimension.fillToConstraints
}

/** The arrow under the download picture, pointing up at it. */
fun downloadArrowConstraints(arrowDown: ConstrainedLayoutReference): ConstrainScope.() -> Unit = {
    top.linkTo(arrowDown.bottom)
    start.linkTo(arrowDown.start)
}

/** The bar from the foot of that arrow across to three quarters of the width. */
fun downloadBarConstraints(
    threeForth: ConstraintLayoutBaseScope.VerticalAnchor,
    arrowDownLeft: ConstrainedLayoutReference,
): ConstrainScope.() -> Unit = {
    top.linkTo(arrowDownLeft.bottom)
    start.linkTo(arrowDownLeft.start)
    end.linkTo(threeForth)
    width = Dimension.fillToConstraints
}

/** The bar down the three-quarter line, from that bar to the download text. */
fun downloadConnectorConstraints(
    threeForth: ConstraintLayoutBaseScope.VerticalAnchor,
    text2: ConstrainedLayoutReference,
    verticalBar: ConstrainedLayoutReference,
): ConstrainScope.() -> Unit = {
    start.linkTo(threeForth)
    top.linkTo(verticalBar.top)
    bottom.linkTo(text2.top)
    height = Dimension.fillToConstraints
}

/** The bar along the top of the playlist arrow, reaching back to the middle line. */
fun playlistBarConstraints(arrowRight: ConstrainedLayoutReference): ConstrainScope.() -> Unit = {
    top.linkTo(arrowRight.top)
    start.linkTo(parent.start)
    end.linkTo(arrowRight.start)
    horizontalBias = 1f
    width = Dimension.percent(0.125f)
}

/** The connector down the middle line, from the playlist text to that bar. */
fun playlistConnectorConstraints(
    middle: ConstraintLayoutBaseScope.VerticalAnchor,
    text1: ConstrainedLayoutReference,
    horisontalBar: ConstrainedLayoutReference,
): ConstrainScope.() -> Unit = {
    start.linkTo(middle)
    top.linkTo(text1.bottom)
    bottom.linkTo(horisontalBar.top)
    height = Dimension.fillToConstraints
}

// Step 2: the favorites button of the second session row, with an arrow over it joined by two
// bars to the instruction above.

/** The favorites instruction, across the screen above the favorites button. */
fun favoritesTextConstraints(threeTop: ConstraintLayoutBaseScope.HorizontalAnchor): ConstrainScope.() -> Unit = {
    bottom.linkTo(threeTop, margin = 90.dp)
    start.linkTo(parent.start)
    end.linkTo(parent.end)
}

/** The bar down from the instruction to the arrow's height, on the button's left edge. */
fun favoritesVerticalBarConstraints(
    instruction: ConstrainedLayoutReference,
    arrowDown: ConstrainedLayoutReference,
    oneRight: ConstraintLayoutBaseScope.VerticalAnchor,
): ConstrainScope.() -> Unit = {
    start.linkTo(oneRight)
    top.linkTo(instruction.bottom)
    bottom.linkTo(arrowDown.top)
    height = Dimension.fillToConstraints
}

/** The bar from the foot of that bar across to the arrow. */
fun favoritesHorizontalBarConstraints(
    verticalBar: ConstrainedLayoutReference,
    arrowDown: ConstrainedLayoutReference,
): ConstrainScope.() -> Unit = {
    bottom.linkTo(arrowDown.top)
    start.linkTo(verticalBar.start)
    end.linkTo(arrowDown.end)
    width = Dimension.fillToConstraints
}

/** The arrow pointing down at the favorites button, 20 dp in from its left edge. */
fun favoritesArrowConstraints(
    threeRight: ConstraintLayoutBaseScope.VerticalAnchor,
    addFavoritesButton: ConstrainedLayoutReference,
): ConstrainScope.() -> Unit = {
    start.linkTo(threeRight)
    bottom.linkTo(addFavoritesButton.top)
}

/** The favorites picture, where the session row's favorites button was measured. */
fun favoritesImageConstraints(
    oneRight: ConstraintLayoutBaseScope.VerticalAnchor,
    threeTop: ConstraintLayoutBaseScope.HorizontalAnchor,
): ConstrainScope.() -> Unit = {
    start.linkTo(oneRight)
    top.linkTo(threeTop)
}
