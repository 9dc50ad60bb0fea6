/*
 * Shows an alert with an error message and a single go-back button, which finishes the hosting
 * activity.
 */
package com.yahoo.mobile.client.android.videoplayer.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.yahoo.mobile.client.android.plus7.R;

public class VideoErrorDialog extends DialogFragment {
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState){
		
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(R.string.error_dialog_message)
			.setTitle(R.string.plus7_app_name)
			.setPositiveButton(R.string.dialog_goback, new DialogInterface.OnClickListener(){

				@Override
				public void onClick(DialogInterface dialog, int id) {
					// Once the fragment is detached, getActivity() can return null, so finish() is
					// called only while the fragment is still added.
					if(VideoErrorDialog.this.isAdded()){
						getActivity().finish();
					}
					
				}
				
				
			});
		
		return builder.create();
		
	}
	

}
