// Part of the sign-in stand-ins (Google Sign-In, Facebook Login, Sign in with Apple; none can run here): the one
// account per provider that this device "signs in" with, made on first use and kept in SharedPreferences.
package standin

import android.content.Context
import java.security.SecureRandom
import java.util.UUID

internal object StandInAccounts {
    class Account(val id: String, val token: String, val email: String)

    private const val PREFS = "sign_in_stand_ins"

    fun account(context: Context, provider: String): Account {
        val prefs = context.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        val id = prefs.getString("$provider.id", null) ?: newId(provider).also {
            prefs.edit()
                .putString("$provider.id", it)
                .putString("$provider.token", newToken())
                .apply()
        }
        return Account(id, prefs.getString("$provider.token", null)!!, "$provider.$id@example.com")
    }

    private fun newId(provider: String): String =
        if (provider == "google") (1..21).map { SecureRandom().nextInt(10) }.joinToString("")
        else UUID.randomUUID().toString().replace("-", "").take(16)

    private fun newToken(): String =
        ByteArray(32).also { SecureRandom().nextBytes(it) }.joinToString("") { "%02x".format(it) }
}
