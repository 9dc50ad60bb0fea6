/*
 * Base class for handlers that wrap another EditModeHandler. Each callback is passed unchanged to
 * the wrapped handler, so a subclass overrides only the callbacks it needs and can call super to
 * keep the forwarding.
 */
package com.yahoo.mobile.client.share.sidebar.edit.impl;

import com.yahoo.mobile.client.share.sidebar.SidebarMenuSection;
import com.yahoo.mobile.client.share.sidebar.SidebarNode;
import com.yahoo.mobile.client.share.sidebar.edit.EditModeFragment;
import com.yahoo.mobile.client.share.sidebar.edit.EditModeHandler;

public abstract class EditModeHandlerWrapper implements EditModeHandler {

    private EditModeHandler inner;

    protected EditModeHandlerWrapper(EditModeHandler inner) {

        // A wrapper with no handler to forward to is rejected here, so the forwarding methods
        // below never need a null check.
        if (inner == null) {
            throw new NullPointerException("Null underlying edit mode handler");
        }

        this.inner = inner;
    }

    @Override
    public void onItemDeleted(EditModeFragment editMode,
                              SidebarMenuSection section,
                              SidebarNode node) {
        inner.onItemDeleted(editMode, section, node);
    }

    @Override
    public void onItemMoved(EditModeFragment editMode,
                            SidebarMenuSection section,
                            SidebarNode node,
                            int oldPosition,
                            int newPosition) {
        inner.onItemMoved(editMode, section, node, oldPosition, newPosition);
    }

    @Override
    public void onEditModeExited(EditModeFragment editMode) {
        inner.onEditModeExited(editMode);
    }

    @Override
    public int handleAddItem(EditModeFragment editMode, SidebarMenuSection section) {
        // The result is whatever the wrapped handler returns; the wrapper adds no value of its
        // own.
        return inner.handleAddItem(editMode, section);
    }    
}
