package com.yahoo.mobile.client.share.sidebar.edit;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Defines the edit mode configuration.
 * 
 * <p>
 * Instances of this objects are used to configure the behavior of the edit mode dialog, which can be attached to any
 * {@link com.yahoo.mobile.client.share.sidebar.SidebarMenuSection} and {@link com.yahoo.mobile.client.share.sidebar.SidebarMenuItem}.
 * </p>
 * 
 * @see com.yahoo.mobile.client.share.sidebar.edit.impl.EditModeDialog which provides an interactive UI for these configurations.
 */
public class EditModeConfig implements Parcelable {

    /**
     * Defaults: edit mode on and every action off, so a fresh config opens the dialog with no
     * delete, add or move options.
     */
    private boolean editModeEnabled = true;
    private boolean deleteAllowed = false;
    private boolean addAllowed = false;
    private boolean addButtonAnItem = false;
    private boolean moveAllowed = false;
    private String title;
    private String subtitle;
    private String addItemText;
    /**
     * -1 means no icon. The dialog checks for exactly -1 before applying it, so 0 would be passed
     * on as a resource ID.
     */
    private int addItemIconResId = -1;

    @Override
    public int describeContents() {
        // Nothing in the parcel is a file descriptor, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The five flags travel as one array, and their order here is the contract with
        // createFromParcel, which reads them back by index 0 to 4. Adding a flag means changing
        // both sides and the array length there.
        dest.writeBooleanArray(new boolean[] {
                editModeEnabled,
                deleteAllowed,
                addAllowed,
                addButtonAnItem,
                moveAllowed
        });
        // Strings follow the flags and are read back in the same order: title, subtitle,
        // addItemText, then the icon ID. Null strings come back as null.
        dest.writeString(title);
        dest.writeString(subtitle);
        dest.writeString(addItemText);
        dest.writeInt(addItemIconResId);
    }

    public static final Creator<EditModeConfig> CREATOR =
            new Creator<EditModeConfig>() {

                @Override
                public EditModeConfig createFromParcel(Parcel source) {
                    // Length must equal the number of flags written in writeToParcel.
                    boolean[] booleans = new boolean[5];
                    source.readBooleanArray(booleans);
                    EditModeConfig editModeConfig = new EditModeConfig();
                    // Indices follow the write order: enabled, delete, add, addButtonAnItem, move.
                    editModeConfig.editModeEnabled = booleans[0];
                    editModeConfig.deleteAllowed = booleans[1];
                    editModeConfig.addAllowed = booleans[2];
                    editModeConfig.addButtonAnItem = booleans[3];
                    editModeConfig.moveAllowed = booleans[4];
                    // Must keep the same sequence as the writes, or values land in the wrong
                    // fields.
                    editModeConfig.title = source.readString();
                    editModeConfig.subtitle = source.readString();
                    editModeConfig.addItemText = source.readString();
                    editModeConfig.addItemIconResId = source.readInt();
                    return editModeConfig;
                }

                @Override
                public EditModeConfig[] newArray(int size) {
                    return new EditModeConfig[size];
                }
            };

    /**
     * Returns whether or not edit mode is enabled for this {@link com.yahoo.mobile.client.share.sidebar.SidebarMenuSection} or {@link com.yahoo.mobile.client.share.sidebar.SidebarMenuItem}.
     * <p>
     * If edit mode is not enabled, the item will be neither editable nor interactable.
     * </p>
     * 
     * @return true if edit mode is enabled, otherwise false
     */
    public boolean isEditModeEnabled() {
        return editModeEnabled;
    }

    /**
     * Enables or disables edit mode.
     * 
     * @param editModeEnabled true to enable it, or false to disable it
     * @return this {@link EditModeConfig} object, to support chaining
     */
    public EditModeConfig setEditModeEnabled(boolean editModeEnabled) {
        this.editModeEnabled = editModeEnabled;
        return this;
    }

    /**
     * Returns whether or not this item can be deleted.
     * <p>
     * If item deletion is allowed, the user will be presented with a contextual menu where they can delete the specified item.
     * </p>
     * 
     * @return true if delete is allowed, otherwise false
     */
    public boolean isDeleteAllowed() {
        return deleteAllowed;
    }

    /**
     * Enables or disables the option to delete this item.
     * 
     * @param deleteAllowed true to enable it, or false to disable it
     * @return this {@link EditModeConfig} object, to support chaining
     */
    public EditModeConfig setDeleteAllowed(boolean deleteAllowed) {
        this.deleteAllowed = deleteAllowed;
        return this;
    }
    
    /**
     * Returns whether or not adding new items is allowed in this section.
     * <p>
     * If adding is allowed, the user will be presented with a traditional Add menu option (or Add menu item, if addButtonAnItem is set to true).
     * </p>
     * 
     * @return true if adding new items is allowed, otherwise false
     */
    public boolean isAddAllowed() {
        return addAllowed;
    }

