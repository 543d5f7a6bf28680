/*
 * Builds the app's side navigation drawer in Compose and holds the share helpers that can be wired
 * to its menu. NavDrawer copies NavDrawerManager's items into a local snapshot list inside a
 * LaunchedEffect, adds a Restore Purchase entry after purchase items, then drops entries by login
 * state. The column below only renders that prepared list. A remembered flag controls the
 * account-deletion dialog, whose confirm path chains the delete use case into a toast, credential
 * clearing, a token call and navigation to Home. The share functions open either a Facebook link
 * dialog or a chooser limited to matching text/plain apps.
 */
package com.app.features.view.composables.components

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Parcelable
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.compose.viewModel
import com.app.R
import com.app.core.extension.findActivity
import com.app.core.extension.makeToast
import com.app.features.model.DeleteBody
import com.app.features.model.DrawerItem
import com.app.features.useCase.AddFcmTokenUseCase
import com.app.features.useCase.DeleteUserProfileUseCase
import com.app.features.util.AnalyticsManager
import com.app.features.util.AppPreferences
import com.app.features.util.NavDrawerManager
import com.app.features.view.composables.destinations.RestorePurchaseDestination
import com.app.features.view.composables.dialogs.PictureAlertDialog
import com.app.features.view.composables.items.SideMenuItem
import com.app.features.view.composables.navigation.MainNavGraph
import com.app.features.viewModel.AppStateViewModel
import com.app.ui.theme.velvet
import com.facebook.share.model.ShareLinkContent
import com.facebook.share.widget.ShareDialog
import kotlinx.coroutines.launch
import unnamed.LocalDim

/**
 * Renders the drawer content; the two use cases are passed in so menu items and the delete dialog
 * can call them without creating their own instances.
 */
