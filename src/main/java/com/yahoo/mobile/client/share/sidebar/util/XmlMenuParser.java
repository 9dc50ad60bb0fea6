/*
 * Builds a SidebarMenu tree from menu XML read with an XmlPullParser. The parse overloads store
 * the Context in a shared field, move the parser onto the root "menu" tag and hand off to
 * parseMenu. parseMenu sends each top-level tag to a reader for sections, tools, the footer or the
 * apps visibility setting. The section and footer readers walk their own subtree by counting start
 * and end tags and build each entry from its attributes. Any attribute value starting with "@" is
 * resolved through stringToResourceId against the stored Context, so the Context must be set
 * before any reader runs.
 */
package com.yahoo.mobile.client.share.sidebar.util;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.Xml;

import com.yahoo.mobile.client.share.sidebar.ASidebarMenu;
import com.yahoo.mobile.client.share.sidebar.AppsSectionCustomization;
import com.yahoo.mobile.client.share.sidebar.FooterPopupMenuItem;
import com.yahoo.mobile.client.share.sidebar.R;
import com.yahoo.mobile.client.share.sidebar.SidebarFooter;
import com.yahoo.mobile.client.share.sidebar.SidebarMenu;
import com.yahoo.mobile.client.share.sidebar.SidebarMenuItem;
import com.yahoo.mobile.client.share.sidebar.SidebarMenuItemWithCustomAdapter;
import com.yahoo.mobile.client.share.sidebar.SidebarMenuSection;
import com.yahoo.mobile.client.share.sidebar.SidebarNode;
import com.yahoo.mobile.client.share.sidebar.edit.EditModeConfig;

