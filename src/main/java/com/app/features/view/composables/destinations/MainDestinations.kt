/*
 * Declares every destination of the main graph in one of three shapes. Argument-free objects use
 * their baseRoute as the route. ObjectArgDestination subclasses carry one model object in a path
 * segment. PlayerDestination carries three optional query arguments. Most Content bodies pass the
 * main graph's destinationsNavigator to their screen. NavDrawerDestination instead reads its use
 * cases from the hosting MainActivity.
 */
package com.app.features.view.composables.destinations

import android.os.Bundle
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NamedNavArgument
import androidx.navigation.navArgument
import com.app.core.extension.findActivity
import com.app.features.model.AchievementGroupItem
import com.app.features.model.AchievementItem
import com.app.features.model.PlaylistSessionItemList
import com.app.features.model.SessionItem
import com.app.features.model.YoutubeItem
import com.app.features.view.activity.MainActivity
import com.app.features.view.composables.components.NavDrawer
import com.app.features.view.composables.screens.AboutUs
import com.app.features.view.composables.screens.AchievementInfo
import com.app.features.view.composables.screens.AchievementScreen
import com.app.features.view.composables.screens.BookPromotion
import com.app.features.view.composables.screens.Dashboard
import com.app.features.view.composables.screens.MoreApps
import com.app.features.view.composables.screens.Player
import com.app.features.view.composables.screens.PlaylistAdd
import com.app.features.view.composables.screens.PlaylistAddMultiple
import com.app.features.view.composables.screens.PlaylistScreen
import com.app.features.view.composables.screens.RedeemGiftScreen
import com.app.features.view.composables.screens.Reminder
import com.app.features.view.composables.screens.RestorePurchase
import com.app.features.view.composables.screens.SearchScreen
import com.app.features.view.composables.screens.Support
import com.app.features.view.composables.screens.Tips
import com.app.features.view.composables.screens.VideoExplanation
import com.app.features.view.composables.screens.Workbook
import com.app.features.view.composables.screens.WorkbookExerciseScreen
import com.app.features.view.composables.screens.WorkbookFinish
import com.app.features.view.composables.screens.YoutubeView
import com.ramcosta.composedestinations.navargs.primitives.DestinationsBooleanNavType
import com.ramcosta.composedestinations.navargs.primitives.DestinationsIntNavType
import com.ramcosta.composedestinations.scope.DestinationScope
import com.ramcosta.composedestinations.spec.DestinationSpec
import com.ramcosta.composedestinations.spec.Direction

// The destinations of NavGraphs.main, hosted by MainScreen in MainActivity.

object NavDrawerDestination : DirectionDestination {
    /**
     * The drawer screen has no arguments, so navigating to the object matches this route directly.
     */
    override val baseRoute = "nav_drawer"
    override val route = baseRoute

    /**
     * The cast ties this destination to being shown inside MainActivity, because NavDrawer takes
     * its two use cases from that activity's fields.
     */
    @Composable
    override fun DestinationScope<Unit>.Content() {
        // The drawer's use cases are the ones MainActivity was injected with.
        val activity = LocalContext.current.findActivity() as MainActivity
        // A plain Modifier is passed, so NavDrawer applies no size or padding from here.
        NavDrawer(Modifier, activity.addFcmTokenUseCase, activity.deleteUserProfileUseCase)
    }
}

object AboutUsDestination : DirectionDestination {
    override val baseRoute = "about_us"
    override val route = baseRoute

    /**
     * AboutUs receives the navigator of this graph, so its navigation stays within the main graph.
     */
    @Composable
    override fun DestinationScope<Unit>.Content() = AboutUs(destinationsNavigator)
}

/**
 * The route becomes "achievement_info/{achievement}". AchievementItem has to be Parcelable or
 * Serializable for ObjectNavType to carry it.
 */
object AchievementInfoDestination :
    ObjectArgDestination<AchievementItem>("achievement_info", "achievement", AchievementItem::class.java) {
    @Composable
    override fun DestinationScope<AchievementItem>.Content() = AchievementInfo(achievement = navArgs, navigator = destinationsNavigator)
}

/**
 * The argument name "achievementGroup" differs from the route's base, and the name is the key used
 * in both the template and the Bundle.
 */
object AchievementScreenDestination :
    ObjectArgDestination<AchievementGroupItem>("achievement_screen", "achievementGroup", AchievementGroupItem::class.java) {
    @Composable
    override fun DestinationScope<AchievementGroupItem>.Content() = AchievementScreen(achievementGroup = navArgs, navigator = destinationsNavigator)
}

