package com.yahoo.mobile.client.android.videoplayer.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.CheckBox;

import com.yahoo.mobile.client.android.plus7.R;

/**
	Dialog to display when initializing a video play while the user doesn't have WiFi.
*/
public class NoWifiDialog extends DialogFragment {

	
	
	/**
		Callback for the buttons when clicked in this dialog
	*/
	public interface NoWifiDialogListener{
		
		/**
			Called when the positive button is pressed in the no wifi dialog. 
			The positive button means to continue even though no wifi connection
			@param dialog dialog box calling this 
		*/			
		public void onNoWifiDialogPositiveClick(DialogFragment dialog);
		
		/**
			Called when the negative button is pressed in the no wifi dialog. 
			The negative button means to not continue with playing and or return to previous activities 
			@param dialog dialog box calling this
		*/		
		public void onNoWifiDialogNegativeClick(DialogFragment dialog);
		
	}
	
	/**
	 * Set in onAttach from the host activity. The button and cancel callbacks call it without a
	 * null check, so they rely on the dialog having been attached.
	 */
	private NoWifiDialogListener buttonListener;
	
	/**
		Creates a new No Wifi dialog
		Default implementation will not return null
	*/
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState){
		
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		
		builder.setView(getActivity().getLayoutInflater().inflate(R.layout.no_wifi_dialog, null))
			.setTitle(R.string.plus7_app_name)
			.setPositiveButton(R.string.dialog_continue, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int id){
					buttonListener.onNoWifiDialogPositiveClick(NoWifiDialog.this);
				}
			})
			.setNeutralButton("Open Wireless Network settings", new DialogInterface.OnClickListener(){

				@Override
				public void onClick(DialogInterface dialog, int id) {
					// The result goes to the host activity's onActivityResult with request code
					// 1337, not to this fragment. Neither listener callback fires for this button.
					getActivity().startActivityForResult(new Intent(Settings.ACTION_WIFI_SETTINGS), 1337);
					
				}
				
			}) 
			.setNegativeButton(R.string.dialog_goback, new DialogInterface.OnClickListener(){
				
				@Override
				public void onClick(DialogInterface dialog, int id){
					buttonListener.onNoWifiDialogNegativeClick(NoWifiDialog.this);
				}
			});
			
			
		return builder.create();
	}
	
	/**
		Overridden instance of onCancel that sets dialog cancellation to negative click
	*/
	@Override
	public void onCancel(DialogInterface dialog){
		super.onCancel(dialog);		
		//Once you click cancel(something other than the buttons) or hit the back button, treat it
		//as a negative
		buttonListener.onNoWifiDialogNegativeClick(this);
	
	}
	
	/**
		Saves preference of whether or not to show the dialog when it is dimissed
	*/
	@Override
	public void onDismiss(DialogInterface dialog){
		
		// getActivity() and getDialog() are needed below. When detached, nothing is saved and
		// super.onDismiss is not called.
		if(isAdded()){
			CheckBox cb = (CheckBox) getDialog().findViewById(R.id.noWifiNoShow);
			
			SharedPreferences.Editor prefEditor = this.getActivity().getPreferences(Context.MODE_PRIVATE).edit();
			// Whatever reads this flag must use the same key and the preferences of the same
			// activity class. apply() writes in the background.
			prefEditor.putBoolean("dontshownowireless", cb.isChecked());
			prefEditor.apply();
			
			super.onDismiss(dialog);
		}
	}
	
	/**
		Stores the attached activity as the listener for the dialog buttons
		
		@param activity: the activity to which this dialog fragment is attached.
	*/
	@Override
	public void onAttach(Activity activity){
		super.onAttach(activity);
		
		try{
			// The host activity must implement NoWifiDialogListener, otherwise attaching fails
			// with a ClassCastException.
			buttonListener = (NoWifiDialogListener) activity;
		}catch(ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement LostWifiDialogListener");
		}
		
	}


	
	
	

}