import java.io.IOException;
import java.io.InputStream;
import java.util.Stack;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class XmlMenuParser {
    /**
     * A null namespace means attributes are looked up by bare name. This matches namespace
     * processing being switched off in parse.
     */
    private static final String ns = null;
    /**
     * Each parse call overwrites this, and every resource lookup in the readers uses the value
     * most recently set.
     */
    private Context context = null;
    /**
     * Edit-mode attribute names. On a section, any of delete, move or add being present creates an
     * EditModeConfig. On an item, only delete or move does.
     */
    private static final String ATTR_EDIT_DELETE_ALLOWED = "editDeleteAllowed";
    private static final String ATTR_EDIT_MOVE_ALLOWED = "editMoveAllowed";
    private static final String ATTR_EDIT_ADD_ALLOWED = "editAddAllowed";
    private static final String ATTR_EDIT_ADD_BUTTON_AN_ITEM = "editAddButtonAnItem";
    private static final String ATTR_EDIT_ADD_ICON = "editAddIcon";
    private static final String ATTR_EDIT_ADD_ITEM_TEXT = "editAddItemText";
    private static final String ATTR_EDIT_TITLE = "editTitle";
    private static final String ATTR_EDIT_SUBTITLE = "editSubtitle";

    /**
     * Any apps visibility read from the XML goes into a new AppsSectionCustomization that only
     * this call holds.
     */
    public SidebarMenu parse(InputStream in, Context ctx) throws XmlPullParserException, IOException {
        return parse(in, ctx, new AppsSectionCustomization());
    }

    public SidebarMenu parse(InputStream in, Context ctx, AppsSectionCustomization appsSectionCustomization) throws XmlPullParserException, IOException {
        return parse(Xml.newPullParser(), in, ctx, appsSectionCustomization);
    }

    /**
     * The stream is closed in the finally block even when parsing throws. A null encoding lets the
     * parser detect it from the input. nextTag skips the prolog and whitespace so parseMenu starts
     * on the root start tag.
     */
    public SidebarMenu parse(XmlPullParser parser, InputStream in, Context ctx, AppsSectionCustomization appsSectionCustomization) throws XmlPullParserException, IOException {
        context = ctx;
        try {
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(in, null);
            parser.nextTag();
            return parseMenu(parser, appsSectionCustomization);
        } finally {
            in.close();
        }
    }

    /**
     * Advances exactly one event from the current position. The event after that must be the
     * "menu" start tag, or require in parseMenu throws.
     */
    private SidebarMenu parse(XmlResourceParser resourceParser, Context ctx, AppsSectionCustomization appsSectionCustomization)
            throws XmlPullParserException, IOException {
        context = ctx;
        resourceParser.next();
        return parseMenu(resourceParser, appsSectionCustomization);
    }

    /**
     * Root must be a "menu" start tag. Each reader it calls consumes its tag's whole subtree and
     * returns on the matching end tag, so this loop only meets top-level children.
     */
    public SidebarMenu parseMenu(XmlPullParser parser, AppsSectionCustomization appsSectionCustomization) throws XmlPullParserException, IOException {
        SidebarMenu sidebarMenu = new SidebarMenu();
        SidebarMenuSection sidebarMenuSection;

        parser.require(XmlPullParser.START_TAG, ns, "menu");

        // Absent means true. Only a value equal to "true", ignoring case, keeps the identity
        // entry, so "false" or "no" both remove it.
        boolean hasIndentity = readBooleanAttribute(parser, "hasIdentity", true);
        if (hasIndentity == false) {
            sidebarMenu.removeIdentity();
        }
        boolean hasSearch = readBooleanAttribute(parser, "hasSearch", true);
        if (hasSearch == false) {
            sidebarMenu.removeSearch();
        }

        while (parser.next() != XmlPullParser.END_DOCUMENT) {

            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }

            String name = parser.getName();
            if (name.equals("section")) {
                sidebarMenuSection = readSection(sidebarMenu, parser);
                sidebarMenu.addSection(sidebarMenuSection);
            } else if (name.equals("apps")) {
                // Only the attribute is read here. The tag is not skipped, so any children of
                // "apps" reach this loop as if they were top-level tags.
                appsSectionCustomization.setVisibility(readStringAttribute(parser, "visibility", appsSectionCustomization.getVisibility()));
                continue;
            } else if (name.equals("tools")) {
                sidebarMenuSection = readSection(sidebarMenu, parser);
                // The tools section always gets this fixed id and title, replacing any id or title
                // read from its attributes.
                sidebarMenuSection.setSectionId(R.id.sidebar_section_tools);
                sidebarMenuSection.setSectionTitle(context.getString(R.string.sidebar_tools));
                sidebarMenu.addSection(sidebarMenuSection);
            } else if (name.equals("footer")) {
                sidebarMenu.setFooter(readFooter(sidebarMenu, parser));
            } else {
                // Unknown, skip it.
                skip(parser);
            }
        }
        return sidebarMenu;
    }

    /**
     * Reads the section's own attributes while the parser is still on its start tag, then reads
     * its children. The order matters because readSectionItems moves the parser away from this
     * tag.
     */
    private SidebarMenuSection readSection(ASidebarMenu menu, XmlPullParser parser) throws XmlPullParserException, IOException {

        SidebarMenuSection sidebarMenuSection = new SidebarMenuSection(menu);

        sidebarMenuSection.setEditModeConfig(readSectionEditModeConfig(parser));

        String secId = parser.getAttributeValue(ns, "id");
        if (secId != null) {
            // check if in form of a resource reference, e.g. @+id/sidebar_company_info_item
            boolean idInDrawable = secId.startsWith("@");
            if (idInDrawable) {
                sidebarMenuSection.setSectionId(stringToResourceId(secId, context));
            } else {
                // A value that is not a plain integer makes Integer.valueOf throw
                // NumberFormatException.
                sidebarMenuSection.setSectionId(Integer.valueOf(secId));
            }
        }
        sidebarMenuSection.setSectionTitleKey(parser.getAttributeValue(ns, "title"));

        String sectionTitleKey = sidebarMenuSection.getSectionTitleKey();
        // For "@string/news", the title becomes the resolved string and the key becomes "news". A
        // plain title is used as both key and title.
        if (sectionTitleKey != null && sectionTitleKey.startsWith("@")) {
            sidebarMenuSection.setSectionTitle(context.getString(stringToResourceId(sectionTitleKey, context)));
            sidebarMenuSection.setSectionTitleKey(removeAtString(sectionTitleKey));
        } else {
            sidebarMenuSection.setSectionTitle(sidebarMenuSection.getSectionTitleKey());
        }
        sidebarMenuSection.setCollapsible(readBooleanAttribute(parser, "collapsible"));
        String showMoreLess = parser.getAttributeValue(ns, "showMoreLess");
        if (showMoreLess != null) {
            // A value that is not an integer throws NumberFormatException from parseInt.
            sidebarMenuSection.enableShowMoreLess(Integer.parseInt(showMoreLess));
        }

        readSectionItems(parser, sidebarMenuSection);

        return sidebarMenuSection;
    }

    /**
     * depth starts at 1 for the section start tag already read and reaches 0 on its end tag. The
     * stack holds the open group and expandable items. For section > group > item, the group at
     * depth 2 attaches to the section and is pushed. The item at depth 3 attaches to the group.
     * The group end tag pops it, and the section end tag returns.
     */
    private void readSectionItems(XmlPullParser parser, SidebarMenuSection section) throws XmlPullParserException, IOException {

        Stack<SidebarMenuItem> menuItemStack = new Stack<SidebarMenuItem>();
        SidebarNode currParent;
        String name;

        int depth = 1;
        while (depth != 0) {
            switch (parser.next()) {
            case XmlPullParser.END_TAG:
                depth--;
                name = parser.getName();
                // Pops only for the two tag names that push, which keeps pushes and pops paired.
                if (name.equals("group") || name.equals("expandable")) {
                    menuItemStack.pop();
                }
                break;
            case XmlPullParser.START_TAG:
                depth++;
                name = parser.getName();
                if (name.equals("item")) {

                    // Items choose their parent by whether the stack is empty, not by depth. An
                    // item nested inside an unrecognised tag therefore still attaches to the
                    // section.
                    currParent = menuItemStack.isEmpty() ? section : menuItemStack.peek();
                    SidebarMenuItem menuItem = readGeneric(currParent, parser);
                    if (currParent == section) {
                        section.addItem(menuItem);
                    } else {
                        if (currParent != null) {
                            SidebarMenuItem.class.cast(currParent).addSubItem(menuItem);
                        }
                    }
                } else if (name.equals("group") || name.equals("expandable")) {

                    // A group at depth 2 is a direct child of the section. A deeper group uses the
                    // top of the stack, and peek throws EmptyStackException if no group is open.
                    currParent = (depth == 2) ? section : menuItemStack.peek();
                    SidebarMenuItem menuItem = readGeneric(currParent, parser);
                    if (name.equals("expandable")) {
                        menuItem.setExpandable(true);
                    }
                    if (currParent == section) {
                        menuItemStack.push(menuItem);
                        section.addItem(menuItem);
                    } else {
                        if (currParent != null) {
                            SidebarMenuItem.class.cast(currParent).addSubItem(menuItem);
                            menuItemStack.push(menuItem);
                        }
                    }
                }
                break;
            default:
                break;
            }
        }
    }

    /**
     * Returns null when none of the delete, move or add attributes are present. The add-button,
     * icon and text attributes are read only when add is allowed. Edit mode is enabled when at
     * least one of add, move or delete is true.
     */
    private EditModeConfig readSectionEditModeConfig(XmlPullParser parser) {
        EditModeConfig editModeConfig = null;
        if (!((parser.getAttributeValue(ns, ATTR_EDIT_DELETE_ALLOWED) == null)
              && (parser.getAttributeValue(ns, ATTR_EDIT_MOVE_ALLOWED) == null)
              && (parser.getAttributeValue(ns, ATTR_EDIT_ADD_ALLOWED) == null))) {
            editModeConfig = new EditModeConfig();
            editModeConfig.setAddAllowed(readBooleanAttribute(parser, ATTR_EDIT_ADD_ALLOWED));
            if (editModeConfig.isAddAllowed()) {
                editModeConfig.setAddButtonAnItem(readBooleanAttribute(parser, ATTR_EDIT_ADD_BUTTON_AN_ITEM));

                String addIconResId = parser.getAttributeValue(ns, ATTR_EDIT_ADD_ICON);
                if (addIconResId != null) {
                    // check if in form of a resource reference, e.g. @drawable/...
                    boolean idInDrawable = addIconResId.startsWith("@");
                    if (idInDrawable) {
                        editModeConfig.setAddItemIconResId(stringToResourceId(addIconResId, context));
                    } else {
                        // A non-reference value must be a numeric resource id, or valueOf throws.
                        editModeConfig.setAddItemIconResId(Integer.valueOf(addIconResId));
                    }
                }
                editModeConfig.setAddItemText(parser.getAttributeValue(ns, ATTR_EDIT_ADD_ITEM_TEXT));
            }
            editModeConfig.setDeleteAllowed(readBooleanAttribute(parser, ATTR_EDIT_DELETE_ALLOWED));
            editModeConfig.setMoveAllowed(readBooleanAttribute(parser, ATTR_EDIT_MOVE_ALLOWED));
            editModeConfig.setTitle(parser.getAttributeValue(ns, ATTR_EDIT_TITLE));
            editModeConfig.setSubtitle(parser.getAttributeValue(ns, ATTR_EDIT_SUBTITLE));
            editModeConfig.setEditModeEnabled(editModeConfig.isAddAllowed() || editModeConfig.isMoveAllowed() || editModeConfig.isDeleteAllowed());
        }
        return editModeConfig;
    }

    /**
     * Item-level config covers only delete and move. It is null when neither attribute is present.
     */
    private EditModeConfig readItemEditModeConfig(XmlPullParser parser) {
        EditModeConfig editModeConfig = null;
        if (!((parser.getAttributeValue(ns, ATTR_EDIT_DELETE_ALLOWED) == null) && (parser.getAttributeValue(ns, ATTR_EDIT_MOVE_ALLOWED) == null))) {
            editModeConfig = new EditModeConfig();
            editModeConfig.setDeleteAllowed(readBooleanAttribute(parser, ATTR_EDIT_DELETE_ALLOWED));
            editModeConfig.setMoveAllowed(readBooleanAttribute(parser, ATTR_EDIT_MOVE_ALLOWED));
        }
        return editModeConfig;
    }

    /**
     * Uses the same depth counting as readSectionItems. Every "item" start tag at any depth inside
     * the footer becomes an additional footer entry, and other tags are passed over.
     */
    private void readFooterCustomItems(XmlPullParser parser, SidebarFooter footer) throws XmlPullParserException, IOException {
        int depth = 1;
        while (depth != 0) {
            switch (parser.next()) {
            case XmlPullParser.END_TAG:
                depth--;
                break;

            case XmlPullParser.START_TAG:
                depth++;
                String name = parser.getName();
                if (name.equals("item")) {
                    FooterPopupMenuItem footerMenuItem = readFooterItem(parser);
                    footer.addAdditionalItem(footerMenuItem);
                }
            // The START_TAG case falls through to here, which only breaks, so the fall-through has
            // no further effect.
            default:
                break;
            }
        }
    }

    /**
     * Reads attributes of the current start tag only and does not advance the parser. Children are
     * handled by the caller's loop.
     */
    private SidebarMenuItem readGeneric(SidebarNode parent, XmlPullParser parser) {

        SidebarMenuItem menuItem;
        // When true, the item is built as SidebarMenuItemWithCustomAdapter, otherwise as a plain
        // SidebarMenuItem.
        boolean hasCustomAdapter = readBooleanAttribute(parser, "hasCustomAdapter");
        if (hasCustomAdapter) {
            menuItem = new SidebarMenuItemWithCustomAdapter(parent);
        } else {
            menuItem = new SidebarMenuItem(parent);
        }
        menuItem.setEditModeConfig(readItemEditModeConfig(parser));

        String strId = parser.getAttributeValue(ns, "id");
        if (strId != null) {
            // check if in form of a resource reference, e.g. @+id/sidebar_company_info_item
            boolean idInDrawable = strId.startsWith("@");
            if (idInDrawable) {
                menuItem.setItemId(stringToResourceId(strId, context));
            } else {
                menuItem.setItemId(Integer.valueOf(strId));
            }
        }
        String customLayout = parser.getAttributeValue(ns, "customLayout");
        if (customLayout != null) {
            // check if in form of a resource reference, e.g. @layout/sidebar_item_layout
            boolean idInDrawable = customLayout.startsWith("@");
            if (idInDrawable) {
                menuItem.setCustomLayout(stringToResourceId(customLayout, context));
            } else {
                menuItem.setCustomLayout(Integer.valueOf(customLayout));
            }
        }

        String title = parser.getAttributeValue(ns, "title");
        // For "@string/home", the display title is the resolved text and the tracking title is
        // "home". A plain or absent title is used unchanged for both.
        if (title != null && title.startsWith("@")) {
            menuItem.setTitle(context.getString(stringToResourceId(title, context)));
            // Extract title key for tracking.
            menuItem.setTrackingTitle(removeAtString(title));
        } else {
            menuItem.setTitle(title);
            menuItem.setTrackingTitle(title);
        }
        String strIcon = parser.getAttributeValue(ns, "icon");
        // Only resource references set an icon. A plain value is ignored.
        if (strIcon != null && strIcon.startsWith("@")) {
            menuItem.setIconRes(stringToResourceId(strIcon, context));
        }
        menuItem.setUrl(parser.getAttributeValue(ns, "url"));
        menuItem.setActivity(parser.getAttributeValue(ns, "activity"));
        // selectable and autoClose default to true when absent.
        menuItem.setSelectable(readBooleanAttribute(parser, "selectable", true));
        menuItem.setAutoClose(readBooleanAttribute(parser, "autoClose", true));
        return menuItem;
    }

    /**
     * Builds a popup entry from the current tag's id, title and url attributes, with the same "@"
     * handling as readGeneric.
     */
    private FooterPopupMenuItem readFooterItem(XmlPullParser parser) {
        FooterPopupMenuItem pi = new FooterPopupMenuItem();
        String strId = parser.getAttributeValue(ns, "id");
        if (strId != null) {
            // check if in form of a resource reference, e.g. @+id/sidebar_company_info_item
            boolean idInDrawable = strId.startsWith("@");
            if (idInDrawable) {
                pi.setId(stringToResourceId(strId, context));
            } else {
                pi.setId(Integer.valueOf(strId));
            }
        }

        String title = parser.getAttributeValue(ns, "title");
        if (title != null && title.startsWith("@")) {
            pi.setTitle(context.getString(stringToResourceId(title, context)));
            // Extract title key for tracking.
            pi.setTrackingTitle(removeAtString(title));
        } else {
            pi.setTitle(title);
            pi.setTrackingTitle(title);
        }
        String url = parser.getAttributeValue(ns, "url");
        // A url given as a reference is resolved to that string's value. Otherwise it is kept as
        // written, including null.
        if (url != null && url.startsWith("@")) {
            pi.setUrl(context.getString(stringToResourceId(url, context)));
        } else {
            pi.setUrl(url);
        }
        return pi;
    }

    private SidebarFooter readFooter(ASidebarMenu menu, XmlPullParser parser) throws XmlPullParserException, IOException {

        SidebarFooter footer = new SidebarFooter(menu);

        String logo = parser.getAttributeValue(ns, "logo");
        // The logo is set only from a resource reference. A plain value is ignored.
        if (logo != null && logo.startsWith("@")) {
            footer.setLogo(stringToResourceId(logo, context));
        }
        readFooterCustomItems(parser, footer);

        return footer;
    }

    /**
     * Strips every "@" and "+", then splits at the first "/". For "@+id/home", s becomes
     * "id/home", type becomes "id" and name becomes "home", looked up in the app's own package.
     * getIdentifier returns 0 when nothing matches, which is turned into a RuntimeException. A
     * value without "/" gives pos -1, and substring then throws StringIndexOutOfBoundsException.
     */
    public static int stringToResourceId(String resourceRef, Context context) {
        String s = resourceRef.replace("@", "").replace("+", "");
        String type, name;
        int pos = s.indexOf('/');
        type = s.substring(0, pos);
        name = s.substring(pos + 1);
        Integer id = context.getResources().getIdentifier(name, type, context.getPackageName());
        if (id == 0) {
            throw new RuntimeException("failed to find id for " + s);
        }
        return id;
    }

    /**
     * Must be called on a start tag. It consumes that tag's whole subtree and leaves the parser on
     * the matching end tag.
     */
    private void skip(XmlPullParser parser) throws XmlPullParserException, IOException {
        if (parser.getEventType() != XmlPullParser.START_TAG) {
            throw new IllegalStateException();
        }
        int depth = 1;
        while (depth != 0) {
            switch (parser.next()) {
            case XmlPullParser.END_TAG:
                depth--;
                break;
            case XmlPullParser.START_TAG:
                depth++;
                break;
            }
        }
    }

    private String removeAtString(String value) {
        if (value.startsWith("@")) {
            value = value.substring(1);
        }
        if (value.startsWith("string/")) {
            value = value.substring("string/".length());
        }
        return value;
    }

    private boolean readBooleanAttribute(XmlPullParser parser, String name) {
        return readBooleanAttribute(parser, name, false);
    }

    /**
     * An absent attribute gives defaultValue. A present value is true only if it equals "true"
     * ignoring case, so "1" or "yes" read as false.
     */
    private boolean readBooleanAttribute(XmlPullParser parser, String name, boolean defaultValue) {
        boolean result = defaultValue;
        String val = parser.getAttributeValue(ns, name);
        if (val != null) {
            result = "true".equalsIgnoreCase(val);
        }
        return result;
    }

    /**
     * Returns the attribute as written, including an empty string, and falls back to defaultValue
     * only when the attribute is absent.
     */
    private String readStringAttribute(XmlPullParser parser, String name, String defaultValue) {
        String result = defaultValue;
        String val = parser.getAttributeValue(ns, name);
        if (val != null) {
            result = val;
        }
        return result;
    }
}
