/*
 * Lists the manual regions by display name in a dark alert. Tapping an entry passes that region's
 * postcode to LocationHelper, and Cancel only closes the dialog.
 */
package com.yahoo.mobile.client.android.plus7.ui.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.yahoo.mobile.client.android.plus7.R;
import com.yahoo.mobile.client.android.plus7.model.LiveStreamingRegion;
import com.yahoo.mobile.client.android.plus7.util.LocationHelper;

/**
 * Lets the user choose the live streaming region by hand. Picking a region sets its postcode as
 * the manual postcode, which LocationHelper keeps and announces with a LocationEvent.
 */
public class RegionSettingsDialogFragment extends DialogFragment {

    /**
     * A public no-argument constructor lets the framework recreate the fragment after a
     * configuration change or a process restore.
     */
    public RegionSettingsDialogFragment() {}

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final LiveStreamingRegion.ManualRegion[] regions = LiveStreamingRegion.ManualRegionList;
        // names is filled in the same order as regions, so the index which from the click maps
        // straight back to regions[which].
        String[] names = new String[regions.length];
        for (int i = 0; i < regions.length; i++) {
            names[i] = regions[i].displayName;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_HOLO_DARK);
        builder.setTitle(R.string.pref_location_summary);
        builder.setItems(names, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                LocationHelper.getInstance(getActivity()).setManualPostcode(regions[which].postcode);
            }
        });
        builder.setNegativeButton(R.string.cancel, null);
        return builder.create();
    }
}
