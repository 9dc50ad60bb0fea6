package com.yahoo.mobile.client.share.sidebar.edit.impl;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.ContextThemeWrapper;

import com.yahoo.mobile.client.share.sidebar.ASidebarMenu;
import com.yahoo.mobile.client.share.sidebar.SidebarMenuFragment;
import com.yahoo.mobile.client.share.sidebar.SidebarMenuItem;
import com.yahoo.mobile.client.share.sidebar.SidebarMenuSection;
import com.yahoo.mobile.client.share.sidebar.edit.EditModeConfig;
import com.yahoo.mobile.client.share.sidebar.edit.EditModeFragment;
import com.yahoo.mobile.client.share.sidebar.edit.EditModeHandler;
import com.yahoo.mobile.client.share.sidebar.util.Analytics;

/**
 * Hosts a section's edit mode in a dialog and forwards its events to the EditModeHandler. An open
 * "add item" child fragment is saved and removed on pause, then rebuilt through the handler later.
 */
public class EditModeDialogFragment extends DialogFragment
        implements EditModeFragment, EditModeDialog.Listener {

    public static final String PARAM_ADD_ITEM_FRAGMENT_SAVED_STATE = "addItemFragmentSavedState";

    private static final String TAG = "EditMode";

    private static final String PARAM_EDIT_MODE_CONFIG = "editModeConfig";
    private static final String PARAM_SECTION_ID = "sectionId";

    // Used to restore the right add-item fragment if parent fragment is recreated
    private static final String ADD_ITEM_FRAGMENT_TAG = "editModeAdditem";

    private Context themedContext;
    private SidebarMenuSection section;
    private int sectionId;
    private EditModeConfig editModeConfig;
    private EditModeHandler handler;

    private Fragment.SavedState addItemFragmentSavedState;

    /**
     * The theme id goes into the arguments so it survives recreation. initThemedContext() reads it
     * back, defaulting to SidebarMenuFragment.THEME_DEFAULT.
     */
    public static EditModeDialogFragment newInstance(int themeId) {

        EditModeDialogFragment dialog = new EditModeDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("themeId", themeId);
        dialog.setArguments(bundle);

        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Restore section from bundle
        if (savedInstanceState != null) {
            // Only the id and config are restored. section stays null until setSection() or
            // restoreSectionFromNewMenu() supplies it.
            sectionId = savedInstanceState.getInt(PARAM_SECTION_ID);
            editModeConfig = savedInstanceState.getParcelable(PARAM_EDIT_MODE_CONFIG);
            addItemFragmentSavedState =
                    savedInstanceState.getParcelable(PARAM_ADD_ITEM_FRAGMENT_SAVED_STATE);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Fails when the fragment is not attached to an activity, because the themed context is
        // built from it.
        if (!initThemedContext()) {
            throw new IllegalStateException("Themed context is not set");
        }

        Analytics.getInstance().logEditModeShownEvent(true);

        // pass section to dialog
        return new EditModeDialog(themedContext, section, this);
    }

    @Override
    public void onCancel(DialogInterface paramDialogInterface) {
        super.onCancel(paramDialogInterface);
    }

    /**
     * A cancelled dialog is also dismissed, so every exit is logged and reported here once.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        Analytics.getInstance().logEditModeShownEvent(false);

        // Notify the handler
        if (handler != null) {
            handler.onEditModeExited(this);
        }
    }

    /**
     * Builds the themed context once and reuses it. Returns false only when no activity is
     * attached.
     */
    private boolean initThemedContext() {

        if (themedContext == null) {
            if (getActivity() == null) {
                return false;
            }
            final Bundle args = getArguments();
            int themeId = (args != null ? args.getInt("themeId", SidebarMenuFragment.THEME_DEFAULT)
                    : SidebarMenuFragment.THEME_DEFAULT);
            themedContext = new ContextThemeWrapper(getActivity(), themeId);
        }

        return true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(PARAM_SECTION_ID, sectionId);
        outState.putParcelable(PARAM_EDIT_MODE_CONFIG, editModeConfig);
        // Non-null only while an add-item fragment removed in onPause() has not yet been re-added.
        if (addItemFragmentSavedState != null) {
            outState.putParcelable(PARAM_ADD_ITEM_FRAGMENT_SAVED_STATE, addItemFragmentSavedState);
        }
    }

    /**
     * With a pending add-item state, this calls handleAddItem() at once with the current section,
     * which is still null if setSection() has not run.
     */
    public void setHandler(EditModeHandler handler) {
        this.handler = handler;
        restoreAddItemFragment();
    }

    /**
     * A null section keeps the previously stored id and config.
     */
    public void setSection(SidebarMenuSection section) {
        this.section = section;

        // Keep the section id and edit mode config so the section can be
        // restored from a new menu instance later
        if (section != null) {
            this.sectionId = section.getSectionId();
            this.editModeConfig = section.findEditModeConfig();
        }


        passSectionToDialog();
    }

    public void restoreSectionFromNewMenu(ASidebarMenu menu) {

        // If we don't have the actual section from a call to setSection() and we have a section
        // id, we need to update the section from the new menu instance

        if ((section == null || section.findEditModeConfig() == null) && sectionId != 0) {
            if (section == null) {
                section = menu.getSection(sectionId);
            }
            // Put the stored edit mode config back on the section
            section.setEditModeConfig(editModeConfig);
            passSectionToDialog();
        }
    }

    /**
     * The dialog only receives the section when edit mode is enabled, and only while it is
     * showing. A dialog not yet created gets the section field in onCreateDialog().
     */
    private void passSectionToDialog() {

        if (section != null && section.findEditModeConfig() != null
                && section.findEditModeConfig().isEditModeEnabled()) {

            EditModeDialog dlg = (EditModeDialog) getDialog();
            if (dlg != null && dlg.isShowing()) {
                dlg.setSection(section);
            }
            restoreAddItemFragment();
        }
        else {
            Log.w(TAG, "Section is null or doesn't have edit mode");
        }
    }

    /**
     * If we have a saved state of the add item fragment, and the handler is
     * set, add the item fragment. This only happens on fragment recreation where
     * a "add item" dialog was previously displayed.
     */
    private void restoreAddItemFragment() {
        // Needs both the saved state and the handler. Whichever of setHandler() or
        // passSectionToDialog() supplies the last one performs the restore.
        if (addItemFragmentSavedState != null && handler != null) {
            // Don't display a new fragment if one is already showing
            Fragment existingAddItemFragment =
                    getFragmentManager().findFragmentByTag(ADD_ITEM_FRAGMENT_TAG);
            if (existingAddItemFragment == null) {
                // Ask the handler to recreate its add item fragment; the saved state
                // is applied in displayAddItemFragment()
                handler.handleAddItem(this, section);
            }
        }
    }

    @Override
    public void displayAddItemFragment(Fragment addItemFragment) {

        // Only add the fragment if none is showing yet
        Fragment existingAddItemFragment =
                getFragmentManager().findFragmentByTag(ADD_ITEM_FRAGMENT_TAG);

        if (existingAddItemFragment == null) {
            // setInitialSavedState() must be called before the fragment is added, which is why it
            // happens here and not after commit.
            if (addItemFragmentSavedState != null) {
                // Restore the add item dialog
                addItemFragment.setInitialSavedState(addItemFragmentSavedState);
            }

            // Add fragment to the fragment manager
            FragmentTransaction addItemFragmentTransaction = getFragmentManager().beginTransaction();
            addItemFragmentTransaction.add(addItemFragment, ADD_ITEM_FRAGMENT_TAG);
            addItemFragmentTransaction.commit();
        }

        // Clear the states
        addItemFragmentSavedState = null;
    }

    @Override
    public void onPause() {
        Fragment existingAddItemFragment =
                getFragmentManager().findFragmentByTag(ADD_ITEM_FRAGMENT_TAG);

        // The state is kept in this field, and onSaveInstanceState() writes it to the bundle so it
        // also survives recreation.
        if (existingAddItemFragment != null) {
            // Save the state of the fragment
            addItemFragmentSavedState = getFragmentManager().saveFragmentInstanceState(
                    existingAddItemFragment);

            // Remove the add item fragment; it is recreated through restoreAddItemFragment()
            FragmentTransaction addItemFragmentTransaction = getFragmentManager().beginTransaction();
            addItemFragmentTransaction.remove(existingAddItemFragment);
            addItemFragmentTransaction.commit();
        }
        else {
            // No add item fragment is showing, so drop any pending saved state
            addItemFragmentSavedState = null;
        }

        super.onPause();
    }

    /**
     * Clicks are ignored until both the handler and the section are set.
     */
    @Override
    public void onAddItemClicked() {
        // Notify the handler to start adding item
        if (handler != null && section != null) {
            handler.handleAddItem(this, section);
        }
    }

    @Override
    public void onItemRemoved(SidebarMenuItem item) {
        if (handler != null && section != null) {
            handler.onItemDeleted(this, section ,item);
        }
    }

    @Override
    public void onItemMoved(SidebarMenuItem item, int originalPosition, int newPosition) {
        if (handler != null && section != null) {
            handler.onItemMoved(this, section, item, originalPosition, newPosition);
        }
    }

    /**
     * Does nothing when no dialog has been created.
     */
    @Override
    public void refresh() {
        EditModeDialog dlg = (EditModeDialog) getDialog();
        if (dlg != null) {
            dlg.refresh();
        }
    }
}
