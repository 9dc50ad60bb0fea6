/*
 * Lets the user edit three notification switches for a show (new episodes, expiring, watchlist) in
 * a dark dialog titled with the show's name. newInstance stores the show and a click listener as
 * serializable arguments, and onCreateDialog reads them back. On OK, the switch states are packed
 * into a boolean array and passed with the show to the listener's onMyShowsEditConfirm; Cancel
 * only dismisses.
 */
package com.yahoo.mobile.client.android.plus7.ui.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.Switch;

import com.yahoo.mobile.client.android.plus7.R;
import com.yahoo.mobile.client.android.plus7.database.Show;
import com.yahoo.mobile.client.android.plus7.ui.view.CustomFontTextView;
import com.yahoo.mobile.client.android.plus7.ui.view.ShowView;

public class MyShowsEditDialogFragment extends DialogFragment {

    /**
     * Bundle keys shared by newInstance, which writes them, and onCreateDialog, which reads them.
     */
    private static final String ARG_SHOW = "ARG_SHOW";
    private static final String ARG_CLICK = "ARG_CLICK";

    ShowView.ShowClickListener onClick;
    Show show;

    public static MyShowsEditDialogFragment newInstance(Show show, ShowView.ShowClickListener onClick) {
        Bundle args = new Bundle();
        args.putSerializable(ARG_SHOW, show);
        // putSerializable takes a Serializable, so ShowView.ShowClickListener must be a
        // Serializable type for this call to compile. The listener is therefore stored in, and
        // restored from, the arguments Bundle like the show.
        args.putSerializable(ARG_CLICK, onClick);

        MyShowsEditDialogFragment fdf = new MyShowsEditDialogFragment();
        fdf.setArguments(args);
        return fdf;
    }

    public MyShowsEditDialogFragment() {}

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        final Bundle args = this.getArguments();

        // Arguments are expected to come from newInstance, because show is dereferenced below for
        // the title.
        if (args != null) {
            show = (Show)args.getSerializable(ARG_SHOW);
            onClick = (ShowView.ShowClickListener)args.getSerializable(ARG_CLICK);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_HOLO_DARK);

        final View v = getActivity().getLayoutInflater().inflate(R.layout.dialog_myshowsedit, null);
        // The switches start in whatever state the layout gives them; nothing here preloads the
        // show's current settings.
        final Switch newNotification = (Switch)v.findViewById(R.id.myshows_notification_new);
        final Switch expireNotification = (Switch)v.findViewById(R.id.myshows_notification_expire);
        final Switch watchlistNotification = (Switch)v.findViewById(R.id.myshows_notification_watchlist);

        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dismiss();
            }
        });


        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Slots are addressed by the Show.NOTIFICATION_* constants. Any slot not written,
                // including one whose switch is absent from the layout, stays false.
                boolean[] results = new boolean[4];
                if (newNotification != null) {
                    results[Show.NOTIFICATION_NEW_EPISODES] = newNotification.isChecked();
                }
                if (expireNotification != null) {
                    results[Show.NOTIFICATION_EXPIRE] = expireNotification.isChecked();
                }
                if (watchlistNotification != null) {
                    results[Show.NOTIFICATION_WATCHLIST] = watchlistNotification.isChecked();
                }
                // The show and flags go back to the listener restored from the arguments; the
                // third argument is always null here.
                onClick.onMyShowsEditConfirm(show, results, null);
            }
        });


        // The title is taken from the show read out of the arguments.
        CustomFontTextView titleView = (CustomFontTextView) v.findViewById(R.id.dialog_title);
        titleView.setText(show.title);



        builder.setView(v);

        final AlertDialog dialog = builder.create();

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialog) {
                final AlertDialog dialg = (AlertDialog) dialog;

            }
        });

        return dialog;
    }
}
