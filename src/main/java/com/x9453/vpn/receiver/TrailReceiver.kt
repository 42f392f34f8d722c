/*
 * Charges free-trial time on each received broadcast and ends the trial once it is used up. After
 * the stored endTime has passed, each broadcast adds one minute to trailUsedTime. When the total
 * reaches the limit, the proxy service is stopped, a timeout event is logged and the matching
 * alarm is cancelled.
 */
package com.x9453.vpn.receiver

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import com.amplitude.api.Amplitude
import com.github.shadowsocks.Core
import com.x9453.vpn.data.PreferenceUtil

import org.json.JSONObject

import timber.log.Timber

class TrailReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {

        Timber.d("TrailReceiver onReceive")

        // Time is charged only when endTime is already in the past; for example, 30 such
        // broadcasts give 30 × 60000 = 1800000 ms and hit the limit.
        if (PreferenceUtil.getInstance(context).endTime < System.currentTimeMillis()) {
            PreferenceUtil.getInstance(context).trailUsedTime = PreferenceUtil.getInstance(context).trailUsedTime + 60000
        }

        // Free trial is limited to 30 minutes
        if (PreferenceUtil.getInstance(context).trailUsedTime >= 1800000) {
            Core.stopService()
            val properties = JSONObject()
            Amplitude.getInstance().logEvent("Connection Timeout", properties)
            Timber.d("Connection Timeout")

            val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            // Request code 0 and this same intent rebuild the matching PendingIntent, so cancel
            // removes the alarm that delivers these broadcasts.
            val pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0)
            alarmManager.cancel(pendingIntent)
        }
    }
}
