package com.yahoo.mobile.client.android.videoplayer.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;

import com.yahoo.mobile.client.android.plus7.R;

/*
Dialog displayed after returning to the Video Player with a resume point active.  Allows users
to choose to start from beginning, or to resume watching.
*/
public class ResumeDialog extends DialogFragment {

	/**
	 * Treated as milliseconds, since it is divided by 1000 below. It must be set before the dialog
	 * is created, because onCreateDialog reads it once; it defaults to 0.
	 */
	private int resumePosition;
	private static final String KEY_RESUME_POSITION = "resumePosition";
	public int getResumePosition() {
		return resumePosition;
	}

	public void setResumePosition(int resumePosition) {
		this.resumePosition = resumePosition;
	}

	/**
	Callback that one should implement when there is a Dialog positive click, a negative click, or
	when clicking on the "cancel" button.
	*/
	public interface ResumeDialogListener{

		/**
			Called when the positive button is pressed in the resume dialog.
			The positive button means to continue from the resume position
			@param dialog dialog box calling this
		*/
		public void onResumeDialogPositiveClick(DialogFragment dialog);

		/**
			Called when the negative button is pressed in the resume dialog.
			The negative button means to not continue with playing and or return to previous activities
			@param dialog dialog box calling this
		*/
		public void onResumeDialogNegativeClick(DialogFragment dialog);

		/**
			Called when the neutral button is pressed in the resume dialog.
			This button means to begin playing video from the beginning
			@param dialog dialog box calling this
		*/
		public void onResumeDialogNeutralClick(DialogFragment dialog);
	}

	/**
	 * Set in onAttach; all button and cancel callbacks assume the dialog is attached.
	 */
	private ResumeDialogListener buttonListener;

	/**
		Creates a new resume dialog
		Default implementation will not return null
	*/
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState){

		if (savedInstanceState != null) {
			resumePosition = savedInstanceState.getInt(KEY_RESUME_POSITION, resumePosition);
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		LayoutInflater inflater = getActivity().getLayoutInflater();

		String resumeButtonText;

		// Example: 3725000 gives 3725 seconds, so hours 1, minutes 2, seconds 5. Integer division
		// drops the leftover milliseconds.
		int currentSeconds = resumePosition / 1000;
		int hours = (currentSeconds/3600 ) % 60;
		int minutes = (currentSeconds / 60) % 60;
		int seconds = (currentSeconds) % 60;

		resumeButtonText = String.format(getResources().getString(R.string.resume_dialog_continue_from),
				minutes, seconds);

		// With zero hours the minutes-and-seconds text stays; otherwise the text with hours
		// replaces it.
		if(hours != 0){
			resumeButtonText = String.format(getResources().getString(R.string.resume_dialog_continue_from_with_hours),
					hours, minutes, seconds);
		}



		builder.setView(inflater.inflate(R.layout.resume_dialog, null))
			.setTitle("Continue Watching?")
			.setPositiveButton(resumeButtonText, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int id){
					buttonListener.onResumeDialogPositiveClick(ResumeDialog.this);
				}
			})
			.setNegativeButton(R.string.dialog_goback, new DialogInterface.OnClickListener(){

				@Override
				public void onClick(DialogInterface dialog, int id){
					buttonListener.onResumeDialogNegativeClick(ResumeDialog.this);
				}
			})
			.setNeutralButton(R.string.resume_dialog_restart, new DialogInterface.OnClickListener(){

				@Override
				public void onClick(DialogInterface dialog, int which) {
					buttonListener.onResumeDialogNeutralClick(ResumeDialog.this);

				}
			});


		return builder.create();
	}

	@Override
	public void onSaveInstanceState(Bundle outState){
		super.onSaveInstanceState(outState);
		outState.putInt(KEY_RESUME_POSITION, resumePosition);
	}


	/**
		Overridden instance of onCancel that sets dialog cancellation to negative click
	*/
	@Override
	public void onCancel(DialogInterface dialog){
		super.onCancel(dialog);
		// Back or a touch outside counts the same as the go-back button, so the host sees one
		// outcome for both.
		buttonListener.onResumeDialogNegativeClick(ResumeDialog.this);

	}

	/**
		Stores the attached activity as the listener for the dialog buttons

		@param activity: the activity to which this dialog fragment is attached.
	*/
	@Override
	public void onAttach(Activity activity){
		super.onAttach(activity);
		try {
			// The host activity must implement ResumeDialogListener, otherwise attaching fails
			// with a ClassCastException.
			buttonListener = (ResumeDialogListener) activity;
		}catch(ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement LostWifiDialogListener");
		}

	}






}
