/*
 * Base of the sidebar tree of sections, headers and items, where each node keeps a parent link.
 * Lookups for the post-processor and edit-mode config climb that link to the nearest node that set
 * one. Subclasses supply their children and getSelectionAfter, which maps a previously selected
 * adapter position to a new one after the row at position changes.
 */
package com.yahoo.mobile.client.share.sidebar;

import com.yahoo.mobile.client.share.sidebar.anim.NodeViewAnimator;
import com.yahoo.mobile.client.share.sidebar.edit.EditModeConfig;
import com.yahoo.mobile.client.share.sidebar.processor.NodePostProcessor;

import java.util.List;

public abstract class SidebarNode {

    private SidebarNode parent;
    private NodePostProcessor postProcessor;
    private NodeViewAnimator animator;
    private EditModeConfig editModeConfig;
    /**
     * -1 means no remembered sub-selection; the section header stores an item offset here when its
     * section expands and reads it back when it collapses.
     */
    private int subSelectionIndex = -1;
    private int currentPosition = -1;

    protected SidebarNode() {
    }

    protected SidebarNode(SidebarNode parent) {
        this.parent = parent;
    }
    
    public SidebarNode getParent() {
        return parent;
    }

    public void setParent(SidebarNode parent) {
        this.parent = parent;
    }

    public NodePostProcessor getPostProcessor() {
        // Unlike getAnimator, this falls back to the parent chain when unset, so a processor set
        // on a section also covers its items.
        return postProcessor == null && parent != null ?
                // traverse up the parent tree, if postProcesser is specified on the parent
                parent.getPostProcessor() :
                this.postProcessor;
    }

    public void setPostProcessor(NodePostProcessor postProcessor) {
        this.postProcessor = postProcessor;
    }

    public NodeViewAnimator getAnimator() {
        return animator;
    }

    public void setAnimator(NodeViewAnimator animator) {
        this.animator = animator;
    }

    /**
     * Returns the first config found walking up from this node, or null when no ancestor has one.
     */
    public EditModeConfig findEditModeConfig() {
        if (editModeConfig != null) {
            return editModeConfig;
        }

        if (parent != null) {
            return parent.findEditModeConfig();
        }

        return null;
    }

    public void setEditModeConfig(EditModeConfig editModeConfig) {
        this.editModeConfig = editModeConfig;
    }

    public void clearSubSelectionIndex() {

        // Resets this node and, recursively, each child that getChildren returns; a null list, as
        // the header returns, ends the recursion.
        setSubSelectionIndex(-1);

        List<? extends SidebarNode> children = getChildren();
        if (children != null) {
            for (SidebarNode child : children) {
                child.clearSubSelectionIndex();
            }
        }
    }

    public void setSubSelectionIndex(int subSelectionIndex) {
        this.subSelectionIndex = subSelectionIndex;
    }

    public int getSubSelectionIndex() {
        return subSelectionIndex;
    }

    public void setCurrentPosition(int currentPosition) {
        this.currentPosition = currentPosition;
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    public abstract List<? extends SidebarNode> getChildren();

    public abstract int getSelectionAfter(final int position, final int previousPosition);
}
