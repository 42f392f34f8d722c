/*
 * Closes the given activity on any click, whatever view it is set on.
 */
package com.x9453.vpn.ui.plan

import android.app.Activity
import android.view.View

class ImageCloseClickListener(private val activity: Activity) : View.OnClickListener {

    override fun onClick(view: View?) {
        activity.finish()
    }
}
