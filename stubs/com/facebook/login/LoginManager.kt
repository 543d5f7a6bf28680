// Stand-in for Facebook Login (com.facebook.login.LoginManager / LoginResult; the Facebook SDK can't run here): logs
// in with this device's stand-in Facebook account and hands it back on the main thread; the e-mail comes only with
// the "email" permission.
package com.facebook.login

import android.app.Activity
import android.os.Handler
import android.os.Looper
import standin.StandInAccounts

class LoginResult(val userId: String, val token: String, val email: String?)

class LoginManager private constructor() {
    /** [onResult] gets the login (null would mean cancelled / failed). */
    fun logIn(activity: Activity, permissions: Collection<String>, onResult: (LoginResult?) -> Unit) {
        val account = StandInAccounts.account(activity, "facebook")
        val email = account.email.takeIf { "email" in permissions }
        Handler(Looper.getMainLooper()).post { onResult(LoginResult(account.id, account.token, email)) }
    }

    companion object {
        private val shared by lazy { LoginManager() }

        @JvmStatic
        fun getInstance(): LoginManager = shared
    }
}
