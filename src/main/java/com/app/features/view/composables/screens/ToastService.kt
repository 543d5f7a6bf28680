package com.app.features.view.composables.screens

import android.content.Context
import com.app.core.exception.Failure
import com.app.core.extension.makeToast

/** Short toasts for a screen's failures and confirmations. */
object ToastService {

    // A failure with nothing to show (Failure.None) shows no toast.
    fun showError(context: Context, failure: Failure?) {
        failure?.getFailureMessage(context)?.let { context.makeToast(it) }
    }

    fun showInfo(context: Context, message: String) {
        context.makeToast(message)
    }
}
