package com.yahoo.mobile.client.android.videoplayer.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.CheckBox;

import com.yahoo.mobile.client.android.plus7.R;

/**
	Dialog to display when the WiFi connection is lost while a video plays over mobile data.
*/
public class LostWifiDialog extends DialogFragment {

	/**
		Callback for the buttons when clicked in this dialog
	*/
	public interface LostWifiDialogListener{

		/**
			Called when the positive button is pressed: keep playing over mobile data.
			@param dialog dialog box calling this
		*/
		public void onLostWifiDialogPositiveClick(DialogFragment dialog);

		/**
			Called when the negative button is pressed, or the dialog is cancelled: stop playing.
			@param dialog dialog box calling this
		*/
		public void onLostWifiDialogNegativeClick(DialogFragment dialog);
	}

	/**
	 * Set in onAttach from the host activity.
	 */
	private LostWifiDialogListener buttonListener;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState){

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		builder.setView(getActivity().getLayoutInflater().inflate(R.layout.lost_wifi_dialog, null))
			.setTitle(R.string.video_lost_vifi_title)
			.setPositiveButton(R.string.dialog_continue, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int id){
					buttonListener.onLostWifiDialogPositiveClick(LostWifiDialog.this);
				}
			})
			.setNegativeButton(R.string.dialog_goback, new DialogInterface.OnClickListener(){

				@Override
				public void onClick(DialogInterface dialog, int id){
					buttonListener.onLostWifiDialogNegativeClick(LostWifiDialog.this);
				}
			});

		return builder.create();
	}

	/**
		Back or a touch outside counts as the negative button
	*/
	@Override
	public void onCancel(DialogInterface dialog){
		super.onCancel(dialog);
		buttonListener.onLostWifiDialogNegativeClick(this);
	}

	/**
		Saves whether to show the dialog again, in the host activity's preferences where
		VideoPlayActivity reads it
	*/
	@Override
	public void onDismiss(DialogInterface dialog){
		if(isAdded()){
			CheckBox cb = (CheckBox) getDialog().findViewById(R.id.lostWifiNoShow);

			SharedPreferences.Editor prefEditor = this.getActivity().getPreferences(Context.MODE_PRIVATE).edit();
			prefEditor.putBoolean("dontshowlostwireless", cb.isChecked());
			prefEditor.apply();

			super.onDismiss(dialog);
		}
	}

	/**
		Stores the attached activity as the listener for the dialog buttons
	*/
	@Override
	public void onAttach(Activity activity){
		super.onAttach(activity);

		try{
			buttonListener = (LostWifiDialogListener) activity;
		}catch(ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement LostWifiDialogListener");
		}
	}
}
