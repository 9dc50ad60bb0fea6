/*
 * Builds a dark-themed dialog from the location-nag layout with two buttons. "No thanks" only
 * closes it, while "Settings" opens the system location source settings screen.
 */
package com.yahoo.mobile.client.android.plus7.ui.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.view.View;

import com.yahoo.mobile.client.android.plus7.R;

public class LocationNagDialogFragment extends DialogFragment {

	public String TAG = getClass().getName();
	
	public LocationNagDialogFragment() {

	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_HOLO_DARK);
            
		View v = getActivity().getLayoutInflater().inflate(R.layout.dialog_location_nag, null);
        
		builder.setView(v);
			
		// A null listener means this button does nothing beyond the dialog's own dismissal.
		builder.setNegativeButton("No thanks", null);
		
        builder.setPositiveButton("Settings", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Started through the fragment, so the settings screen opens on top of the hosting
				// activity.
				Intent i = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
				startActivity(i);				
			}
		});
        
        final AlertDialog dialog = builder.create();
	    
	    return dialog;
	}
}
