/*
 * Holds the root of a sidebar menu tree: an optional identity row, an optional fixed search item,
 * a list of sections kept sorted by order, and a footer. The position methods (getCount, getItem,
 * getSectionContainingItemAt and the index helpers) turn the tree into flat list positions: they
 * count identity first, then search, then each section's row count, so all of them rely on that
 * same header order. addSection attaches each section to this root and re-sorts the list.
 * addDefaultToolsSection builds the Tools section and then calls addSystemStatusToToolsSection,
 * which adds a row only once that section is in the list. saveState and restoreState number
 * sections from 1 in list order, so the section list must be the same when each of them runs.
 */
package com.yahoo.mobile.client.share.sidebar;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import com.yahoo.mobile.client.share.logging.Log;
import com.yahoo.mobile.client.share.util.Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public abstract class ASidebarMenu extends SidebarNode {

    private static final String TAG = "SidebarMenu";

    /**
     * Sorts sections by ascending getOrder(); Collections.sort is stable, so sections with equal
     * order keep the order in which they were added.
     */
    private static final Comparator<SidebarMenuSection> ORDER_COMPARATOR = new Comparator<SidebarMenuSection>() {
        @Override
        public int compare(final SidebarMenuSection lhs, final SidebarMenuSection rhs) {
            return lhs.getOrder() - rhs.getOrder();
        }
    };
    /**
     * Kept sorted by ORDER_COMPARATOR after every addSection; callers only see it through the
     * read-only view from getSections.
     */
    private final List<SidebarMenuSection> sections = new ArrayList<SidebarMenuSection>();
    /**
     * Defaults to true and is only stored and returned here, for callers that read it through
     * isClearSelectionOnUnselectableItem.
     */
    private boolean clearSelectionOnUnselectableItem = true;
    /**
     * Set to null by removeSearch, after which every position calculation skips the search slot
     * and getSearchItemIndex returns -1.
     */
    private SidebarMenuItem search;
    private SidebarFooter footer;
    /**
     * Null until assigned; when present it always takes position 0 and pushes search and all
     * section rows down by one.
     */
    protected SidebarIdentity identity = null;

    public ASidebarMenu() {
        super();

        // The footer is appended after the sections by getChildren but is never counted by
        // getCount or getItem.
        footer = new SidebarFooter(this);

        // Add the fixed search
        search = new SidebarMenuItem(this);
        // Search is a fixed, non-selectable row that belongs directly to this menu rather than to
        // a section.
        search.setItemId(R.id.sidebar_search);
        search.setSelectable(false);
        search.setIconStyleable(R.styleable.SidebarTheme_sidebarSearchIcon);
        search.setSelectable(false);
        search.setMenuRoot(this);
        search.setTrackingTitle("search");
    }

    public void setClearSelectionOnUnselectableItem(final boolean clear) {
        clearSelectionOnUnselectableItem = clear;
    }

    public boolean isClearSelectionOnUnselectableItem() {
        return clearSelectionOnUnselectableItem;
    }

    /**
     * Only drops the reference; unlike removeIdentity, it does not clear the node's parent.
     */
    public void removeSearch() {
        search = null;
    }

    public SidebarMenuItem getSearch() {
        return search;
    }

    /**
     * Clears the parent link before dropping the reference, so the detached identity no longer
     * points at this menu.
     */
    public void removeIdentity() {
        if (identity != null) {
            identity.setParent(null);
            identity = null;
        }
    }

    /**
     * @return The identity node, shown first in the list, or null if there is none.
     */
    public SidebarIdentity getIdentity() {
        return identity;
    }

    public List<SidebarMenuSection> getSections() {
        return Collections.unmodifiableList(sections);
    }

    /**
     * This will return the top-level nodes of the menu: identity, search, sections and footer.
     */
    @Override
    public List<? extends SidebarNode> getChildren() {
        // Starts from the sorted sections, inserts search at 0 and then identity at 0, so identity
        // ends up before search; with both present and two sections the result is identity,
        // search, section1, section2, footer.
        final List<SidebarNode> allNodes = new ArrayList<SidebarNode>(getSections());
        if (search != null) {
            allNodes.add(0, search);
        }

        if (getIdentity() != null) {
            allNodes.add(0, getIdentity());
        }
        // Add the footer to the sections
        if (footer != null) {
            allNodes.add(footer);
        }
        return allNodes;
    }

    /**
     * A null list only clears; otherwise each section goes through addSection, so parent, menu
     * root, default order and sorting are applied just as for single adds.
     */
    @Deprecated
    public void setSections(final List<SidebarMenuSection> sections) {
        if (sections == null) {
            this.sections.clear();
        } else {
            this.sections.clear();
            for (SidebarMenuSection section : sections) {
                addSection(section);
            }
        }
    }

    /**
     * Linear scan that returns the first section with a matching id, or null when none matches.
     */
    public SidebarMenuSection getSection(final int sectionId) {
        for (SidebarMenuSection section : sections) {
            if (section.getSectionId() == sectionId) {
                return section;
            }
        }
        return null;
    }

    /**
     * Starts counting after the header rows and records each section's start position via
     * setCurrentPosition as it goes. Example with identity and search and sections of 3 and 4
     * rows: itemPosition 5 starts at 2, 2+3=5 is not greater than 5, so position becomes 5 and
     * 5+4=9 returns the second section with start 5. Header positions are not excluded, so
     * itemPosition 0 returns the first section; positions past the end return null.
     */
    SidebarMenuSection getSectionContainingItemAt(final int itemPosition) {

        int position = 0;
        if (getIdentity() != null) {
            position++; // identity
        }
        if (search != null) {
            position++; // search
        }

        for (SidebarMenuSection section : sections) {

            final int rowCount = section.getCount();
            section.setCurrentPosition(position);
            if ( (position+rowCount) > itemPosition) {
                return section;
            }
            position+=rowCount;
        }

        return null;
    }

    public void addSection(final SidebarMenuSection section) {

        // Null sections are rejected up front, before anything is changed in the list.
        if (section == null) {
            throw new NullPointerException("Null section");
        }

        sections.add(section);
        section.setParent(this);
        section.setMenuRoot(this);

        // An order of 0 counts as unset and becomes the list size after the add, so a third
        // section added with order 0 gets order 3.
        if (section.getOrder() == 0) {
            section.setOrder(sections.size());
        }

        // Ensure Tools section is always last
        if (section.getSectionId() == R.id.sidebar_section_tools || !Util.isEmpty(section.getSectionTitleKey()) && section.getSectionTitleKey().endsWith("tools")) {
            // The && binds tighter than ||, so the title-key check applies only when the key is
            // non-empty; either a matching id or a key ending in "tools" is enough.
            section.setOrder(SidebarMenuSection.TOOLS_SECTION_ORDER);
        }

        // Recursively update the menu
        section.setMenuRoot(this);

        // Ensure sorting
        Collections.sort(sections, ORDER_COMPARATOR);
    }

    /**
     * Uses the iterator's remove so the list can be changed during the scan; only the first
     * matching section is removed and returned, and null means no match.
     */
    public SidebarMenuSection removeSection(final int sectionId) {
        final Iterator<SidebarMenuSection> iter = sections.iterator();
        while (iter.hasNext()) {
            SidebarMenuSection section = iter.next();
            if (section.getSectionId() == sectionId) {
                section.setParent(null);
                iter.remove();
                return section;
            }
        }
        return null;
    }

    /**
     * Stops at the first section that reports a removal, so only one item with that id is removed.
     */
    public boolean removeItem(final int itemId) {
        for( SidebarMenuSection sec : sections ) {
            if( sec.removeItem(itemId) ) {
                return true;
            }
        }
        return false;
    }

    /**
     * This is a convenience method for creating a Tools section
     *
     * @param context
     *            a valid context
     * @param enabledItems
     *            an array of flags for disabling menu items. Should be of length >=5
     * @return the added section
     *
     * @throws java.lang.IllegalArgumentException
     *             if enabledItems has < 5 elements
     */
    public SidebarMenuSection addDefaultToolsSection(final Context context, final boolean[] enabledItems) {

        // The length is checked before any element is read; a null array fails here with a
        // NullPointerException.
        if (enabledItems.length < 5) {
            throw new IllegalArgumentException("enabledItems must have at least 5 booleans");
        }
        // Tools section.
        final SidebarMenuSection toolsSection = getToolsSection();
        // An existing Tools section is returned as is, whatever enabledItems says, and the system
        // status step is skipped on this path.
        if (toolsSection != null) {
            // The section already exists
            return toolsSection;
        }

        final SidebarMenuSection newToolsSection = new SidebarMenuSection(this);
        newToolsSection.setSectionTitle(context.getString(R.string.sidebar_tools));
        newToolsSection.setSectionId(R.id.sidebar_section_tools);
        // Ensure it is the last section
        newToolsSection.setOrder(SidebarMenuSection.TOOLS_SECTION_ORDER);

        // Flags map by index: 0 settings, 1 help, 2 send feedback, 3 share, 4 rate; items are
        // added in that order and none of them are selectable.
        if (enabledItems[0]) {
            SidebarMenuItem settings = new SidebarMenuItem(newToolsSection);
            settings.setIconStyleable(R.styleable.SidebarTheme_sidebarSettingsIcon);
            settings.setTitle(context.getString(R.string.sidebar_settings));
            settings.setTrackingTitle("settings");
            settings.setItemId(R.id.sidebar_item_settings);
            settings.setSelectable(false);
            newToolsSection.addItem(settings);
        }

        if (enabledItems[1]) {
            SidebarMenuItem help = new SidebarMenuItem(newToolsSection);
            help.setIconStyleable(R.styleable.SidebarTheme_sidebarHelpIcon);
            help.setTitle(context.getString(R.string.sidebar_help));
            help.setTrackingTitle("help");
            help.setItemId(R.id.sidebar_item_help);
            help.setSelectable(false);
            newToolsSection.addItem(help);
        }

        if (enabledItems[2]) {
            SidebarMenuItem feedback = new SidebarMenuItem(newToolsSection);
            feedback.setIconStyleable(R.styleable.SidebarTheme_sidebarSendFeedbackIcon);
            feedback.setTitle(context.getString(R.string.sidebar_send_feedback));
            feedback.setTrackingTitle("send_feedback");
            feedback.setItemId(R.id.sidebar_item_send_feedback);
            feedback.setSelectable(false);
            newToolsSection.addItem(feedback);
        }

        if (enabledItems[3]) {
            SidebarMenuItem shareThisApp = new SidebarMenuItem(newToolsSection);
            shareThisApp.setIconStyleable(R.styleable.SidebarTheme_sidebarShareIcon);
            shareThisApp.setTitle(context.getString(R.string.sidebar_share_this_app));
            shareThisApp.setTrackingTitle("share_this_app");
            shareThisApp.setItemId(R.id.sidebar_item_share_this_app);
            shareThisApp.setSelectable(false);
            newToolsSection.addItem(shareThisApp);
        }

        if (enabledItems[4]) {
            SidebarMenuItem rateThisApp = new SidebarMenuItem(newToolsSection);
            rateThisApp.setIconStyleable(R.styleable.SidebarTheme_sidebarRateIcon);
            rateThisApp.setTitle(context.getString(R.string.sidebar_rate_this_app));
            rateThisApp.setTrackingTitle("rate_this_app");
            rateThisApp.setItemId(R.id.sidebar_item_rate_this_app);
            rateThisApp.setSelectable(false);
            newToolsSection.addItem(rateThisApp);
        }

        // With every flag false the section is not added, so the call below finds no Tools section
        // and does nothing, and the caller gets back a section that is not in the menu.
        if (!newToolsSection.getItems().isEmpty()) {
            addSection(newToolsSection);
        }

        // Runs only after the new section is in the list, because addSystemStatusToToolsSection
        // looks the section up through getToolsSection.
        addSystemStatusToToolsSection(context);

        return newToolsSection;
    }

    /**
     * Adds a system status row to the Tools section already in the menu, unless the section already
     * has one (addDefaultToolsSection and the menu view both call this). Requires three things: a
     * partner name that is null, blank or equal to "yahoo" ignoring case; a locale string of
     * exactly en_US; and the manifest meta-data "system_status_application".
     */
    public void addSystemStatusToToolsSection(final Context context) {

        final String partnerName = context.getString(R.string.SB_PARTNER_NAME);

        if (partnerName != null && !"".equals(partnerName.trim()) && !"yahoo".equalsIgnoreCase(partnerName.trim())) {
            // Not a Yahoo! application
            return;
        }

        final Locale userLocale = context.getResources().getConfiguration().locale;

        // Only enable that on the en_US store
        if (!"en_US".equals(userLocale.toString())) {
            // Locale.toString gives the language_COUNTRY form, so a locale that also has a
            // variant, such as en_US plus a variant, does not match and stops here.
            Log.d(TAG, "Do not display the system status row as the locale is not en_US : " + userLocale.toString());
            return;
        }

        final SidebarMenuSection toolsSection = getToolsSection();

        // The duplicate check makes repeated calls harmless; each call adds at most one system
        // status row.
        if (toolsSection == null || toolsSection.findSidebarMenuItemById(R.id.sidebar_item_system_status) != null) {
            return;
        }

        // The item is built before the meta-data lookup but is only added when that lookup yields
        // a value; otherwise it is dropped.
        final SidebarMenuItem systemStatusItem = new SidebarMenuItem(toolsSection);
        systemStatusItem.setItemId(R.id.sidebar_item_system_status);
        systemStatusItem.setIconStyleable(R.styleable.SidebarTheme_sidebarSystemStatusIcon);
        systemStatusItem.setTitle(context.getResources().getString(R.string.sidebar_system_status));
        systemStatusItem.setTrackingTitle("system_status");

        // Find the identifier of the system status application (if specified)
        String systemStatusApplication = null;
        try {
            final PackageManager pm = context.getPackageManager();
            // Looks up this app's own package with GET_META_DATA so that the metaData bundle is
            // filled in.
            final ApplicationInfo ai = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);

            if (ai.metaData != null) {
                systemStatusApplication = ai.metaData.getString("system_status_application");
                Log.d(TAG, "Found the meta-data for the system status application : " + systemStatusApplication);
            } else {
                Log.d(TAG, "Can not find the meta-data for the system status");
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.d(TAG,
                  "Can not build a system status url based on the application as the meta-data 'system_status_application' is not defined in the application manifest");
        }

        if (systemStatusApplication != null) {
            // The application value is appended directly to the base URL string, with no separator
            // added here.
            final String systemStatusUrl = context.getResources().getString(R.string.sidebar_system_status_url) + systemStatusApplication;
            Log.d(TAG, "The system status url is :" + systemStatusUrl);

            systemStatusItem.setUrl(systemStatusUrl);
            systemStatusItem.setSelectable(false);

            toolsSection.addItem(systemStatusItem);
        }
    }

    /**
     * Returns the current Tools section. The identifier is R.id.sidebar_section_tools for the section
     *
     * @return the specific section.
     */
    public SidebarMenuSection getToolsSection() {
        // Tools is found only by section id; a section recognised by its title key in addSection
        // but with a different id is not returned.
        return getSection(R.id.sidebar_section_tools);
    }

    /**
     * For Android adapter use
     *
     * @return The total amount of menu items plus headers currently visible
     *         without scrolling.
     */
    public int getCount() {
        // Counts identity, search and every section's rows, but not the footer; with both headers
        // and sections of 3 and 4 rows it returns 9.
        int count = 0;
        if (getIdentity() != null)
            count++;
        if (search != null)
            count++;

        for (SidebarMenuSection sec : sections) {
            count += sec.getCount();
        }
        return count;
    }

    /**
     * Resolves positions 0 and 1 against whichever headers exist, then walks sections with the
     * header offset. Example with both headers and sections of 3 and 4 rows: position 6 starts at
     * count 2, 2+3=5 is not greater than 6, count becomes 5, 5+4=9 returns item 1 of the second
     * section.
     */
    public SidebarNode getItem(final int position) {

        // With neither header present, position 0 falls through to the section loop and maps to
        // the first section's first row.
        if (position == 0) {
            if (getIdentity() != null) {
                return getIdentity();
            } else if (search != null) {
                return search;
            }
        }

        if (position == 1) {
            if (getIdentity() != null && search != null) {
                return search;
            }
        }

        int count = 0; // to accommodate for header offset
        if (getIdentity() != null) {
            count++; // for identity
        }

        if (search != null) {
            count++; // for search
        }

        for (SidebarMenuSection sec : sections) {
            int rowCount = sec.getCount();
            if ((count + rowCount) > position) {
                return sec.getItem(position - count);
            }
            count += rowCount;
        }

        // Positions at or past getCount() end here, since no section covers them.
        throw new RuntimeException("Failed to find item " + position);
    }

    /**
     * Stops at the first section that accepts the badge and returns true; false means no section
     * has the item.
     */
    public boolean setBadgeTextFor(final int itemId, final String badgeText) {
        for( SidebarMenuSection section : sections ) {
            if( section.setBadgeTextFor(itemId, badgeText) ) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same first-match search as setBadgeTextFor, applied to a drawable accessory.
     */
    public boolean setAccessoryIconFor(final int itemId, final Drawable accessory) {
        for( SidebarMenuSection section : sections ) {
            if( section.setAccessoryIconFor(itemId, accessory) ) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same first-match search, with the accessory given as a resource id.
     */
    public boolean setAccessoryIconFor(final int itemId, final int res) {
        for( SidebarMenuSection section : sections ) {
            if( section.setAccessoryIconFor(itemId, res) ) {
                return true;
            }
        }
        return false;
    }

    /**
     * Counts one per section, not per row, after the header offset, so with both headers the third
     * section gives 4; matching is by reference, and null or an unknown section gives -1.
     */
    public int getSectionIndex(final SidebarMenuSection section) {
        int index = 0;
        if (section == null) {
            return -1;
        }
        if (getIdentity() != null) {
            index++; // for identity
        }
        if (search != null) {
            index++;
        }
        for (SidebarMenuSection sect : sections) {
            if (sect == section) {
                return index;
            }
            index++;
        }

        return -1;
    }

    /**
     * Search follows identity, so it is at 1 when identity exists and at 0 otherwise.
     */
    public int getSearchItemIndex() {

        if (search == null) {
            return -1;
        }

        if (getIdentity() != null) {
            return 1;
        } else {
            return 0;
        }
    }

    /**
     * Search always gives 0; any other item gives its index within its own section, taken from the
     * first section that reports a non-negative index.
     */
    int getItemIndexInSection(final SidebarMenuItem item) {

        if (item == search)
            return 0;

        for (SidebarMenuSection section : sections) {
            int itemIndex = section.getItemIndex(item, false);
            if (itemIndex >= 0) {
                return itemIndex;
            }
        }
        return -1;
    }

    /**
     * Iterates over a menu, counting menu items, until you get to the given section
     *
     * @param sectionInQuestion the section to find
     * @return the number of items before the section, or -1 if it is not in this menu
     */
    public int getMenuItemsCountBeforeSection(final SidebarMenuSection sectionInQuestion) {
        // Only section rows are counted here, never identity or search, unlike
        // getMenuItemsCountBeforeMenuItem.
        int count = 0;

        for (SidebarMenuSection sec : sections) {
            if (sec == sectionInQuestion) {
                return count;
            }
            count += sec.getCount();
        }
        return -1;
    }

    /**
     * Header rows count here: with identity and search, an item at row 2 of the second section
     * after a 3-row first section gives 2+3+2=7; -1 means no match.
     */
    public int getMenuItemsCountBeforeMenuItem(final int itemId) {
        int count = 0;

        final SidebarMenuItem[] headerItems = new SidebarMenuItem[] { getIdentity(), search };

        for (SidebarMenuItem item : headerItems) {
            if (item != null) {
                if (item.getItemId() == itemId) {
                    return count;
                } else {
                    count++;
                }
            }
        }

        for (SidebarMenuSection sec : sections) {
            int row = sec.getItemIndex(itemId);
            if (row >= 0) {
                count += row;
                return count;
            } else {
                count += sec.getCount();
            }
        }
        return -1;
    }

    /**
     * Saves the identity flag and then numbers sections from 1 in sorted order; each section
     * stores its state under that number.
     */
    void saveState(final Bundle outState) {
        if (getIdentity() != null) {
            outState.putBoolean("hasIdentity", true);
            getIdentity().saveState(outState);
        } else {
            outState.putBoolean("hasIdentity", false);
        }

        if (!Util.isEmpty(sections)) {
            int secNumber = 1;

            for (SidebarMenuSection sec : sections) {
                sec.saveState(outState, secNumber++);
            }
        }
    }

    /**
     * When the saved flag is true an identity must already be set, since its restoreState is
     * called directly; sections are matched to saved state purely by their position.
     */
    void restoreState(final Bundle savedInstanceState) {

        boolean hasIdentity = savedInstanceState.getBoolean("hasIdentity");

        if (hasIdentity) {
            getIdentity().restoreState(savedInstanceState);
        } else {
            // A false flag drops any current identity without clearing its parent, unlike
            // removeIdentity.
            identity = null;
        }

        if (!Util.isEmpty(sections)) {
            int secNumber = 1;
            for (SidebarMenuSection sec : sections) {
                sec.restoreState(savedInstanceState, secNumber++);
            }
        }
    }

    public SidebarFooter getFooter() {
        return footer;
    }

    /**
     * Null is rejected; the new footer gets this menu as parent, but no menu root is set on it.
     */
    public void setFooter(final SidebarFooter footer) {
        if (footer == null) {
            throw new NullPointerException("Footer is null");
        }
        this.footer = footer;
        this.footer.setParent(this);
    }

    /**
     * Returns a fixed -3 for every direction and position.
     */
    @Override
    public int getSelectionAfter(int direction, int selectionPos) {
        return -3;
    }

    /**
     * Only sections with getMinShowing() below 0 take part; the item must be the same object as
     * the last item of one of them.
     */
    public boolean isLastInSection(final SidebarMenuItem menuItem) {
        for (SidebarMenuSection sec : sections) {
            List<SidebarMenuItem> items = sec.getItems();
            if (sec.getMinShowing() < 0 && !items.isEmpty()) {
                if (items.get(items.size() - 1) == menuItem) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * True only for the same object that sits first in the sorted list; null or an empty menu
     * gives false.
     */
    public boolean isFirstSection(final SidebarMenuSection section) {
        return section != null && !sections.isEmpty() && sections.get(0) == section;
    }

    /**
     * Left to subclasses; getIdentity reads the protected identity field.
     */
    public abstract void initIdentity();
}
