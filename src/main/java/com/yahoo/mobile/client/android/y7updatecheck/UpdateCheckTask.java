package com.yahoo.mobile.client.android.y7updatecheck;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

public class UpdateCheckTask extends AsyncTask<Long, Integer, Update>{
    private static long UPDATE_INTERVAL_CHECK = 24/*hours*/ * 60 * 60 * 1000;
    private Context context;
    private String assetId;

    public UpdateCheckTask(Context context, String assetId) {
        this.context = context;
        this.assetId = assetId;
    }

    protected Update doInBackground(Long... nothing ) {
        // request the update object from the backend
        UpdateChecker uc = new UpdateChecker();
        Update update;
        
        SharedPreferences saved = context.getSharedPreferences("update", Context.MODE_PRIVATE);
        long lastChecked = saved.getLong("last_checked", 0);
        
        if( java.lang.System.currentTimeMillis() > lastChecked + UPDATE_INTERVAL_CHECK ){
            Log.e("update", "Time to check for an update..");
            SharedPreferences.Editor editor = saved.edit();
            editor.putLong("last_checked", java.lang.System.currentTimeMillis());
            editor.commit();
            update = uc.checkForUpdate(assetId, context);
        } else {
            Log.e("update", "No need to check for an update");
            update = null;
        }
        
        return update ;
    }

    protected void onPostExecute( final Update update ) {
        SharedPreferences saved = context.getSharedPreferences("update", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = saved.edit();
        
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if( update == null ){
            // either there was an error, or we didn't have to check for an update
            Log.e("Plus7", "No update available, or didn't have to check");
        } else {
            // there is an update! give the user a prompt to update or not
            
            // if this is a normal update and we've already shown it, don't annoy the user by telling them again
            // only show normal upgrades as a one time thing
            if(update.updateType == Update.UPDATE_TYPE_NORMAL){
                String already_shown_for = saved.getString("shown_for_normal_update", "");
                // if the version from the backend matches what we've already shown a dialog for, return
                if( already_shown_for.equals(update.current_version) ){
                    return;
                }
            }
            
            builder.setTitle(update.title);
            builder.setMessage(update.description);
            builder.setCancelable(false);
            
            // the positive action is the same regardless of update type
            builder.setPositiveButton( update.update_button_txt, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(update.app_url)));
                    ((Activity) context).finish();
                }
            });
            
            // depending on the type of update, handle the negative action(update later) differently
            if( update.updateType == Update.UPDATE_TYPE_CRITICAL){
                // how many times has the forced update dialog been shown for this user?
                int my_cap = saved.getInt("freq_cap", 0);
                if( my_cap < update.frequency_cap ){
                    my_cap++;
                    SharedPreferences.Editor e = saved.edit();
                    e.putInt("freq_cap", my_cap);
                    e.commit();
                    builder.setNegativeButton(update.forced_update_dismiss_btn_txt, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
                } else {
                    // cap reached: no dismiss button, and reset the last checked time so the next start checks again
                    editor.putLong("last_checked", 0);
                    editor.commit();
                }
            } else {
                // normal update. Add the negative action. Record that we've shown a dialog for this backend
                // version so that we don't prompt the user again if we already have. Only do that for
                // normal updates.
                builder.setNegativeButton(update.optional_update_dismiss_btn_txt, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
                context.getSharedPreferences("update", Context.MODE_PRIVATE);
                editor.putString("shown_for_normal_update", update.current_version);
                editor.commit();
            }
            
            // show the dialog
            builder.show(); 
        } 
    }
    
}
