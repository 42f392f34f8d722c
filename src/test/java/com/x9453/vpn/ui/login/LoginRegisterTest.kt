/*
 * Robolectric tests of the login and register screens. Each test fills the screen's EditTexts,
 * clicks the view with id registerButton, and then waits for a snackbar text, a started
 * MainActivity or an AlertDialog. Accounts that must already exist come from register, and new
 * names carry a random UUID so repeated runs do not hit names taken earlier. A successful login is
 * judged by pref.token being set and pref.account holding the name.
 */
package com.x9453.vpn.ui.login

import android.app.AlertDialog
import android.content.DialogInterface
import android.view.View
import android.widget.Button
import android.widget.EditText
import com.x9453.vpn.AppTest
import com.x9453.vpn.qcdn.gtb.R
import com.x9453.vpn.ui.main.MainActivity
import com.x9453.vpn.ui.register.RegisterActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowAlertDialog
import java.util.UUID

class LoginRegisterTest : AppTest() {

    private fun login(account: String, password: String): LoginActivity {
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        activity.findViewById<EditText>(R.id.account).setText(account)
        activity.findViewById<EditText>(R.id.password).setText(password)
        // Both screens' submit buttons are found under the id registerButton, the same id
        // registerAs clicks.
        activity.findViewById<Button>(R.id.registerButton).performClick()
        return activity
    }

    @Test
    fun loginWithAnAccountMadeOnTheServerOpensMain() {
        // The account is stored with sha256("secret") while the typed password is "secret". The
        // test passes only if what the login screen sends matches what register stored.
        val account = register(sha256("secret"))
        login(account, "secret")

        waitUntil { nextStarted(MainActivity::class.java) != null }
        assertTrue(pref.token.isNotEmpty())
        assertEquals(account, pref.account)
    }

    @Test
    fun wrongPasswordShowsItsError() {
        val activity = login(register(sha256("secret")), "wrong")
        waitUntil { snackbarText(activity) == app.getString(R.string.account_password_error) }
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.loginForm).visibility)
    }

    @Test
    fun aBlankFieldIsAskedForAndNothingIsSent() {
        // A single space counts as blank. The snackbar asks for the password, and loginProgress
        // stays GONE with no token stored, showing the screen never started a request.
        val activity = login("someone", " ")
        waitUntil { snackbarText(activity) == app.getString(R.string.password) }
        assertEquals(View.GONE, activity.findViewById<View>(R.id.loginProgress).visibility)
        assertTrue(pref.token.isEmpty())
    }

    private fun registerAs(account: String, password: String, passwordAgain: String): RegisterActivity {
        val activity = Robolectric.buildActivity(RegisterActivity::class.java).setup().get()
        activity.findViewById<EditText>(R.id.account).setText(account)
        activity.findViewById<EditText>(R.id.password).setText(password)
        activity.findViewById<EditText>(R.id.passwordAgain).setText(passwordAgain)
        activity.findViewById<Button>(R.id.registerButton).performClick()
        return activity
    }

    @Test
    fun registeringThenConfirmingLogsInAndOpensMain() {
        registerAs("new-" + UUID.randomUUID(), "secret", "secret")
        // A successful registration shows an AlertDialog with the register_success message. Only
        // clicking its positive button leads on to MainActivity and a stored token.
        waitUntil { ShadowAlertDialog.getLatestAlertDialog() != null }
        val dialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        assertEquals(app.getString(R.string.register_success), org.robolectric.Shadows.shadowOf(dialog).message)

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil { nextStarted(MainActivity::class.java) != null }
        assertTrue(pref.token.isNotEmpty())
    }

    @Test
    fun aNameTakenAlreadyIsRefused() {
        // register("hash") returns a name that already exists, so registering that name again must
        // end in the duplicate_account text.
        val activity = registerAs(register("hash"), "secret", "secret")
        waitUntil { snackbarText(activity) == app.getString(R.string.duplicate_account) }
    }

    @Test
    fun differingPasswordsAreRefused() {
        // "secret" and "secrets" differ by one character. No AlertDialog may appear afterwards,
        // proving no registration succeeded.
        val activity = registerAs("new-" + UUID.randomUUID(), "secret", "secrets")
        waitUntil { snackbarText(activity) == app.getString(R.string.password_not_match) }
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() == null)
    }
}
