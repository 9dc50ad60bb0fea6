/*
 * Shows the update dialog for an Update passed under EXTRA_UPDATE and fills its title, text and
 * buttons from that object. It also tracks showings in the private "update" preferences. A normal
 * update (type 1) is shown once per current_version. A forced update (type 2) is counted in
 * freq_cap and gets a dismiss button that closes the task while the count is below frequency_cap.
 * Once the cap is reached, only last_checked is reset to 0 and no dismiss text or listener is set.
 * The upgrade button opens app_url with ACTION_VIEW.
 */
package com.yahoo.mobile.client.android.y7updatecheck

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.text.Html
import android.view.Window
import android.widget.Button
import android.widget.TextView

import com.google.firebase.perf.metrics.AppStartTrace
import com.yahoo.mobile.client.android.plus7.R

class UpdateDialogActivity: AppCompatActivity() {

    companion object {
        val extra_update = "EXTRA_UPDATE"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        AppStartTrace.setLauncherActivityOnCreateTime("com.yahoo.mobile.client.android.y7updatecheck.UpdateDialogActivity");
        // requestWindowFeature has to run before any content is set, so it comes before
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_update)

        // Opened without an Update, the activity closes at once.
        val update = intent?.getParcelableExtra<Update>(extra_update)
        if (update == null) {
            finish()
            return
        }

        val savedPref = getSharedPreferences("update", Context.MODE_PRIVATE)
        val pEditor = savedPref.edit()

        // 1 is a normal update
        if (update.updateType == 1) {
            // The default "" never equals a version, so the first normal update is always shown.
            val lastShown = savedPref.getString("shown_for_normal_update", "")

            // A normal update is shown once per current_version: the dialog closes again.
            if (lastShown == update.current_version) {
                // already shown this version
                finish()
                return
            }
        }

        val titleView = findViewById<TextView>(R.id.update_title)
        // Title and description are rendered as HTML markup.
        titleView.text = Html.fromHtml(update.title)
        val messageView = findViewById<TextView>(R.id.upgrade_text)
        messageView.text = Html.fromHtml(update.description)

        val upgradeButton = findViewById<Button>(R.id.button_upgrade)
        upgradeButton.text = update.update_button_txt
        upgradeButton.setOnClickListener {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(update.app_url)))
            finish()
        }
        val cancelButton = findViewById<Button>(R.id.button_cancel)
        if (update.updateType == 2) {

            // forced updates
            var cap = savedPref.getInt("freq_cap", 0)

            // With frequency_cap 3, the first three forced showings store freq_cap 1, 2 and 3 and
            // offer the dismiss button. From the fourth on, the else branch runs.
            if (cap < update.frequency_cap) {
                cap++

                pEditor.putInt("freq_cap", cap)
                pEditor.apply()

                cancelButton.text = update.forced_update_dismiss_btn_txt
                cancelButton.setOnClickListener {
                    // finishAffinity closes this activity and those below it in the task with the
                    // same affinity.
                    finishAffinity()
                }
            } else {
                // If frequency cap is reached, reset last_checked
                pEditor.putLong("last_checked", 0)
                pEditor.apply()
            }
        } else {
            // Optional update
            cancelButton.text = update.optional_update_dismiss_btn_txt
            cancelButton.setOnClickListener {
                finish()
            }

            // Saving current_version makes the type 1 check above close the dialog the next time
            // for this same version.
            pEditor.putString("shown_for_normal_update", update.current_version)
            pEditor.apply()
        }
    }

    override fun onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("com.yahoo.mobile.client.android.y7updatecheck.UpdateDialogActivity");
        super.onResume()
    }

    override fun onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("com.yahoo.mobile.client.android.y7updatecheck.UpdateDialogActivity");
        super.onStart()
    }
}
