/*
 * Declares the app's navigation tree as four NavGraph values held in one object. A root graph
 * starts at the main graph and nests the start, main and dashboard graphs alongside the MainScreen
 * and StartScreen destinations. Each graph pairs a route string with a start destination and the
 * list of destinations it holds. The start graph covers the splash, login, sign-up, password,
 * terms, notification-prompt and onboarding screens. The main graph holds the dashboard and
 * feature screens, and the dashboard graph holds the home, book, playlists, profile and sessions
 * screens.
 */
package com.app.features.view.composables

import com.app.features.view.composables.destinations.AboutUsDestination
import com.app.features.view.composables.destinations.AchievementInfoDestination
import com.app.features.view.composables.destinations.AchievementScreenDestination
import com.app.features.view.composables.destinations.AskNotificationsDestination
import com.app.features.view.composables.destinations.BookDestination
import com.app.features.view.composables.destinations.BookPromotionDestination
import com.app.features.view.composables.destinations.DashboardDestination
import com.app.features.view.composables.destinations.ForgotPasswordDestination
import com.app.features.view.composables.destinations.HomeDestination
import com.app.features.view.composables.destinations.LoginDestination
import com.app.features.view.composables.destinations.MainScreenDestination
import com.app.features.view.composables.destinations.MoreAppsDestination
import com.app.features.view.composables.destinations.NavDrawerDestination
import com.app.features.view.composables.destinations.OnboardingDestination
import com.app.features.view.composables.destinations.PlayerDestination
import com.app.features.view.composables.destinations.PlaylistAddDestination
import com.app.features.view.composables.destinations.PlaylistAddMultipleDestination
import com.app.features.view.composables.destinations.PlaylistScreenDestination
import com.app.features.view.composables.destinations.PlaylistsListScreenDestination
import com.app.features.view.composables.destinations.ProfileScreenDestination
import com.app.features.view.composables.destinations.RedeemGiftScreenDestination
import com.app.features.view.composables.destinations.ReminderDestination
import com.app.features.view.composables.destinations.RestorePurchaseDestination
import com.app.features.view.composables.destinations.SearchScreenDestination
import com.app.features.view.composables.destinations.SessionsScreenDestination
import com.app.features.view.composables.destinations.SignUpDestination
import com.app.features.view.composables.destinations.SignUpWithMailDestination
import com.app.features.view.composables.destinations.SplashDestination
import com.app.features.view.composables.destinations.StartScreenDestination
import com.app.features.view.composables.destinations.SupportDestination
import com.app.features.view.composables.destinations.TermsDestination
import com.app.features.view.composables.destinations.TipsDestination
import com.app.features.view.composables.destinations.VideoExplanationDestination
import com.app.features.view.composables.destinations.WorkbookDestination
import com.app.features.view.composables.destinations.WorkbookExerciseScreenDestination
import com.app.features.view.composables.destinations.WorkbookFinishDestination
import com.app.features.view.composables.destinations.YoutubeViewDestination

/**
 * Properties of a Kotlin object are initialized top to bottom on first access, so the three child
 * graphs must stay declared above root; moving root higher would make it read them before they are
 * set.
 */
object NavGraphs {

    /**
     * SplashDestination is both the start route and a member of the destination list; in the
     * start, main and dashboard graphs alike, the start route also appears in its own graph's
     * list.
     */
    val start = NavGraph(
        route = "start",
        startRoute = SplashDestination,
        destinations = listOf(
            AskNotificationsDestination,
            ForgotPasswordDestination,
            LoginDestination,
            OnboardingDestination,
            SignUpDestination,
            SignUpWithMailDestination,
            SplashDestination,
            TermsDestination
        )
    )

    /**
     * Starts at DashboardDestination, whose screen sits in this graph, while the home, book,
     * playlist, profile and sessions screens are listed in the separate dashboard graph below
     * rather than here.
     */
    val main = NavGraph(
        route = "main",
        startRoute = DashboardDestination,
        destinations = listOf(
            NavDrawerDestination,
            AboutUsDestination,
            AchievementInfoDestination,
            AchievementScreenDestination,
            BookPromotionDestination,
            DashboardDestination,
            MoreAppsDestination,
            PlayerDestination,
            PlaylistAddDestination,
            PlaylistAddMultipleDestination,
            PlaylistScreenDestination,
            RedeemGiftScreenDestination,
            ReminderDestination,
            RestorePurchaseDestination,
            SearchScreenDestination,
            SupportDestination,
            TipsDestination,
            VideoExplanationDestination,
            WorkbookDestination,
            WorkbookExerciseScreenDestination,
            WorkbookFinishDestination,
            YoutubeViewDestination
        )
    )

    /**
     * Its route string is "dashboard", distinct from DashboardDestination in main, and the graph
     * is nested directly under root rather than inside main.
     */
    val dashboard = NavGraph(
        route = "dashboard",
        startRoute = HomeDestination,
        destinations = listOf(
            BookDestination,
            HomeDestination,
            PlaylistsListScreenDestination,
            ProfileScreenDestination,
            SessionsScreenDestination
        )
    )

    /**
     * startRoute takes a whole graph here rather than a destination, so root opens at main, and
     * main in turn opens at DashboardDestination; the start graph with SplashDestination is listed
     * only among the nested graphs.
     */
    val root = NavGraph(
        route = "root",
        startRoute = main,
        destinations = listOf(
            MainScreenDestination,
            StartScreenDestination
        ),
        nestedNavGraphs = listOf(start, main, dashboard)
    )
}
