package com.app.features.util

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.luminance
import com.app.features.model.DrawerItem
import com.app.features.model.MenuItem
import com.app.features.useCase.AddFcmTokenUseCase
import com.app.features.view.composables.components.clickOnFacebookShare
import com.app.features.view.composables.components.clickOnTwitterShare
import com.app.features.view.composables.destinations.AboutUsDestination
import com.app.features.view.composables.destinations.BookPromotionDestination
import com.app.features.view.composables.destinations.DashboardDestination
import com.app.features.view.composables.destinations.MoreAppsDestination
import com.app.features.view.composables.destinations.RedeemGiftScreenDestination
import com.app.features.view.composables.destinations.ReminderDestination
import com.app.features.view.composables.destinations.SupportDestination
import com.app.features.view.composables.destinations.TipsDestination
import com.app.features.view.composables.destinations.VideoExplanationDestination
import com.app.features.view.composables.destinations.WorkbookDestination
import com.google.accompanist.systemuicontroller.SystemUiController
import com.ramcosta.composedestinations.navigation.DestinationsNavigator
import com.ramcosta.composedestinations.spec.Direction
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * The side menu: whether it is open, its entries (from the server's menu configuration) and what
 * each entry does.
 */
object NavDrawerManager {

    private val isOpenState = mutableStateOf(false)

    /** The server's menu entries, in menu order (filled at start by MigrationViewModel.prepareNavDrawer). */
    val navItems: MutableState<List<MenuItem>> = mutableStateOf(emptyList())

    /** The main graph's navigator, set by the host of the main graph. */
    var navigator: DestinationsNavigator? by mutableStateOf(null)

    private var systemUiController: SystemUiController? = null

    /** Screens reached from the menu, all in the main graph. */
    enum class DrawerNavDirections(val direction: Direction) {
        Home(DashboardDestination),
        Support(SupportDestination),
        Reminder(ReminderDestination),
        MoreApps(MoreAppsDestination),
        Workbook(WorkbookDestination),
        Videos(VideoExplanationDestination),
        Book(BookPromotionDestination),
        AboutUs(AboutUsDestination),
        Tips(TipsDestination),
        RedeemGift(RedeemGiftScreenDestination),
    }

    fun isOpen(): Boolean = isOpenState.value

    fun toggleDrawer() {
        setOpen(!isOpenState.value)
    }

    fun closeNavDrawer() {
        setOpen(false)
    }

    private fun setOpen(open: Boolean) {
        isOpenState.value = open
        // Open, the status bar lies over the menu's light window; closed, over the top bar.
        val darkIcons = open || TopBarManager.color.luminance() > 0.5f
        systemUiController?.setStatusBarColor(Color.Transparent, darkIcons = darkIcons)
    }

    fun setSystemUIController(controller: SystemUiController) {
        systemUiController = controller
    }

    /** Closes the menu and shows [direction]; Home starts the dashboard afresh on its first tab. */
    fun navigateTo(direction: DrawerNavDirections) {
        closeNavDrawer()
        val navigator = navigator ?: return
        if (direction == DrawerNavDirections.Home) {
            navigator.navigate(DashboardDestination) {
                popUpTo(DashboardDestination.route) { inclusive = true }
            }
        } else {
            navigator.navigate(direction.direction) { launchSingleTop = true }
        }
    }

    /** The drawn row for a server menu entry, with what a tap on it does (by the entry's action). */
    fun resolveNavDrawerItem(
        item: MenuItem,
        context: Context,
        scope: CoroutineScope,
        addFcmTokenUseCase: AddFcmTokenUseCase,
        onDeleteAccount: () -> Unit
    ): DrawerItem {
        val click: () -> Unit = when (item.action) {
            "home" -> { { navigateTo(DrawerNavDirections.Home) } }
            "support" -> { { navigateTo(DrawerNavDirections.Support) } }
            "reminder" -> { { navigateTo(DrawerNavDirections.Reminder) } }
            "more_apps" -> { { navigateTo(DrawerNavDirections.MoreApps) } }
            "workbook" -> { { navigateTo(DrawerNavDirections.Workbook) } }
            "videos" -> { { navigateTo(DrawerNavDirections.Videos) } }
            "book" -> { { navigateTo(DrawerNavDirections.Book) } }
            "about_us" -> { { navigateTo(DrawerNavDirections.AboutUs) } }
            "tips" -> { { navigateTo(DrawerNavDirections.Tips) } }
            "redeem" -> { { navigateTo(DrawerNavDirections.RedeemGift) } }
            "purchase" -> { {
                closeNavDrawer()
                scope.launch { PaymentManager.openPaymentSheet() }
            } }
            "share_twitter" -> { {
                closeNavDrawer()
                clickOnTwitterShare(context)
            } }
            "share_facebook" -> { {
                closeNavDrawer()
                clickOnFacebookShare(context)
            } }
            "link" -> { {
                closeNavDrawer()
                item.link?.launchWithDefaultBrowser(context)
            } }
            "sign_up" -> { {
                closeNavDrawer()
                goToStartActivity(context)
            } }
            "sign_out" -> { {
                AppPreferences.clearUserCredentials()
                // The device's push token is registered again, now for no user.
                addFcmTokenUseCase(true)
                navigateTo(DrawerNavDirections.Home)
            } }
            "delete_account" -> onDeleteAccount
            else -> { { closeNavDrawer() } }
        }
        return DrawerItem(item.title, customClick = click)
    }
}
