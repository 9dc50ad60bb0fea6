package com.yahoo.mobile.client.share.sidebar.adapter;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.yahoo.mobile.client.share.sidebar.AppManager;
import com.yahoo.mobile.client.share.sidebar.OnMenuItemAccessoryClickListener;
import com.yahoo.mobile.client.share.sidebar.R;
import com.yahoo.mobile.client.share.sidebar.SidebarMenuItem;
import com.yahoo.mobile.client.share.sidebar.SidebarMenuShowItem;
import com.yahoo.mobile.client.share.sidebar.util.SidebarStyleable;
import com.yahoo.mobile.client.share.util.Util;

import java.util.Locale;

/**
 * Static helpers that adapters share so every sidebar row is populated the same way.
 */
public class AdapterHelper {

    /**
     * Caps how many expandable parents are followed. The nesting index starts at 1, so at most 4
     * padding steps are applied.
     */
    private static final int MAX_INDENTATION_LEVEL = 3;
    /**
     * A localized "free" label longer than this many characters is replaced by the install arrow
     * icon.
     */
    static final int CHARS_TO_SHOW_ARROW = 6;
    private static final int DEFAULT_LEFT_PADDING = 0;

    /**
     * Mark this view as not important for accessibility so that
     * it does not get focus.
     * <p/>
     * TalkBack is not a console, don't put unnecessary
     * items in users' way.
     * <p/>
     * This should only be used for purely  decorational views.
     * Otherwise users might not be able to use the app.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public static void disableTalkback(View view) {
        // setImportantForAccessibility exists only from API 16, so on older devices this does
        // nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            view.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        }
    }

    /**
     * This is a public method that different adapters can use to
     * ensure consistency when populating views.
     *
     * @param menuItem The menu item containing logic and data to display
     *                 in this view.
     * @param rowView  The container of this view
     */
    public static void initMenuItem(final Context context, final SidebarMenuItem menuItem, final View rowView, final boolean expandedChild,
                                    final OnMenuItemAccessoryClickListener accessoryClickListener) {
        // expandedChild has no effect here; nesting depth comes from the item's parents in
        // indentExpandableItems.
        initMenuItem(context, menuItem, rowView, accessoryClickListener);
    }

