// Stand-in for Sign in with Apple (no Android SDK; on Android it is a web flow that can't run here): signs in with
// this device's stand-in Apple account and hands it back on the main thread.
package com.apple.signin

import android.app.Activity
import android.os.Handler
import android.os.Looper
import standin.StandInAccounts

class AppleSignInResult(val userId: String, val idToken: String, val email: String?)

object AppleSignIn {
    /** [onResult] gets the signed-in account (null would mean cancelled / failed). */
    fun signIn(activity: Activity, onResult: (AppleSignInResult?) -> Unit) {
        val account = StandInAccounts.account(activity, "apple")
        Handler(Looper.getMainLooper()).post { onResult(AppleSignInResult(account.id, account.token, account.email)) }
    }
}