@Composable
@MainNavGraph
fun NavDrawer(
    modifier: Modifier,
    addFcmTokenUseCase: AddFcmTokenUseCase,
    deleteUserProfileUseCase: DeleteUserProfileUseCase,
) {
    val mContext = LocalContext.current
    // Scoping the ViewModel to the hosting activity rather than this composable makes it the same
    // instance other composables on that activity get.
    val appStateViewModel = viewModel<AppStateViewModel>(mContext.findActivity() as ViewModelStoreOwner)

    // Controls the delete-account dialog; in this file it is set through setShowDialog and
    // onCancel, and is also handed to navDrawerItemClick so a menu item's click handler can reach
    // it.
    val showDeleteAlertDialog = remember { mutableStateOf(false) }

    val mScope = rememberCoroutineScope()
    // Debounce flag for the upsell button: while it is false, further taps are ignored; only
    // bookButtonCoroutine receives it after it has been cleared.
    val bookButtonRestart = remember {
        mutableStateOf(true)
    }

    val screenWidth = LocalConfiguration.current.screenWidthDp
    // Remembered so the filtered list survives recomposition; SnapshotStateList makes the column
    // recompose when the effect adds or removes items.
    val navItems = remember {
        SnapshotStateList<DrawerItem>()
    }

    // The list is rebuilt when NavDrawerManager.navigator or the login state changes.
    LaunchedEffect(key1 = NavDrawerManager.navigator, key2 = AppPreferences.isUserLogged) {
        // Clearing first keeps a rerun of the effect from appending a second copy of every item.
        navItems.clear()
        // NavDrawerManager.navItems.value is read only when the effect starts, so changing that
        // list alone does not rebuild the drawer.
        NavDrawerManager.navItems.value.forEach { menuItem ->
            // Add menu item
            navItems.add(NavDrawerManager.resolveNavDrawerItem(
                menuItem,
                mContext,
                mScope,
                addFcmTokenUseCase
            ) {
                navDrawerItemClick(showDeleteAlertDialog)
            })
            // Add "Restore Purchase" right after any item whose title contains "Purchase"
            if (menuItem.title.contains("Purchase")) {
                // Example: titles [Home, Purchase Pro, Sign out] become [Home, Purchase Pro,
                // Restore Purchase, Sign out], and when logged out the filter below leaves [Home,
                // Purchase Pro, Restore Purchase].
                navItems.add(
                    DrawerItem(
                        mContext.getString(R.string.NAVIGATION_RESTORE_PURCHASE),
                        customClick = {
                            NavDrawerManager.closeNavDrawer(); NavDrawerManager.navigator?.navigate(RestorePurchaseDestination)
                        }
                    )
                )
            }
        }
        // Logged in: remove sign up. Logged out: remove sign out, delete account and redeem
        if (AppPreferences.isUserLogged) {
            // Matching is by exact title, and find removes only the first match, so a duplicate
            // Sign up entry would stay.
            val signUpMenuItem = navItems.find {
                it.title == "Sign up"
            }
            signUpMenuItem?.let { navItems.remove(it) }
        } else {
            val signOutMenuItem = navItems.find {
                it.title == "Sign out"
            }
            val deleteAccountMenuItem = navItems.find {
                it.title == "Delete Account"
            }
            // Unlike the two exact matches above, Redeem matches any title containing that text,
            // still removing just the first such item.
            val redeemMenuItem = navItems.find {
                it.title.contains("Redeem")
            }
            signOutMenuItem?.let { navItems.remove(it) }
            deleteAccountMenuItem?.let { navItems.remove(it) }
            redeemMenuItem?.let { navItems.remove(it) }
        }
    }

    Column(
        modifier = modifier
            .fillMaxWidth(0.65f)
            .verticalScroll(rememberScrollState())
            .statusBarsPadding()
            .navigationBarsPadding(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally

    ) {
        if (showDeleteAlertDialog.value) {
            val title = stringResource(id = R.string.delete_account)
            val description = stringResource(id = R.string.are_you_sure_you_want_to_delete_this_account)
            // Subscribers see the extra subscription text in the dialog; other users get an empty
            // string for optionalText.
            val checkBoxText = if (AppPreferences.isUserSubscribed())
                stringResource(id = R.string.subscribed_user_delete_account_text)
            else ""
            val confirmButtonName = stringResource(id = R.string.delete)
            val dismissButtonName = stringResource(id = R.string.cancel)

            // Declared inside the column so it is composed only while the flag is true.
            PictureAlertDialog(
                onConfirm = { isChecked ->
                    val email = AppPreferences.email!!
                    val password = AppPreferences.pass!!
                    val deleteBody = DeleteBody(email, password)
                    deleteUserProfileUseCase.invoke(deleteBody) { result -> result.fold({ mContext.makeToast(it.getFailureMessage(mContext)) }) {
                        mContext.makeToast(mContext.getString(R.string.account_deleted_successfully))
                        // Runs on success only: credentials are cleared before the token call with
                        // true and the jump to Home.
                        AppPreferences.clearUserCredentials()
                        addFcmTokenUseCase.invoke(true)
                        NavDrawerManager.navigateTo(NavDrawerManager.DrawerNavDirections.Home)
                    } }
                },
                onCancel = {
                    showDeleteAlertDialog.value = false
                },
                setShowDialog = { showDeleteAlertDialog.value = it },
                image = R.drawable.ic_icon,
                title = title,
                text = description,
                optionalText = checkBoxText,
                confirmText = confirmButtonName,
                cancelText = dismissButtonName
            )
        }

        Spacer(modifier = Modifier.height(LocalDim.current.dimens_16))

        Image(
            painterResource(R.drawable.logo_splash),
            stringResource(R.string.logo_splash),
            modifier = Modifier.size(76.dp),
        )

        Spacer(modifier = Modifier.height(7.dp))

        Text(
            text = stringResource(R.string.app_name),
            modifier = Modifier.padding(
                horizontal = LocalDim.current.dimens_8,
                vertical = 0.dp
            ),
            color = Color(0xFF612143),
            fontSize = LocalDim.current.font_size_16,
            textAlign = TextAlign.Center,
        )

        Spacer(modifier = Modifier.height(LocalDim.current.dimens_16))

        // The upsell button is composed only for logged-in users, along with its trailing spacer.
        if (AppPreferences.isUserLogged) {
            Button(
                onClick = {
                    // click to debounce
                    if (bookButtonRestart.value && NavDrawerManager.isOpen()) {
                        bookButtonRestart.value = false
                        // The launched work runs in the composition's scope, so it is cancelled if
                        // the drawer leaves composition.
                        mScope.launch {
                            bookButtonCoroutine(bookButtonRestart)
                        }
                    }
                },
                modifier = Modifier
                    .padding(
                        horizontal = LocalDim.current.dimens_16,
                        vertical = 0.dp
                    )
                    .height(LocalDim.current.dimens_40)
                    .width(256.dp),
                shape = RoundedCornerShape(LocalDim.current.dimens_11),
                colors = ButtonDefaults.buttonColors(
                    containerColor = velvet,
                ),
                content = {
                    Text(
                        text = stringResource(R.string.pro_upsell_description),
                        color = Color.White,
                        fontSize = LocalDim.current.font_size_16,
                        style = TextStyle(fontWeight = FontWeight.Bold),
                        textAlign = TextAlign.Center
                    )
                },
            )
            Spacer(modifier = Modifier.height(LocalDim.current.dimens_16))
        }

        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            navItems.forEach { menuItem ->
                SideMenuItem(item = menuItem) {
                    // only react while the drawer is open
                    if (NavDrawerManager.isOpen())
                        // Each item's own customClick decides what happens, such as the Restore
                        // Purchase entry closing the drawer before navigating.
                        menuItem.customClick.invoke()
                }
            }
        } // inner column close
        Spacer(Modifier.height(2.dp))
    } // main column close
}


