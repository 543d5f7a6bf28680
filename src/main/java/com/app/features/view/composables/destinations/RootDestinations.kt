package com.app.features.view.composables.destinations

import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext
import com.app.core.extension.findActivity
import com.app.features.view.activity.MainActivity
import com.app.features.view.activity.MainScreen
import com.app.features.view.activity.StartScreen
import com.ramcosta.composedestinations.scope.DestinationScope

// The two activity screens listed in NavGraphs.root. Each activity shows its own screen directly;
// these entries only keep the root graph complete.

object MainScreenDestination : DirectionDestination {
    override val baseRoute = "main_screen"
    override val route = baseRoute

    @Composable
    override fun DestinationScope<Unit>.Content() {
        val activity = LocalContext.current.findActivity() as MainActivity
        MainScreen(activity.addFcmTokenUseCase, activity.deleteUserProfileUseCase)
    }
}

object StartScreenDestination : DirectionDestination {
    override val baseRoute = "start_screen"
    override val route = baseRoute

    @Composable
    override fun DestinationScope<Unit>.Content() = StartScreen()
}
