package com.yahoo.mobile.client.android.y7updatecheck

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/**
 * Receives a broadcast carrying an Update under UpdateCheckerService.extra_update and opens
 * UpdateDialogActivity with it. Broadcasts without one are ignored.
 */
class UpdateReminder: BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        val update = intent?.getParcelableExtra<Update>(UpdateCheckerService.extra_update)

        if (update != null) {
            val i = Intent(context, UpdateDialogActivity::class.java)
            i.putExtra(UpdateDialogActivity.extra_update, update)
            // Needed because the activity is started from a receiver context, not from an
            // Activity.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

            context?.startActivity(i)
        }
    }
}
