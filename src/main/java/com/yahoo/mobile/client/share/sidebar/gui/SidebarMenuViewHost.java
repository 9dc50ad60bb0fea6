package com.yahoo.mobile.client.share.sidebar.gui;

import com.yahoo.android.sharing.ShareItemBean;
import com.yahoo.mobile.client.share.sidebar.SidebarMenuSection;

/**
 * Interface for a host of the sidebar menu to support any events that a menu view could
 * produce outside of the responsibility of his parents.
 * An example of this is showing an edit mode dialog when a section requests edit mode.
 */
public interface SidebarMenuViewHost {
	/**
	 * The view wants to display a modal dialog to edit a section.
	 * @param section the section to edit
	 */
	public void showEditModeDialog(SidebarMenuSection section);

	/**
	 * The view wants to display a share this app dialog
	 * @param shareObject item to use for sharing
	 */
	public void showShareThisAppDialog(ShareItemBean shareObject);
}
