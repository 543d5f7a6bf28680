package com.app.core.exception

import android.content.Context
import com.app.R

/**
 * Base class for the failures a repository or use case hands back in Either.Left.
 */
sealed class Failure {
    object NetworkConnection : Failure()
    object ServerError : Failure()
    data class ServerFailure(val code: Int, val message: String?) : Failure()
    object None : Failure()

    /** The text to show for this failure; null when there is nothing to show. */
    fun getFailureMessage(context: Context): String? = when (this) {
        is NetworkConnection -> context.getString(R.string.a_network_error_occurred)
        is ServerFailure -> message
        is ServerError -> context.getString(R.string.an_error_has_occurred)
        is None -> null
    }
}
