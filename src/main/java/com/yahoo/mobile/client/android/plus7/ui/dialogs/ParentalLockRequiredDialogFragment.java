/*
 * Asks for the stored parental lock code before an action goes ahead. OK starts disabled and is
 * enabled only while the field holds exactly four characters. On OK, a match with the
 * "PARENTAL_LOCK_CODE" preference calls the correct-passcode listener; a mismatch shows a toast
 * and opens a fresh prompt through ParentalLockUtil with the same listener and activator. The
 * activator picks the description text and is saved into instance state, so a recreated fragment
 * shows the same text.
 */
package com.yahoo.mobile.client.android.plus7.ui.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.yahoo.mobile.client.android.plus7.R;
import com.yahoo.mobile.client.android.plus7.preference.Plus7SharedPreferences;
import com.yahoo.mobile.client.android.plus7.util.ParentalLockUtil;

public class ParentalLockRequiredDialogFragment extends DialogFragment {

	/**
	 * Restored from saved state in onCreateDialog. The correct-passcode listener is not saved, so
	 * after recreation it stays null unless setCorrectListener is called again.
	 */
	private ParentalLockUtil.ShowParentalLockDialogActivator activator;
	private OnCorrectPasscodeListener correctListener;
	
	public ParentalLockRequiredDialogFragment() {}		
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		// A value already set through setActivator takes priority over the saved one.
		if (savedInstanceState != null && activator == null) {
			activator = (ParentalLockUtil.ShowParentalLockDialogActivator) savedInstanceState.getSerializable("activator");
		}

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_HOLO_DARK);
                
		final View v = getActivity().getLayoutInflater().inflate(R.layout.dialog_parental_lock_required, null);
		final EditText edtPasscode = (EditText)v.findViewById(R.id.parental_lock_required_passcode);

		// Read once when the dialog is built, so the check on OK compares against the code as
		// stored at that moment.
		final String passcode = Plus7SharedPreferences.getString(getActivity(), "PARENTAL_LOCK_CODE");
		final TextView description = (TextView) v.findViewById(R.id.parental_lock_required_text);
		
		// validation logic and handle enabling/disabling the ok button
		edtPasscode.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}		
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}		
			@Override
			public void afterTextChanged(Editable s) {				
				final AlertDialog d = (AlertDialog) getDialog();				
				d.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(s.length() == 4);		
			}
		});
        
		builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				final String enteredPasscode = edtPasscode.getText().toString();				
			
				// If no code is stored, passcode is null and no entry matches, because
				// equals(null) is false.
				if (enteredPasscode.equals(passcode)) {
					if (correctListener != null) {
						correctListener.OnCorrectPasscode();
					}
				
				} else {
					Toast.makeText(getActivity(), "Incorrect pin code", Toast.LENGTH_LONG).show();
					
					// Each wrong attempt opens a new dialog with the same listener and activator,
					// so the retry shows the same message and runs the same action on success.
					ParentalLockUtil.showParentalLockRequiredDialog(getActivity(), correctListener, activator);
				}
			}		
		})
		.setNegativeButton(android.R.string.cancel, null)
		.setView(v);

        final AlertDialog dialog = builder.create();
	    
	    dialog.setOnShowListener(new DialogInterface.OnShowListener() {
	        @Override
	        public void onShow(DialogInterface dialogInter) {
	        	final AlertDialog d = (AlertDialog)dialogInter;        	        	

	        	// Starts disabled; only the text watcher enables it, once four characters are
	        	// entered.
	        	d.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
	        	
	        	// Fallback text for any activator other than the three cases handled below.
	        	int text = R.string.parental_lock_enabled_dialog_text_other;
	        	
	        	switch (activator) {
				case EPISODE:
					text = R.string.parental_lock_enabled_dialog_text_episode;
					break;
				case SETTINGS:
					text = R.string.parental_lock_enabled_dialog_text_settings;
					break;
				case SHOW:
					text = R.string.parental_lock_enabled_dialog_text_show;
					break;
				default:
					break;
	        	}
	        	
	        	description.setText(text);
	        }
	    });
	    
	    return dialog;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stored so a recreated fragment can pick the matching description text in onCreateDialog.
		outState.putSerializable("activator", activator);
	}

	public void setCorrectListener(OnCorrectPasscodeListener listener) {
		correctListener = listener;
	}

	public void setActivator(ParentalLockUtil.ShowParentalLockDialogActivator activator) {
		this.activator = activator;
	}
	
	/**
	 * Callers subclass this with the action to run once the entered code matches the stored one.
	 */
	public static abstract class OnCorrectPasscodeListener {
		public abstract void OnCorrectPasscode();
	}
}
