/*
 * Declares one destination object for each screen of the start graph. Each object pairs a fixed
 * route string with a Content function that renders the matching screen composable and passes it
 * the scope's destinationsNavigator, so every screen navigates through the host that shows it.
 * None of them takes navigation arguments, so route equals baseRoute and Content runs on
 * DestinationScope<Unit>. Two objects with the same route string would clash inside the graph.
 */
package com.app.features.view.composables.destinations

import androidx.compose.runtime.Composable
import com.app.features.view.composables.screens.AskNotifications
import com.app.features.view.composables.screens.ForgotPassword
import com.app.features.view.composables.screens.Login
import com.app.features.view.composables.screens.Onboarding
import com.app.features.view.composables.screens.SignUp
import com.app.features.view.composables.screens.SignUpWithMail
import com.app.features.view.composables.screens.Splash
import com.app.features.view.composables.screens.Terms
import com.ramcosta.composedestinations.scope.DestinationScope

// The destinations of NavGraphs.start, hosted by StartScreen in StartActivity.

object AskNotificationsDestination : DirectionDestination {
    /**
     * The route string matched by the navigation host; it must differ from every other route in
     * the graph.
     */
    override val baseRoute = "ask_notifications"
    /**
     * No argument placeholders are appended, so the full route is just the base route.
     */
    override val route = baseRoute

    /**
     * Composed while this route is current; destinationsNavigator comes from the scope rather than
     * being created here.
     */
    @Composable
    override fun DestinationScope<Unit>.Content() = AskNotifications(destinationsNavigator)
}

object ForgotPasswordDestination : DirectionDestination {
    override val baseRoute = "forgot_password"
    override val route = baseRoute

    @Composable
    override fun DestinationScope<Unit>.Content() = ForgotPassword(destinationsNavigator)
}

object LoginDestination : DirectionDestination {
    override val baseRoute = "login"
    override val route = baseRoute

    @Composable
    override fun DestinationScope<Unit>.Content() = Login(destinationsNavigator)
}

object OnboardingDestination : DirectionDestination {
    override val baseRoute = "onboarding"
    override val route = baseRoute

    @Composable
    override fun DestinationScope<Unit>.Content() = Onboarding(destinationsNavigator)
}

object SignUpDestination : DirectionDestination {
    override val baseRoute = "sign_up"
    override val route = baseRoute

    @Composable
    override fun DestinationScope<Unit>.Content() = SignUp(destinationsNavigator)
}

object SignUpWithMailDestination : DirectionDestination {
    override val baseRoute = "sign_up_with_mail"
    override val route = baseRoute

    @Composable
    override fun DestinationScope<Unit>.Content() = SignUpWithMail(destinationsNavigator)
}

/**
 * Same shape as the others: the splash screen only receives the navigator and has no navigation
 * arguments.
 */
object SplashDestination : DirectionDestination {
    override val baseRoute = "splash"
    override val route = baseRoute

    @Composable
    override fun DestinationScope<Unit>.Content() = Splash(destinationsNavigator)
}

object TermsDestination : DirectionDestination {
    override val baseRoute = "terms"
    override val route = baseRoute

    @Composable
    override fun DestinationScope<Unit>.Content() = Terms(destinationsNavigator)
}