    /**
     * Populates the row view from the given menu item.
     *
     * @param menuItem The menu item containing logic and data to display
     *                 in this view.
     * @param rowView  The container of this view
     */
    private static void initMenuItem(final Context context, final SidebarMenuItem menuItem, final View rowView,
                                     final OnMenuItemAccessoryClickListener accessoryClickListener) {
        // The holder is cached on the row view, and rows are reused. Each branch below therefore
        // resets visibility and content instead of relying on layout defaults.
        final MenuItemViewHolder holder = MenuItemViewHolder.init(rowView);

        final AccessibilityDescriptionBuilder accessibility = new AccessibilityDescriptionBuilder(context.getResources());
        // Icon section
        final ImageView icon = holder.icon;
        // Icon precedence: drawable, then resource id, then styleable attribute, then a default
        // picked by item id. -1 means "not set".
        final Drawable iconDrawable = menuItem.getIconDrawable();
        if (iconDrawable != null) {
            icon.setImageDrawable(iconDrawable);
        } else {
            final int iconRes = menuItem.getIconRes();
            if (iconRes != -1) {
                icon.setImageResource(iconRes);
            } else if (menuItem.getIconStyleable() != -1) { // backwards compatibility, use style attrs if available
                icon.setImageDrawable(SidebarStyleable.getDrawable(context, menuItem.getIconStyleable()));
            } else { // fall back on default
                icon.setImageDrawable(SidebarStyleable.getDefaultDrawable(context, menuItem.getItemId()));
            }
        }

        // Label section
        final TextView label = holder.label;
        label.setText(menuItem.getTitle());
        // The show less/more ids override the item title. An item with the show-more id must be a
        // SidebarMenuShowItem, or the cast throws.
        if (menuItem.getItemId() == R.id.sidebar_item_show_less)
            label.setText(context.getString(R.string.sidebar_show_less));
        else if (menuItem.getItemId() == R.id.sidebar_item_show_more)
            label.setText(context.getString(R.string.sidebar_show_more, ((SidebarMenuShowItem) menuItem).size()));

        // Reads the label after any override, so TalkBack hears the same text that is shown.
        accessibility.setTitle(label.getText());

        final TextView badge = holder.badge;
        if (badge != null) {
            if (!Util.isEmpty(menuItem.getBadgeText())) {
                badge.setVisibility(View.VISIBLE);
                badge.setText(menuItem.getBadgeText());
                // The badge text goes to accessibility before any upper-casing below, so only the
                // displayed text changes case.
                accessibility.setBadge(menuItem.getBadgeText());

                // The TypedArray is recycled once the flag has been read.
                final TypedArray a = context.obtainStyledAttributes(R.styleable.SidebarTheme);
                if (a != null && a.getBoolean(R.styleable.SidebarTheme_sidebarBadgeAllCaps, false)) {
                    badge.setText(badge.getText().toString().toUpperCase(Locale.getDefault()));
                }
                // Release the array when done
                if (a != null) {
                    a.recycle();
                }
            } else {
                badge.setVisibility(View.GONE);
            }
        }

        // This writes into the menu item, so the default description sticks for later binds. It is
        // only applied when none has been set.
        if (menuItem.getItemId() == R.id.sidebar_item_rate_this_app &&
                menuItem.getAccessoryContentDescription() == null) {
            menuItem.setAccessoryContentDescription(context.getString(R.string.sidebar_accessibility_tool_rate_app_action));
        }

        TextView accessory = holder.accessoryText;
        ImageView accessoryIcon = holder.accessoryIcon;
        TextView accessoryAltText = holder.accessoryAltText;

        // Accessory views start hidden and the icon is cleared, so a reused row shows no leftover
        // icon or animation. This reset only happens when the accessory text view exists.
        if (accessory != null) {
            // Set invisible by default
            accessory.setVisibility(View.GONE);
            if (accessoryIcon != null) {
                accessoryIcon.setVisibility(View.GONE);
                accessoryIcon.setImageDrawable(null);
                accessoryIcon.clearAnimation();
            }
            if (accessoryAltText != null) {
                accessoryAltText.setVisibility(View.GONE);
            }
        }
        // Fill in the accessory field
        String accessoryContentDescription = menuItem.getAccessoryContentDescription();
        final boolean isExpandableMenuItem = menuItem.isExpandable();
        if (!Util.isEmpty(menuItem.getActivity()) && accessory != null && accessoryIcon != null) {
            // Special case for the app link menu item
            final boolean isAppInstalled = AppManager.isAppInstalled(context, menuItem.getActivity());
            setupAppLinkAccessory(context, accessory, accessoryAltText, accessoryIcon, isAppInstalled);
            // For app links, the title is replaced by an installed or not-installed phrase
            // wrapping the label.
            accessibility.setTitle(context.getString(isAppInstalled ?
                    R.string.sidebar_accessibility_app_installed :
                    R.string.sidebar_accessibility_app_not_installed, holder.label.getText()));
            accessoryContentDescription = context.getString(isAppInstalled ?
                    R.string.sidebar_accessibility_app_start :
                    R.string.sidebar_accessibility_app_install);
        } else if (isExpandableMenuItem) {
            if (accessoryAltText != null) {
                accessoryAltText.setVisibility(View.GONE);
            }
            if (accessoryIcon != null) {
                // EXPANDING counts as expanded, so the collapse icon shows while the animation
                // runs.
                if (menuItem.getState() == SidebarMenuItem.UIState.EXPANDING ||
                        menuItem.getState() == SidebarMenuItem.UIState.EXPANDED) {
                    accessoryIcon.setImageDrawable(SidebarStyleable.getDrawable(context, R.styleable.SidebarTheme_sidebarCollapseAccessoryIcon));
                    accessibility.setTitle(context.getString((menuItem.getItemId() == R.id.sidebar_item_show_less ?
                                    R.string.sidebar_accessibility_show_less : R.string.sidebar_accessibility_collapse),
                            holder.label.getText()));
                } else {
                    accessoryIcon.setImageDrawable(SidebarStyleable.getDrawable(context, R.styleable.SidebarTheme_sidebarExpandAccessoryIcon));
                    accessibility.setTitle(context.getString((menuItem.getItemId() == R.id.sidebar_item_show_more ?
                                    R.string.sidebar_accessibility_show_more : R.string.sidebar_accessibility_expand),
                            holder.label.getText()));
                }

                accessoryIcon.setScaleType(ImageView.ScaleType.CENTER);
                accessoryIcon.setVisibility(View.VISIBLE);
                // The expand/collapse action is announced through the row title, so the accessory
                // icon gets no description of its own and is hidden from TalkBack.
                accessoryContentDescription = null;
                disableTalkback(accessoryIcon);
            }
        } else if (menuItem.getAccessoryDrawable() != null || menuItem.getAccessoryRes() != -1) {
            // The menu item has a custom drawable
            accessoryIcon.setVisibility(View.VISIBLE);
            // A drawable takes precedence over a resource id.
            if (menuItem.getAccessoryDrawable() != null) {
                accessoryIcon.setImageDrawable(menuItem.getAccessoryDrawable());
            } else {
                accessoryIcon.setImageResource(menuItem.getAccessoryRes());
            }
        }
        // The accessory description is always the last part of the row description.
        accessibility.setAccessory(accessoryContentDescription);
        if (accessoryContentDescription == null) {
            disableTalkback(accessoryIcon);
        } else if (accessoryIcon != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            accessoryIcon.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_AUTO);
        }

