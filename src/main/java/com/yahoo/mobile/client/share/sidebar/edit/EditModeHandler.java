package com.yahoo.mobile.client.share.sidebar.edit;

import com.yahoo.mobile.client.share.sidebar.SidebarMenuSection;
import com.yahoo.mobile.client.share.sidebar.SidebarNode;

/**
 * Set by the app to hear of the edits made in a section's edit mode, e.g. to store them.
 */
public interface EditModeHandler {

    public void onItemDeleted(EditModeFragment editMode, SidebarMenuSection section, SidebarNode node);

    public void onItemMoved(EditModeFragment editMode, SidebarMenuSection section, SidebarNode node,
                            int oldPosition, int newPosition);

    public void onEditModeExited(EditModeFragment editMode);

    /**
     * Called when the user asks to add an item to the section. The handler may show its own
     * screen through {@link EditModeFragment#displayAddItemFragment}.
     */
    public int handleAddItem(EditModeFragment editMode, SidebarMenuSection section);
}