/**
 * Shares a fixed message with the store link through shareApp, filtered to apps whose package or
 * activity name contains twitter, then logs a Share event.
 */
fun clickOnTwitterShare(context: Context) {
    try {
        // share using twitter
        shareApp(
            "twitter",
            "Using the " + context.resources.getString(R.string.app_name) + " Hypnosis app: " +
                context.resources.getString(R.string.appStoreRateUrlGoogle) + " and feeling good!",
            context
        )
        // Logged whether or not sharing worked, because shareApp catches its own exceptions and
        // shows a toast instead of throwing.
        AnalyticsManager.trackEvent("Share", context.getString(R.string.twitter_share))
    } catch (ae: Exception) {
        // Only failures outside shareApp, such as a string lookup or trackEvent, reach this
        // handler; they are printed, not shown to the user.
        ae.printStackTrace()
    }


}

//Facebook Share
fun clickOnFacebookShare(context: Context) {
    // Unlike the Twitter helper, this has no try block, so an exception from shareFacebook or
    // trackEvent propagates to the caller.
    shareFacebook(
        context.getString(R.string.using_the) +
            context.resources.getString(R.string.app_name) +
            context.getString(R.string.hypnosis_app_and_feeling_good),
        context.resources.getString(R.string.appStoreRateUrlGoogle),
        context = context
    )
    AnalyticsManager.trackEvent("Share", context.getString(R.string.facebook_share))
}

fun shareFacebook(title: String, url: String, context: Context) {
    // When the dialog cannot show link content, the function returns without any message to the
    // user.
    val canShow = ShareDialog.canShow(ShareLinkContent::class.java)
    if (canShow) {
        val linkContent = ShareLinkContent.Builder()
            .setContentUrl(Uri.parse(url))
            .setQuote(title)
            .build()
        // ShareDialog needs an Activity, so the context is unwrapped with findActivity before
        // showing.
        val shareDialog = ShareDialog(context.findActivity())
        shareDialog.show(linkContent)
    }
}

fun shareApp(nameApp: String, text: String, context: Context) {
    try {
        val targetedShareIntents = ArrayList<Intent>()
        val share = Intent(Intent.ACTION_SEND)
        share.type = "text/plain"
        // Lists every activity that accepts a plain-text send; flag 0 applies no extra filtering.
        val resInfo = context.packageManager.queryIntentActivities(share, 0)
        // If no app accepts plain text at all, nothing is shown and no toast appears.
        if (!resInfo.isEmpty()) {
            for (resolveInfo in resInfo) {
                val targetedShare = Intent(Intent.ACTION_SEND)
                targetedShare.type = "text/plain"
                // Matching is case-insensitive only on the app side: names are lowercased but
                // nameApp is not, so callers must pass it in lower case.
                if (resolveInfo.activityInfo.packageName.lowercase().contains(nameApp) || resolveInfo.activityInfo.name.lowercase().contains(nameApp)) {
                    targetedShare.putExtra(Intent.EXTRA_TEXT, text)
                    targetedShare.setPackage(resolveInfo.activityInfo.packageName)
                    targetedShareIntents.add(targetedShare)
                }
            }
            // The first matched intent becomes the chooser's main target; if nothing matched,
            // removeAt(0) throws and the catch shows the please-install toast.
            val chooserIntent = Intent.createChooser(
                targetedShareIntents.removeAt(0),
                context.getString(R.string.select_app_to_share)
            )
            // The remaining matches are added as extra targets, so with one match this array is
            // empty and the chooser offers only that app.
            chooserIntent.putExtra(
                Intent.EXTRA_INITIAL_INTENTS,
                targetedShareIntents.toTypedArray<Parcelable>()
            )
            // Started with no options bundle; a context that is not an activity may need a
            // new-task flag, and any resulting exception falls into the catch below.
            ContextCompat.startActivity(context, chooserIntent, null)
        }
    } catch (e: Exception) {
        // The app name is appended directly to the resource text, so any spacing must come from
        // the string itself.
        context.makeToast(context.getString(R.string.please_install) + nameApp)
    }
}
