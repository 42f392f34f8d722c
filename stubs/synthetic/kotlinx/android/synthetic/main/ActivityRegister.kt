// Stand-in for the retired Kotlin Android Extensions' synthetic views of layout activity_register.
package kotlinx.android.synthetic.main.activity_register

import android.app.Activity
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import com.x9453.vpn.qcdn.gtb.R

/**
 * Here each access calls findViewById; Kotlin Android Extensions caches views per activity
 * instead.
 */
val Activity.account: EditText get() = findViewById(R.id.account)
val Activity.password: EditText get() = findViewById(R.id.password)
val Activity.passwordAgain: EditText get() = findViewById(R.id.passwordAgain)
val Activity.registerButton: Button get() = findViewById(R.id.registerButton)
val Activity.loginButton: Button get() = findViewById(R.id.loginButton)
val Activity.textHasAccount: TextView get() = findViewById(R.id.textHasAccount)
val Activity.loginProgress: ProgressBar get() = findViewById(R.id.loginProgress)
val Activity.loginForm: View get() = findViewById(R.id.loginForm)