    /**
     * Enables or disables the option to add new items in this section.
     * 
     * @param addAllowed true to enable it, or false to disable it
     * @return this {@link EditModeConfig} object, to support chaining
     */
    public EditModeConfig setAddAllowed(boolean addAllowed) {
        this.addAllowed = addAllowed;
        return this;
    }
    
    /**
     * Returns whether or not the Add button should be represented as an item in a list or as a typical menu option.
     * <p>
     * If adding is allowed and there is no ActionBar implemented, the Add function will be represented as an item in a list.
     * </p>
     * 
     * @return true if the Add button is an item, otherwise false
     */
    public boolean isAddButtonAnItem() {
        return addButtonAnItem;
    }

    /**
     * Sets whether or not the Add button should be represented as an item in a list or as a typical menu option.
     * 
     * @param addButtonAnItem true to show it as an item, or false to use a typical menu option
     * @return this {@link EditModeConfig} object, to support chaining
     */
    public EditModeConfig setAddButtonAnItem(boolean addButtonAnItem) {
        // Only consulted when add is allowed. On platforms without a native action bar the dialog
        // shows the add row in the list regardless of this flag.
        this.addButtonAnItem = addButtonAnItem;
        return this;
    }

    /**
     * Returns whether or not this item can be moved.
     * <p>
     * If item move is allowed, the user will be presented with a contextual menu where they can execute the action.
     * </p>
     * 
     * @return true if move is allowed, otherwise false
     */
    public boolean isMoveAllowed() {
        return moveAllowed;
    }

    /**
     * Enables or disables the option to move this item.
     * 
     * @param moveAllowed true to enable it, or false to disable it
     * @return this {@link EditModeConfig} object, to support chaining
     */
    public EditModeConfig setMoveAllowed(boolean moveAllowed) {
        this.moveAllowed = moveAllowed;
        return this;
    }

    /**
     * Returns the main title of the edit mode dialog.
     * <p>
     * If this value is not explicitly set, the default behavior is to use the section's title.
     * </p>
     * 
     * @return the title of the edit mode dialog
     */
    public String getTitle() {
        return title;
    }

    /**
     * Sets the main title of the edit mode dialog.
     * 
     * @param title the new title for the edit mode dialog
     * @return this {@link EditModeConfig} object, to support chaining
     */
    public EditModeConfig setTitle(String title) {
        // A non-null title is used as a format pattern with the section title as its argument,
        // e.g. "Edit %s" with section "Mail" gives "Edit Mail", so a literal percent sign must be
        // written as %%. Null falls back to the section title.
        this.title = title;
        return this;
    }

    /**
     * Returns the subtitle of the edit mode dialog.
     * <p>
     * If this value is not explicitly set, the default behavior is not to set any content. This subtitle can be used to explain the capabilities of the overridden edit mode {@link EditModeConfig}.
     * </p>
     * 
     * @return the subtitle of the edit mode dialog
     */
    public String getSubtitle() {
        return subtitle;
    }

    /**
     * Sets the subtitle of the edit mode dialog.
     * 
     * @param subtitle the subtitle for the edit mode dialog
     * @return this {@link EditModeConfig} object, to support chaining
     */
    public EditModeConfig setSubtitle(String subtitle) {
        // Also used as a format pattern with the section title when the section has one. Null adds
        // no subtitle row.
        this.subtitle = subtitle;
        return this;
    }


    /**
     * Returns the message value to be displayed by the add item menu option in the edit mode dialog.
     * <p>
     * If this value is not explicitly set, the default add item text resource is used.
     * </p>
     * 
     * @return the add item menu option text
     */
    public String getAddItemText() {
        return addItemText;
    }

    /**
     * Sets the message value to be displayed by the add item menu option in the edit mode dialog.
     * 
     * @param addItemText the add item menu option text
     * @return this {@link EditModeConfig} object, to support chaining
     */
    public EditModeConfig setAddItemText(String addItemText) {
        // Null keeps the default add item string resource.
        this.addItemText = addItemText;
        return this;
    }
    
    /**
     * Returns the resource ID of the icon to be shown in the add item action
     * <p>
     * If not set, the default behavior is not to set any resource ID.
     * </p>
     * 
     * @return the add item action icon resource ID
     */
    public int getAddItemIconResId() {
        return addItemIconResId;
    }
    
    /**
     * Sets the resource ID of the icon to be shown in the add item action
     * 
     * @param addItemIconResId the add item action icon resource ID
     * @return this {@link EditModeConfig} object, to support chaining
     */
    public EditModeConfig setAddItemIconResId(int addItemIconResId) {
        // Pass -1 to leave the menu or row icon unchanged.
        this.addItemIconResId = addItemIconResId;
        return this;
    }

}
