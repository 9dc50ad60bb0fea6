/*
 * Builds a dark alert whose Continue button, Cancel button and cancel path each post a
 * UseMobileDataEvent on the injected bus. Listeners learn the user's choice only from that event,
 * because the dialog returns nothing to its caller.
 */
package com.yahoo.mobile.client.android.plus7.ui.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.yahoo.mobile.client.android.plus7.R;
import com.yahoo.mobile.client.android.plus7.event.UseMobileDataEvent;
import com.yahoo.mobile.client.android.plus7.ui.fragment.BaseDialogFragment;

import org.greenrobot.eventbus.EventBus;

import javax.inject.Inject;

/**
 * Asks before a stream plays over mobile data. The answer goes out as a UseMobileDataEvent:
 * Continue posts true; Cancel, or leaving the dialog with back, posts false.
 */
public class MobileDataDialog extends BaseDialogFragment {

    @Inject
    EventBus eventBus;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection must come after super.onCreate, which builds the component; getComponent() is
        // null before that call, and eventBus must be set before any button or cancel can post.
        getComponent().inject(this);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_HOLO_DARK);
        builder.setTitle(R.string.plus7_app_name)
                .setMessage(R.string.no_wifi_message)
                .setPositiveButton(R.string.dialog_continue, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        eventBus.post(new UseMobileDataEvent(true));
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        eventBus.post(new UseMobileDataEvent(false));
                    }
                });
        return builder.create();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // Back or an outside touch cancels the dialog and lands here, not in the Cancel button's
        // listener; without this post, the code waiting for an answer would never get one.
        eventBus.post(new UseMobileDataEvent(false));
    }
}
