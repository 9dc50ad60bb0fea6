package com.yahoo.mobile.client.share.sidebar.edit;

import android.support.v4.app.Fragment;

/**
 * The edit mode screen as an EditModeHandler sees it.
 */
public interface EditModeFragment {

    /**
     * Shows the handler's own fragment for adding an item to the edited section.
     */
    public void displayAddItemFragment(Fragment addItemFragment);

    /**
     * Redraws the edited section, e.g. after the handler added an item to it.
     */
    public void refresh();
}
