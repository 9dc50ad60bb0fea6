/*
 * Lets the user turn a four-character parental lock code on or off, stored under the
 * "PARENTAL_LOCK_CODE" preference. While the user types or toggles, a text watcher and the switch
 * listener enable OK only when the switch is off or the field holds exactly four characters. The
 * show listener sets the switch, the field and the description from the stored code. On OK, a
 * four-character entry is saved if the switch is on or the stored code is removed if it is off,
 * and any other entry gives an "Invalid lock code" toast. An optional dismiss listener set by the
 * host is forwarded before the framework's own dismissal.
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
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.yahoo.mobile.client.android.plus7.R;
import com.yahoo.mobile.client.android.plus7.preference.Plus7SharedPreferences;

public class ParentalLockDialogFragment extends DialogFragment {

	/**
	 * Kept only in this instance and not written to saved state, so a recreated fragment has none
	 * until the host sets it again.
	 */
	private DialogInterface.OnDismissListener onDismissListener = null;
	
	public ParentalLockDialogFragment() {
	}
	
	public void setOnDismissListener(DialogInterface.OnDismissListener dl) {
		onDismissListener = dl;
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        
		View v = getActivity().getLayoutInflater().inflate(R.layout.dialog_set_parental_lock, null);
        
		final EditText edtPasscode = (EditText)v.findViewById(R.id.parental_lock_passcode);
		final Switch onOffSwitch = (Switch)v.findViewById(R.id.parental_lock_switch);
		final TextView description = (TextView) v.findViewById(R.id.parental_lock_text);
		
		final String passcode = Plus7SharedPreferences.getString(getActivity(), "PARENTAL_LOCK_CODE");
		// Only a null preference value counts as no lock; any stored string, even an empty one,
		// counts as a lock being set.
		boolean hasPasscode = (passcode != null);
		
		// validation logic and handle enabling/disabling the ok button
		edtPasscode.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}		
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}		
			@Override
			public void afterTextChanged(Editable s) {				
				// Also fires when the show listener calls setText; by then the dialog is showing,
				// so getButton returns the OK button.
				final AlertDialog d = (AlertDialog) getDialog();				
				d.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(onOffSwitch.isChecked() && s.length() == 4);		
			}
		});
	    
		// handle toggle switch changes in the dialog UI
		onOffSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				final AlertDialog d = (AlertDialog) getDialog();
				
				if (isChecked) {
					// when toggled on, we must validate the length of the input field
					// to enable/disable the ok button
					edtPasscode.setVisibility(View.VISIBLE);					
					// If four characters were already typed before the switch was last turned off,
					// OK is enabled again at once.
					d.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(edtPasscode.getText().length() == 4);
					edtPasscode.requestFocus();	
					
				} else {
					// when toggled off, we allow the ok button to be pressed
					d.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
					edtPasscode.setVisibility(View.GONE);									
				}				
			}
		});
		
		// A final copy so the anonymous listeners below can read it.
		final boolean passcodeWasSet = hasPasscode;
		builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				final String newPasscode = edtPasscode.getText().toString();
				
				// Both branches below run only for exactly four characters; anything else, e.g.
				// "123", ends in the invalid-code toast whatever the switch shows.
				if (!newPasscode.isEmpty() && newPasscode.length() == 4) {
			
					// The code is removed whenever the switch is off. Otherwise the field text is
					// saved as the code.
					if (!onOffSwitch.isChecked()) {
						Plus7SharedPreferences.remove(getActivity(), "PARENTAL_LOCK_CODE");
						
						Toast.makeText(getActivity(), "Parental Lock disabled", Toast.LENGTH_SHORT).show();
				
					} else {
						Plus7SharedPreferences.set(getActivity(), "PARENTAL_LOCK_CODE", newPasscode);
						
						Toast.makeText(getActivity(), "Parental Lock enabled", Toast.LENGTH_SHORT).show();					
					}
				
				} else {
					Toast.makeText(getActivity(), "Invalid lock code", Toast.LENGTH_SHORT).show();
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
        	
	        	// May fire the switch listener when the state changes, which sets the field's
	        	// visibility and the OK state; the lines after this then fix the final state.
	        	onOffSwitch.setChecked(passcodeWasSet);
	
	        	if (passcode != null) {
	        		edtPasscode.setText(passcode);
	        	}
	        	
	        	// Enabled on show regardless of field length, so a stored code or a switched-off
	        	// lock can be confirmed straight away.
	        	d.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
	        	
	        	if (passcodeWasSet) {
	        		edtPasscode.setVisibility(View.VISIBLE);
	        		edtPasscode.requestFocus();
	        		description.setText(R.string.parental_lock_on_description);
	        		
	        	} else {
	        		edtPasscode.setVisibility(View.GONE);
	        		edtPasscode.clearFocus();
	        		description.setText(R.string.parental_lock_off_description);
	        	}	        	
	        }
	    });
	    
	    return dialog;
	}

	@Override
	public void onDismiss (DialogInterface dialog) {
		if (onDismissListener != null) {
			onDismissListener.onDismiss(dialog);
		}
			
		super.onDismiss(dialog);
	}
}