        // Only set a click listener if the menu item doesn't
        // have automatic activity launch specified
        if (accessoryClickListener != null && Util.isEmpty(menuItem.getActivity())) {
            // Listeners are attached only to views left visible above. Making them non-focusable
            // keeps the list row itself focusable and clickable.
            if (accessory != null && accessory.getVisibility() == View.VISIBLE) {
                accessory.setFocusable(false);
                accessory.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        accessoryClickListener.onMenuItemAccessoryClick(menuItem, v);
                    }
                });
            }
            if (accessoryIcon != null && accessoryIcon.getVisibility() == View.VISIBLE) {
                accessoryIcon.setFocusable(false);
                accessoryIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        accessoryClickListener.onMenuItemAccessoryClick(menuItem, v);
                    }
                });
                // With a listener attached, the icon carries its own description; a null clears
                // it.
                accessoryIcon.setContentDescription(accessoryContentDescription);
            }
        }

        // The row description is built last because the app-link and expandable branches may have
        // replaced the title.
        rowView.setContentDescription(accessibility.build());

        // Runs on every bind, so a reused row always gets its padding recomputed.
        indentExpandableItems(context, rowView, menuItem);
    }

    /**
     * Perform the indentation of submenu items. The number of levels of indentation
     * depends on how far nested formerly expandable section is. If this was the
     * first expandable section, then we indent one level. If it was the second formerly
     * expandable section, that currently lives inside the first, then we indent 2 levels, and so on.
     * At most MAX_INDENTATION_LEVEL expandable parents are followed.
     *
     * @param rowView  The container of this view
     * @param menuItem The menu item containing logic and data to display
     */
    private static void indentExpandableItems(final Context context, final View rowView, final SidebarMenuItem menuItem) {
        if (menuItem == null || rowView == null) {
            return;
        }

        if (menuItem.isChildOfExpandable()) {

            SidebarMenuItem childMenuItem = menuItem;
            int nestingIndex = 1;
            // Each expandable ancestor adds one level. For example, an item two expandable levels
            // deep gets an index of 3 and three times the base padding.
            while (nestingIndex <= MAX_INDENTATION_LEVEL) {
                final SidebarMenuItem parent = childMenuItem.getParentAsMenuItem();
                if (parent != null && parent.isExpandable()) {
                    ++nestingIndex;
                    childMenuItem = parent;
                } else {
                    break;
                }
            }
            // getDimension returns pixels as a float, which the cast truncates.
            final int leftPadding = (int) context.getResources()
                    .getDimension(R.dimen.expandableItemLeftPadding);
            // Set left padding for current item.
            rowView.setPadding(leftPadding * nestingIndex, rowView.getPaddingTop(), rowView.getPaddingRight(), rowView.getPaddingBottom());
            return;
        }
        // Reused rows lose any earlier indentation. This also overrides any left padding set in
        // the layout.
        rowView.setPadding(DEFAULT_LEFT_PADDING, rowView.getPaddingTop(), rowView.getPaddingRight(), rowView.getPaddingBottom());
    }

    /**
     * Set-up the accessory field for the app link items. Use
     * the word "Free" if we have enough room. If the word
     * "Free" is too long (greater than CHARS_TO_SHOW_ARROW)
     * character, use a down arrow icon instead.
     */

    static void setupAppLinkAccessory(final Context context, final TextView accessory, final TextView accessoryAlt, final ImageView accessoryIcon, final boolean isAppInstalled) {
        // An installed app leaves actionText null, which takes the last branch and hides both the
        // text and the arrow.
        String actionText = null;
        if (!isAppInstalled) {
            actionText = context.getString(R.string.sidebar_free);
        }
        // The length is measured on the localized string. For example, a 7-character translation
        // exceeds 6 and shows the arrow instead.
        if (actionText != null && actionText.length() > CHARS_TO_SHOW_ARROW && !isAppInstalled) {
            // The word "Free" is too long, so we show a download arrow
            accessoryAlt.setVisibility(View.GONE);
            accessoryIcon.setImageDrawable(SidebarStyleable.getDrawable(context, R.styleable.SidebarTheme_sidebarAccessoryInstallAppIcon));
            accessoryIcon.setVisibility(View.VISIBLE);
        } else if (actionText != null) {
            // We have enough room for the word "FREE"
            accessoryAlt.setVisibility(isAppInstalled ? View.GONE : View.VISIBLE);

            final TypedArray a = context.obtainStyledAttributes(R.styleable.SidebarTheme);
            if (a != null && a.getBoolean(R.styleable.SidebarTheme_sidebarAccessoryAllCaps, false)) {
                // This upper-cases the text the view already holds; actionText only decides which
                // view is shown.
                accessoryAlt.setText(accessoryAlt.getText().toString().toUpperCase(Locale.getDefault()));
            }
            // Release the array when done
            if (a != null) {
                a.recycle();
            }
            // Keep the down arrow hidden
            accessoryIcon.setVisibility(View.GONE);
        } else {
            // Keep FREE hidden
            accessoryAlt.setVisibility(View.GONE);
            // Keep the down arrow hidden
            accessoryIcon.setVisibility(View.GONE);
        }
    }



}
