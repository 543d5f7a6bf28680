package com.app.features.view.composables.screens

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch
import com.app.R
import unnamed.LocalDim

// Draws the payment background with a clickable close image placed over its top start corner.
@Composable
private fun TopImage() {
    val coroutineScope = rememberCoroutineScope()
    Box(Modifier, Alignment.TopStart) {
        Image(
            painter = painterResource(id = R.drawable.payment_background),
            contentDescription = null,
            modifier = Modifier.fillMaxWidth(),
            alignment = Alignment.Center,
            contentScale = ContentScale.Crop)
        // Padding comes before clickable, so it only positions the icon. The padding itself does
        // not respond to taps.
        Box(
            Modifier
                .padding(
                    start = 9.dp,
                    top = 50.dp,
                    end = 12.dp,
                    bottom = 12.dp
                )
                .align(Alignment.TopStart)
                .clickable {
                    coroutineScope.launch {
                        // Taps within 300 ms of the last accepted one are ignored, so a quick
                        // double tap pops only one screen. For example, after a tap accepted at
                        // 1000 ms, a tap at 1300 is dropped and one at 1301 goes through.
                        if (lastClickTime + 300 < System.currentTimeMillis()) {
                            // The time is recorded before popping, so the next tap is compared
                            // against this one.
                            lastClickTime = System.currentTimeMillis()
                            mainNavController.popBackStack()
                        }

                    }
                }) {
            Image(
                painter = painterResource(id = R.drawable.payment_x),
                contentDescription = null,
                modifier = Modifier
                    .size(LocalDim.current.dimens_32)
                    .align(Alignment.TopStart),
                alignment = Alignment.Center,
                contentScale = ContentScale.Crop)
        }
    }
}
