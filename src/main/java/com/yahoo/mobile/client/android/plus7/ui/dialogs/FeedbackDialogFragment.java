/*
 * Shows three feedback categories in a dark alert dialog. When one is tapped, the dialog closes
 * and a mail chooser opens, with that category in the subject and a block of device, OS, region
 * and app-version details in the body. The item click listener is attached only once the dialog is
 * shown, from inside the show listener. Each call to onCreateDialog also logs a "feedback"
 * metadata event through NielsenHelper.
 */
package com.yahoo.mobile.client.android.plus7.ui.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.yahoo.mobile.client.android.plus7.Config;
import com.yahoo.mobile.client.android.plus7.R;
import com.yahoo.mobile.client.android.plus7.util.NielsenHelper;

public class FeedbackDialogFragment extends DialogFragment {

    private String[] feedbackTypes = {"Report an Error", "Video Content", "Suggestion"};

    public FeedbackDialogFragment() {}

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_HOLO_DARK);

        // Inflated with a null parent because the AlertDialog supplies its own container once
        // setView is called below.
        final View v = getActivity().getLayoutInflater().inflate(R.layout.dialog_feedback, null);

        final ListView list = (ListView) v.findViewById(android.R.id.list);
        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.list_item_text);

        // The tapped position indexes this adapter, so the label at that position is what goes
        // into the mail subject.
        adapter.addAll("Report an Error", "Video Content", "Suggestion");

        list.setAdapter(adapter);



        // Cancel only dismisses; no mail is built on this path.
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dismiss();
            }
        });

        builder.setView(v);

        final AlertDialog dialog = builder.create();

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialog) {
                final AlertDialog dialg = (AlertDialog) dialog;

                list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        // The label is read from the adapter captured by this listener before
                        // dismiss is called.
                        final String type = adapter.getItem(i);
                        dismiss();

                        // Stays "unknown" if the package lookup throws, because the exception is
                        // swallowed and the mail is still built; for example versionName "2.1"
                        // with versionCode 21 gives "2.1(21)".
                        String version = "unknown";

                        try {
                            PackageInfo pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
                            version = pInfo.versionName + "(" + pInfo.versionCode + ")";
                        } catch (final Exception e) {
                        }

                        // Fields are joined with "|" in a fixed order: kernel version(build
                        // incremental), Android release(SDK level), device, model(product), region
                        // code, app version. A marker line follows so the user's own text sits
                        // below the support data.
                        String body = "Support information (to help us help you):\n";
                        body += System.getProperty("os.version") + "(" + Build.VERSION.INCREMENTAL + ")";
                        body += "|" + Build.VERSION.RELEASE + "(" + Build.VERSION.SDK_INT + ")";
                        body += "|" + Build.DEVICE;
                        body += "|" + Build.MODEL + "(" + Build.PRODUCT + ")";
                        body += "|" + Config.CURRENT_REGION.regionCode;
                        body += "|" + version;
                        body += "\n" + "---Please write your feedback below this line---" + "\n\n";

                        Intent emailIntent = new Intent(Intent.ACTION_SEND);
                        // The "message/rfc822" type makes the chooser offer mail apps rather than
                        // every app that accepts plain text.
                        emailIntent.setType("message/rfc822");

                        if ("PRODUCTION".contentEquals("BETA")) {
                            emailIntent.putExtra(Intent.EXTRA_EMAIL,
                                    new String[]{"beta-feedback@support.example"});
                        } else {
                            emailIntent.putExtra(Intent.EXTRA_EMAIL,
                                    new String[]{"feedback@support.example"});
                        }
                        emailIntent.putExtra(Intent.EXTRA_SUBJECT,
                                "Yahoo7 Video Feedback - Android - " + type);

                        emailIntent.putExtra(Intent.EXTRA_TEXT, body);
                        // createChooser makes the user pick a mail client each time instead of
                        // going straight to a default handler.
                        startActivity(Intent.createChooser(emailIntent, "Send Feedback"));
                    }
                });
            }
        });

        // Runs on every onCreateDialog call, so a dialog rebuilt after a configuration change logs
        // the event again.
        NielsenHelper.getInstance(getActivity()).logStaticMetadata("feedback");

        return dialog;
    }
}
