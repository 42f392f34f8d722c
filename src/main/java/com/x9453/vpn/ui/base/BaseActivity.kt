/*
 * Gives every screen that extends it the shared IBaseView feedback helpers: snackbars on the
 * content root, long toasts, and an auth-failure dialog that sends the user back to the welcome
 * screen. It also registers with the HockeyApp crash manager on each resume.
 */
package com.x9453.vpn.ui.base

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.google.android.material.snackbar.Snackbar
import com.x9453.vpn.qcdn.gtb.R
import com.x9453.vpn.ui.welcome.WelcomeActivity

import net.hockeyapp.android.CrashManager

abstract class BaseActivity : AppCompatActivity(), IBaseView {

    override fun showSnackBar(msg: String){
        Snackbar.make(findViewById(android.R.id.content), msg, Snackbar.LENGTH_SHORT).show()
    }

    override fun showSnackBar(resId: Int){
        Snackbar.make(findViewById(android.R.id.content), resId, Snackbar.LENGTH_SHORT).show()
    }

    override fun showToast(msg: String){
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show()
    }

    override fun showToast(resId: Int){
        Toast.makeText(this, resId, Toast.LENGTH_LONG).show()
    }

    override fun launchWelcomeActivity(){
        val intent = Intent(this, WelcomeActivity::class.java).apply {
            // Clearing the task makes the welcome screen the only activity, so Back cannot return
            // to screens opened before the auth failure.
            flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
        }
        startActivity(intent)
    }

    override fun onResume() {
        super.onResume()
        CrashManager.register(this)
    }

    override fun showAuthFailDialog(){
        val alertDialogBuilder = AlertDialog.Builder(this)
                .setMessage(getString(R.string.auth_fail))
                .setPositiveButton(R.string.confirm, object : DialogInterface.OnClickListener{
                    override fun onClick(dialog: DialogInterface?, which: Int) {
                        launchWelcomeActivity()
                    }
                })

        // Not cancelable, so the dialog can only be left through the confirm button, which always
        // relaunches the welcome screen.
        alertDialogBuilder.setCancelable(false)
        val alertDialog = alertDialogBuilder.create()
        alertDialog.show()
    }
}
