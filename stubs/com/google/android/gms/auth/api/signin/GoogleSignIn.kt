// Stand-in for Google Sign-In (com.google.android.gms.auth.api.signin; Play services can't run here): signs in with
// this device's stand-in Google account and hands it back on the main thread.
package com.google.android.gms.auth.api.signin

import android.app.Activity
import android.os.Handler
import android.os.Looper
import standin.StandInAccounts

class GoogleSignInAccount(val id: String, val idToken: String, val email: String?)

object GoogleSignIn {
    /** [onResult] gets the signed-in account (null would mean cancelled / failed). */
    fun signIn(activity: Activity, onResult: (GoogleSignInAccount?) -> Unit) {
        val account = StandInAccounts.account(activity, "google")
        Handler(Looper.getMainLooper()).post { onResult(GoogleSignInAccount(account.id, account.token, account.email)) }
    }
}