/**
 * No arguments; the screen gets only the navigator.
 */
object BookPromotionDestination : DirectionDestination {
    override val baseRoute = "book_promotion"
    override val route = baseRoute

    @Composable
    override fun DestinationScope<Unit>.Content() = BookPromotion(destinationsNavigator)
}

/**
 * Dashboard gets the main navigator, while its tabs use the dashboard's own NavController.
 */
object DashboardDestination : DirectionDestination {
    override val baseRoute = "dashboard_screen"
    override val route = baseRoute

    @Composable
    override fun DestinationScope<Unit>.Content() = Dashboard(destinationsNavigator)
}

/**
 * An argument-free route, like the other DirectionDestination objects in this file.
 */
object MoreAppsDestination : DirectionDestination {
    override val baseRoute = "more_apps"
    override val route = baseRoute

    @Composable
    override fun DestinationScope<Unit>.Content() = MoreApps(destinationsNavigator)
}

/** Player(repeatNumber, startFrom, comingFromPayment): `PlayerDestination()` or `PlayerDestination(1, index)`. */
object PlayerDestination : DestinationSpec<PlayerDestination.NavArgs> {

    /**
     * These defaults also appear in arguments, in invoke and in both argsFrom methods. All four
     * places have to be changed together, or the values will depend on the path by which a screen
     * was opened.
     */
    data class NavArgs(
        val repeatNumber: Int = 1,
        val startFrom: Int = 0,
        val comingFromPayment: Boolean = false,
    )

    override val baseRoute = "player"
    /**
     * The query form makes each argument optional, so a bare "player" still matches, and the
     * defaults fill in the missing values.
     */
    override val route = "$baseRoute?repeatNumber={repeatNumber}&startFrom={startFrom}&comingFromPayment={comingFromPayment}"

    /**
     * defaultValue applies when the incoming route leaves out a query argument.
     */
    override val arguments: List<NamedNavArgument>
        get() = listOf(
            navArgument("repeatNumber") { type = DestinationsIntNavType; defaultValue = 1 },
            navArgument("startFrom") { type = DestinationsIntNavType; defaultValue = 0 },
            navArgument("comingFromPayment") { type = DestinationsBooleanNavType; defaultValue = false },
        )

    /**
     * For example, PlayerDestination(1, 3) builds
     * "player?repeatNumber=1&startFrom=3&comingFromPayment=false".
     */
    operator fun invoke(repeatNumber: Int = 1, startFrom: Int = 0, comingFromPayment: Boolean = false): Direction =
        Direction(
            "$baseRoute?repeatNumber=${DestinationsIntNavType.serializeValue(repeatNumber)}" +
                "&startFrom=${DestinationsIntNavType.serializeValue(startFrom)}" +
                "&comingFromPayment=${DestinationsBooleanNavType.serializeValue(comingFromPayment)}"
        )

    /**
     * Delegating to the explicit overload keeps the route string built in one place.
     */
    override operator fun invoke(navArgs: NavArgs): Direction =
        invoke(navArgs.repeatNumber, navArgs.startFrom, navArgs.comingFromPayment)

    /**
     * A missing key falls back to the same defaults that NavArgs declares.
     */
    override fun argsFrom(bundle: Bundle?): NavArgs = NavArgs(
        repeatNumber = DestinationsIntNavType.safeGet(bundle, "repeatNumber") ?: 1,
        startFrom = DestinationsIntNavType.safeGet(bundle, "startFrom") ?: 0,
        comingFromPayment = DestinationsBooleanNavType.safeGet(bundle, "comingFromPayment") ?: false,
    )

    /**
     * This reads from a SavedStateHandle, with the same fallbacks as the Bundle version.
     */
    override fun argsFrom(savedStateHandle: SavedStateHandle): NavArgs = NavArgs(
        repeatNumber = DestinationsIntNavType.get(savedStateHandle, "repeatNumber") ?: 1,
        startFrom = DestinationsIntNavType.get(savedStateHandle, "startFrom") ?: 0,
        comingFromPayment = DestinationsBooleanNavType.get(savedStateHandle, "comingFromPayment") ?: false,
    )

    @Composable
    override fun DestinationScope<NavArgs>.Content() {
        // The destructuring follows constructor order. Reordering the two Int fields in NavArgs
        // would silently swap repeatNumber and startFrom here.
        val (repeatNumber, startFrom, comingFromPayment) = navArgs
        Player(repeatNumber, startFrom, comingFromPayment, destinationsNavigator)
    }
}

