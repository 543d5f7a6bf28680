package com.app.features.util

import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.net.Uri
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import coil.request.ImageRequest
import coil.size.Size
import com.app.features.view.activity.StartActivity

/** A coil image request for [data] (usually a URL), loaded at [size] with a crossfade. */
@Composable
fun asyncImageBuilder(data: Any?, size: Size = Size.ORIGINAL): ImageRequest =
    ImageRequest.Builder(LocalContext.current)
        .data(data)
        .size(size)
        .crossfade(true)
        .build()

@Composable
fun getScreenWidthDp(): Int = LocalConfiguration.current.screenWidthDp

@Composable
fun getScreenHeightDp(): Int = LocalConfiguration.current.screenHeightDp

@Composable
fun getScreenWidthPx(): Int = with(LocalDensity.current) { LocalConfiguration.current.screenWidthDp * density }.toInt()

/** The screen width in dp, outside composition. */
val screenWidthDp: Int
    get() = Resources.getSystem().configuration.screenWidthDp

/** Opens this URL in the default browser. */
fun String.launchWithDefaultBrowser(context: Context) {
    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(this)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    context.startActivity(intent)
}

/** Opens the sign-in flow from the main app: StartActivity without the splash (it starts on SignUp). */
fun goToStartActivity(context: Context) {
    val intent = Intent(context, StartActivity::class.java)
    intent.putExtra("fromMain", true)
    context.startActivity(intent)
}
