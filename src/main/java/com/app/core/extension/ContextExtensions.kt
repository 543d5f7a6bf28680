package com.app.core.extension

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.res.Resources
import android.view.HapticFeedbackConstants
import android.view.View
import android.widget.Toast
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import com.app.features.view.activity.StartActivity

/**
 * Walks the ContextWrapper chain to the Activity; throws when the context has none.
 */
fun Context.findActivity(): Activity {
    var context = this
    while (context is ContextWrapper) {
        if (context is Activity) return context
        context = context.baseContext
    }
    throw IllegalStateException("No Activity found for this context")
}

/** Height of the system navigation bar in px, from the window's insets (0 when the window shows none). */
val Context.navigationBarHeight: Int
    get() = ViewCompat.getRootWindowInsets(findActivity().window.decorView)
        ?.getInsets(WindowInsetsCompat.Type.navigationBars())?.bottom ?: 0

fun Context.makeToast(message: String?) {
    Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
}

fun Context.makeLongToast(message: String) {
    Toast.makeText(this, message, Toast.LENGTH_LONG).show()
}

fun Context.showShortToast(message: String) = makeToast(message)

/** Shows the message to the user (a short toast: a Context has no snackbar host). */
fun String.snackbar(context: Context) = context.makeToast(this)

/** Hides the soft keyboard of the start screens, then runs [action]. */
fun Context.closeKeyboardAndDoStart(action: () -> Unit) {
    (findActivity() as? StartActivity)?.hideKeyboard()
    action()
}

/** Pixels to dp, as a number (callers add `.dp`). */
val Int.toDp: Float
    get() = this / Resources.getSystem().displayMetrics.density

/** Opacity for an enabled (true) or dimmed (false) element. */
val Boolean.alpha: Float
    get() = if (this) 1f else 0.5f

/** Total listened seconds as "hh:mm". */
fun Int.formatToInformationTimeString(): String {
    val hours = this / 3600
    val minutes = (this % 3600) / 60
    return String.format("%02d:%02d", hours, minutes)
}

/** A short haptic tick. */
fun View.vibrate() {
    performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY)
}
