package com.app.core.extension

import androidx.activity.OnBackPressedDispatcher
import com.ramcosta.composedestinations.navigation.DestinationsNavigator

/** Back through the dispatcher, so the screen's BackHandlers run; without one, pops the stack. */
fun DestinationsNavigator.onBackPressed(dispatcher: OnBackPressedDispatcher?) {
    if (dispatcher != null) dispatcher.onBackPressed() else popBackStack()
}