/**
 * The session travels serialized in the route "playlist_add/{selectedSessionItem}", and
 * PlaylistAdd receives it as navArgs.
 */
object PlaylistAddDestination :
    ObjectArgDestination<SessionItem>("playlist_add", "selectedSessionItem", SessionItem::class.java) {
    @Composable
    override fun DestinationScope<SessionItem>.Content() = PlaylistAdd(navArgs, destinationsNavigator)
}

/**
 * This destination carries no argument in its route.
 */
object PlaylistAddMultipleDestination : DirectionDestination {
    override val baseRoute = "playlist_add_multiple"
    override val route = baseRoute

    @Composable
    override fun DestinationScope<Unit>.Content() = PlaylistAddMultiple(destinationsNavigator)
}

/**
 * The whole playlist, including its session list, is serialized into the route segment.
 */
object PlaylistScreenDestination :
    ObjectArgDestination<PlaylistSessionItemList>("playlist_screen", "playlist", PlaylistSessionItemList::class.java) {
    @Composable
    override fun DestinationScope<PlaylistSessionItemList>.Content() = PlaylistScreen(navArgs, destinationsNavigator)
}

/**
 * An argument-free route, opened by navigating to the object.
 */
object RedeemGiftScreenDestination : DirectionDestination {
    override val baseRoute = "redeem_gift_screen"
    override val route = baseRoute

    @Composable
    override fun DestinationScope<Unit>.Content() = RedeemGiftScreen(destinationsNavigator)
}

/**
 * No arguments; Reminder gets only the navigator.
 */
object ReminderDestination : DirectionDestination {
    override val baseRoute = "reminder"
    override val route = baseRoute

    @Composable
    override fun DestinationScope<Unit>.Content() = Reminder(destinationsNavigator)
}

/**
 * An argument-free route.
 */
object RestorePurchaseDestination : DirectionDestination {
    override val baseRoute = "restore_purchase"
    override val route = baseRoute

    @Composable
    override fun DestinationScope<Unit>.Content() = RestorePurchase(destinationsNavigator)
}

/**
 * An argument-free route; SearchScreen gets only the navigator.
 */
object SearchScreenDestination : DirectionDestination {
    override val baseRoute = "search_screen"
    override val route = baseRoute

    @Composable
    override fun DestinationScope<Unit>.Content() = SearchScreen(destinationsNavigator)
}

/**
 * An argument-free route.
 */
object SupportDestination : DirectionDestination {
    override val baseRoute = "support"
    override val route = baseRoute

    @Composable
    override fun DestinationScope<Unit>.Content() = Support(destinationsNavigator)
}

/**
 * An argument-free route.
 */
object TipsDestination : DirectionDestination {
    override val baseRoute = "tips"
    override val route = baseRoute

    @Composable
    override fun DestinationScope<Unit>.Content() = Tips(destinationsNavigator)
}

/**
 * An argument-free route.
 */
object VideoExplanationDestination : DirectionDestination {
    override val baseRoute = "video_explanation"
    override val route = baseRoute

    @Composable
    override fun DestinationScope<Unit>.Content() = VideoExplanation(destinationsNavigator)
}

/**
 * An argument-free route.
 */
object WorkbookDestination : DirectionDestination {
    override val baseRoute = "workbook"
    override val route = baseRoute

    @Composable
    override fun DestinationScope<Unit>.Content() = Workbook(destinationsNavigator)
}

/**
 * This route carries no arguments.
 */
object WorkbookExerciseScreenDestination : DirectionDestination {
    override val baseRoute = "workbook_exercise_screen"
    override val route = baseRoute

    @Composable
    override fun DestinationScope<Unit>.Content() = WorkbookExerciseScreen(destinationsNavigator)
}

/**
 * An argument-free route.
 */
object WorkbookFinishDestination : DirectionDestination {
    override val baseRoute = "workbook_finish"
    override val route = baseRoute

    @Composable
    override fun DestinationScope<Unit>.Content() = WorkbookFinish(destinationsNavigator)
}

/**
 * YoutubeView takes the navigator first and the item second, the reverse of the other
 * object-argument screens here.
 */
object YoutubeViewDestination :
    ObjectArgDestination<YoutubeItem>("youtube_view", "item", YoutubeItem::class.java) {
    @Composable
    override fun DestinationScope<YoutubeItem>.Content() = YoutubeView(destinationsNavigator, navArgs)
}
