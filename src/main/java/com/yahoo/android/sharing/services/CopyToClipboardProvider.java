/*
 * Copies the item's summary and URL to the system clipboard and confirms with a short toast,
 * choosing the clipboard API by platform version.
 */
package com.yahoo.android.sharing.services;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.Context;
import android.os.Build;
import android.text.ClipboardManager;
import android.widget.Toast;

import com.yahoo.android.sharing.R;
import com.yahoo.android.sharing.ShareItemBean;
import com.yahoo.mobile.client.share.util.Util;

public class CopyToClipboardProvider extends SharingServiceProvider {

    public static final String PROVIDER_NAME = "copy";

    public CopyToClipboardProvider() {
        super(R.drawable.icn_copy, R.string.sharing_copy);
    }

    @Override
    public String getProviderName() {
        return PROVIDER_NAME;
    }

    @Override
    public void performAction(ShareItemBean shareItem) {
        // A null item copies nothing and shows no toast.
        if (shareItem != null) {
            String copyMsg = "";
            if (!Util.isEmpty(shareItem.getSummary())) {
                copyMsg = shareItem.getSummary();
            }
            // Summary and URL are separated by a blank line. With no summary the text starts with
            // two newlines, so URL "u" gives "\n\nu". With neither, an empty string is copied.
            if (!Util.isEmpty(shareItem.getURL())) {
                copyMsg = copyMsg + "\n\n" + shareItem.getURL();
            }
            copyTextToClipBoard(copyMsg);
            Toast.makeText(getContext(), getContext().getResources().
                    getString(R.string.sharing_copy_toast), Toast.LENGTH_SHORT).show();
        }
    }

    @SuppressLint("NewApi")
    public void copyTextToClipBoard(String plainText) {
        // Below API 11 only the older text clipboard exists. From API 11 on, ClipData is used, and
        // the lint suppression covers that newer call behind the runtime check.
        if (Build.VERSION.SDK_INT < 11) { // use the old API
            ClipboardManager clipboard =
                    (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
            // A missing clipboard service skips the copy, but performAction still shows the toast.
            if (clipboard != null) {
                clipboard.setText(plainText);
            }
        } else { // use the new HC API
            android.content.ClipboardManager clipboard = (android.content.ClipboardManager)
                    getContext().getSystemService(Context.CLIPBOARD_SERVICE);
            if (clipboard != null) {
                ClipData clip = ClipData.newPlainText("text", plainText);
                clipboard.setPrimaryClip(clip);
            }
        }
    }
}
